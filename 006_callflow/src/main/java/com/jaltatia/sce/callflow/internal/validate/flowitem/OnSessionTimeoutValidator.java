/*
 * Checks the chain that starts at an On Session Timeout item's next reference. An unset next
 * target is an error, and the walk then follows references from node to node. Every node reached
 * that is not a Data, SymbolicNode or Servlet gets its own error marker, and the walk stops at a
 * node that is not a reference or whose target is null.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.appflow.Data;
import com.jaltatia.sce.callflow.internal.appflow.Servlet;
import com.jaltatia.sce.callflow.internal.appflow.SymbolicNode;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

public class OnSessionTimeoutValidator extends AbstractFlowObjectValidator {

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
			// The check starts with the direct next node, then continues through the rest of the
			// chain.
			validateLegalNextNode(nextObject);
		}
	} // end of validate
	
	private void validateLegalNextNode (IFlowObject flowObject) {
		// Data, SymbolicNode and Servlet are the allowed types here. For example, with Data to X
		// to Servlet, where X is of some other type, exactly one marker is raised, for X.
		if( !((flowObject instanceof Data ) || (flowObject instanceof SymbolicNode)
		   || (flowObject instanceof Servlet) ) ){
			String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "Illegal next node: On Session Timeout items can only connect to " +
					"Data or Servlet logic-only nodes which will perform cleanup tasks.";
			
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
						  problemMsg, getFlowObject());
		}
		// Recursion continues even after an illegal node is reported, so several illegal nodes in
		// one chain give several markers.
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
