/*
 * Offers a "Show node" command for a selected reference node: it finds the node that the reference
 * ultimately points at, then selects and reveals that node's part in the same viewer.
 * handleSelectionChanged does the lookup and caches the result in two fields, which
 * calculateEnabled and run then read, so both fields reflect the last selection change.
 */
package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to select the referenced node in the call flow
 */
public class SelectReferencedNodeAction extends FlowNodeSelectionAction
{
	/**
	 * Flow object id of the resolved node, used as the key into the viewer's edit part registry;
	 * -1 when nothing resolved.
	 */
	private int referencedNodeId = -1;
	private boolean enableAction = false;
	
	/**
	 * Builds a new SelectReferencedNodeAction object
	 * @param part The associated IWorkbenchPart instance
	 */
	public SelectReferencedNodeAction(IWorkbenchPart part)
	{
		super(part);
		
		setId("setReferencedNodeVisible");
		setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), "symbolicnode.gif"));
		setHoverImageDescriptor(getImageDescriptor());
	}

	@Override
	protected boolean calculateEnabled()
	{
		return enableAction;
	}

	@Override
	protected void handleSelectionChanged()
	{
		// Both fields are reset first, so a selection that is not a reference leaves the action
		// disabled.
		referencedNodeId = -1;
		enableAction = false;
	
		FlowNodeEditPart editPart = getSelectedFlowNodeEditPart();
		if(editPart != null)
		{
			if(editPart.getModel() instanceof IFlowObjectReference)
			{
				IAppFlowNode node = (IAppFlowNode)editPart.getModel();
				// A reference may point at another reference; the loop follows the chain until it
				// reaches a node that is not a reference, or null.
				while (node != null && node instanceof IFlowObjectReference)
				{
					node = (IAppFlowNode) ((IFlowObjectReference)node).getReferenceObject();
				}
				if(node != null)
				{
					String name = node.getProperty("Name");
					setText("Show node \""+name+ "\"");
					setToolTipText("Sets " + name + " visible in the call flow");
					
					enableAction = true;
					referencedNodeId = node.getFlowObjectId();
				}
			}		
		}
		super.handleSelectionChanged();
	}
	
	public void run() {
		super.run();
		GraphicalViewer viewer = (GraphicalViewer) getSelectedFlowNodeEditPart().getViewer();
		// The registry is keyed by the Integer flow object id; when no part is registered under
		// it, the selection stays as it was.
		GraphicalEditPart editPart = (GraphicalEditPart) viewer.getEditPartRegistry().get(new Integer(referencedNodeId));
		
		if(editPart != null)
		{
			viewer.setSelection(new StructuredSelection(editPart));
			viewer.reveal(editPart);
		}
		
	}	
}
