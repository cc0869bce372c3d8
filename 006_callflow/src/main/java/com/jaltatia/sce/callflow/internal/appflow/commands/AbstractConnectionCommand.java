package com.jaltatia.sce.callflow.internal.appflow.commands;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Assert;

/**
 * Contains attributes common to {@link CreateConnectionCommand} and {@link DeleteConnectionCommand}. 
 *
 */
public class AbstractConnectionCommand extends AbstractFlowCommand {

	/**
	 * Protected and per-instance, so subclasses log through this logger.
	 */
	protected Logger LOGGER = org.apache.log4j.Logger.getLogger(AbstractConnectionCommand.class);
	
	public AbstractConnectionCommand(String label) {
		super(label);
	}
	
	protected IAppFlowNode source = null;
	protected IAppFlowNode target = null;
	
	/** @return Returns the source node. */
	public IAppFlowNode getSource() {
		return source;
	}
	
	/** @return Returns the target node. */
	public IAppFlowNode getTarget() {
		return target;
	}
	
	/** Sets the source node */
	public void setSource(IAppFlowNode source) {
		this.source = source;
	}
	
	/** Sets the target node */
	public void setTarget(IAppFlowNode target) {
		this.target = target;
	}
		
	public boolean canExecute() {
		// A command without a flow, source or target cannot run.
		if (getFlow() == null || getSource() == null || getTarget() == null) {
			return false;
		}
		return super.canExecute();
	}
	
	/**
	 * Iterates through all flow object "children" and sets the reference object of the
	 * flow item matching the source id to the new target node specified.
	 * 
	 * @param sourceItemId The terminal ID (flow object ID) of the flow-item referencing the source 
	 * node we're linking against
	 * @param targetNode The new target node to set as the reference object
	 */
	void updateFlowItemNodeLink(final int sourceItemId, final IAppFlowNode targetNode) {
		final IAppFlowNode from = getSource();				
		// A one-element array lets the anonymous visitor store its match in a final local; if
		// several children share the ID, the last one visited wins.
		final IFlowItem [] items = new IFlowItem[1];
		IFlowItem flowItem = (IFlowItem) from.getNodeDetails();
		flowItem.visitChildren(new IFlowItem.IFlowItemVisitor() {
			public void visit(IFlowItem flowItem) {
				if (flowItem.getFlowObjectId() == sourceItemId) {
					items[0] = flowItem;					
				}			
			}	
		});
		// A missing item is only logged, so undoing after the source item was deleted does nothing
		// rather than failing.
		if (items[0] == null) {
			LOGGER.warn("Unable to update flow object reference.  Source item (ID# " + sourceItemId + //$NON-NLS-1$ 
					") may have already been deleted? " + from + "-->" + targetNode);			//$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// The matched item must be a flow object reference; the Assert fails otherwise.
		Assert.isTrue(items[0] instanceof IFlowObjectReference);
		((IFlowObjectReference) items[0]).setReferenceObject(targetNode);				
	}
		
}
