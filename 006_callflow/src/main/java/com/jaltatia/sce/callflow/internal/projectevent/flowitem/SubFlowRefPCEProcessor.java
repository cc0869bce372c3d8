/*
 * Keeps a subflow reference item's exit-point children in step with the return points of the
 * subflow it references. When a return point resource is added and its subflow name equals the
 * root flow node's flowID property, a CreateCommand adds a SubExitPoint child named after it. When
 * one is deleted, the first child with the same name is removed together with any connection that
 * starts from it. Other events, and return points of other subflows, yield null without calling
 * the base class.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.SubflowReturnPointCoreResource;
import com.jaltatia.sce.callflow.internal.appflow.commands.DeleteConnectionCommand;
import com.jaltatia.sce.callflow.internal.flowitem.SubExitPoint;
import com.jaltatia.sce.callflow.internal.flowitem.commands.CreateCommand;
import com.jaltatia.sce.callflow.internal.flowitem.commands.DeleteChildCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * SubFlow reference change processor which listens for subflow return
 * add and delete events. 
 * <p>
 * This processor is mainly responsible for maintaining the synchronicity of 
 * various aspects of the application flow, application project, and floia 
 * flow model during event processing.
 */
class SubFlowRefPCEProcessor extends BaseFlowItemPCEProcessor {
	
	/**
	 * Overridden to handle subflow return resource add events
	 */
	@Override
	protected Command resourceAdded(ProjectChangeEventEx event) {
		if (event.isResourceType(true, "com.jaltatia.sce.callflow.subflow.returnpoint")) {
			SubflowReturnPointCoreResource retPoint = event.getAdded().getAdapter(SubflowReturnPointCoreResource.class);
			// A resource of the return point type that cannot adapt to
			// SubflowReturnPointCoreResource is treated as an error, not ignored.
			if (retPoint == null) {
				throw new IllegalStateException("Expecting event to reference subflow return point!");
			}
			IFlowItem subFlowRefItem = (IFlowItem)getFlowObject();
			IAppFlowNode subFlowRef = subFlowRefItem.getRoot().getFlowNode();
			
			// Only return points of the subflow this item references are mirrored. The flowID
			// comparison is exact and case-sensitive.
			if (subFlowRef.getProperty("flowID").equals(retPoint.getSubflowName())) {
				// The returned command carries the new child, already named after the return
				// point, with this item as its parent.
				IFlowItem child = new SubExitPoint();
				child.setProperty("Name", retPoint.getName());
				CreateCommand cmd = new CreateCommand();
				cmd.setNewChild(child);
				cmd.setParent(subFlowRefItem);
				return cmd;
			}
		}
		return null;
	}
	
	
	/**
	 * Overridden to process subflow return resource delete events
	 */
	@Override
	protected Command resourceDeleted(ProjectChangeEventEx event) {
		if (event.isResourceType(true, "com.jaltatia.sce.callflow.subflow.returnpoint")) {
			
			SubflowReturnPointCoreResource retPoint = event.getRemoved().getAdapter(SubflowReturnPointCoreResource.class);
			if (retPoint == null) {
				throw new IllegalStateException("Expecting event to reference subflow return point!");
			}
		
			IFlowItem subFlowRefItem = (IFlowItem)getFlowObject();
			IAppFlowNode subFlowRef = subFlowRefItem.getRoot().getFlowNode();
			
			if (subFlowRef.getProperty("flowID").equals(retPoint.getSubflowName())) {
				
				// The first child whose Name matches the return point's name exactly is removed.
				// If no child matches, the loop ends and null is returned.
				for (Object childObject : subFlowRefItem.getChildren()) {
					IFlowItem child = (IFlowItem)childObject;
					
					String childName = child.getProperty("Name");
					if (childName.equals(retPoint.getName())) {					
						
						CompoundCommand command = new CompoundCommand();
						
						IApplicationFlow flow = subFlowRef.getFlow();
						// The child's outgoing connection is added first, so the compound deletes
						// the edge before the child. Undo, which runs in reverse order, restores
						// the child before the edge.
						IConnection connection = flow.getConnectionFromSource((IFlowObjectReference)child);
						if (connection != null) {
							DeleteConnectionCommand cmd = new DeleteConnectionCommand();
							cmd.setFlow(flow);
							cmd.setConnection(connection);
							command.add(cmd);
						}
						
						DeleteChildCommand cmd =  new DeleteChildCommand();
						cmd.setChild(child);
						cmd.setParent(subFlowRefItem);
						command.add(cmd);
						
						return command;
					}
				}
			}
		}
		return null;
	}
}
