/*
 * Checks the chain that starts at an OnDisconnect item's next reference. An unset next target is
 * an error, and any Disconnect node reached by following references is also an error. The walk
 * moves from each node to its own reference target until a node is not a reference or its target
 * is null.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.appflow.Disconnect;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * validate that our next always points to a valid node
 */
class OnDisconnectValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
        IFlowObjectReference flowObject = (IFlowObjectReference)getFlowObject();
        IFlowObject nextObject = flowObject.getReferenceObject();
        
        if(nextObject == null){
			String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "The next node in the flow has not been selected";
			
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
						  problemMsg, getFlowObject());
		}
		else{
			// The walk starts at the direct next node, so a Disconnect placed there is reported
			// too.
			validateLegalNextNode(nextObject);
		}
	} // end of validate
	
	/**
	 * Reports the node if it is a Disconnect, then recurses into its reference target. Every
	 * Disconnect found along the chain adds its own marker.
	 */
	private void validateLegalNextNode (IFlowObject flowObject) {
		if (flowObject instanceof Disconnect ){
			String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "Illegal next node: OnDisconnect items cannot connect to a Disconnect node." +
								" Connect instead to data nodes for post-hangup processing or the End/Return node.";
			
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
						  problemMsg, getFlowObject());
		}
		// The walk continues past a reported Disconnect if that node is itself a reference. For
		// example, next to A and A to a Disconnect gives one marker, provided A is a reference.
		if (flowObject instanceof IFlowObjectReference) {
        	IFlowObjectReference flowRef = (IFlowObjectReference)flowObject;
            IFlowObject nextObject = flowRef.getReferenceObject();
            if(nextObject == null){ // return path
            	return;
            }
            else{
            	validateLegalNextNode(nextObject);
            }
        }
	} // end of validateLegalNextNode
}
