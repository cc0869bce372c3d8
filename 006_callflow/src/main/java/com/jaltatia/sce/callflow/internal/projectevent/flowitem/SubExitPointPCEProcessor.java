package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.SubflowReturnPointCoreResource;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;

import org.eclipse.gef.commands.Command;

/**
 * SubExitPoint change processor which listens for subflow return point rename
 * events. 
 * <p>
 * This processor is mainly responsible for maintaining the synchronicity of 
 * various aspects of the application flow, application project, and floia 
 * flow model during event processing.
 */
class SubExitPointPCEProcessor extends BaseFlowItemPCEProcessor {

	/**
	 * Overridden to process subflow return rename events
	 */
	@Override
	protected Command resourceRenamed(ProjectChangeEventEx event) {
		
		// Only return point renames are handled; every other rename returns null and is not passed
		// to the base processor.
		if (event.isResourceType(true, "com.jaltatia.sce.callflow.subflow.returnpoint")) {
			
			SubflowReturnPointCoreResource retPoint = event.getRemoved().getAdapter(SubflowReturnPointCoreResource.class);			
			if (retPoint == null) {
				throw new IllegalStateException("Expecting event to reference subflow return point!");
			}
		
			IFlowItem exitPt = (IFlowItem)getFlowObject();
			IAppFlowNode subFlowRef = exitPt.getRoot().getFlowNode();
			
			// Acts only when this exit point's subflow reference targets the subflow that owns the
			// renamed return point.
			if (subFlowRef.getProperty("flowID").equals(retPoint.getSubflowName())) {
				
				// Exit points of the same subflow that carry a different name are left alone.
				if (!exitPt.getProperty("Name").equals(retPoint.getName())) {
					return null;
				}
				
				SubflowReturnPointCoreResource newPt = event.getAdded().getAdapter(SubflowReturnPointCoreResource.class);
				return new SetPropertyCommand(exitPt, "Name", newPt.getName());
			}
		}
		return null;
	}
}
