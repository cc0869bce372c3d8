/*
 * Follows a sub-flow reference node's "flowID" property when callflow flow resources are deleted
 * or renamed. A deletion of the referenced flow reports a marker and returns a command clearing
 * "flowID" to null; a rename returns a command setting the new flow name. Matching is exact and
 * case-sensitive, and other events return null.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flownode;

import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.internal.projectevent.AbstractFlowObjectEventProcessor;

import org.eclipse.gef.commands.Command;

class SubFlowRefPCEProcessor extends AbstractFlowObjectEventProcessor {
	 
	 protected Command resourceDeleted(ProjectChangeEventEx event) {
		 if (event.isResourceType(false, "com.jaltatia.sce.callflow.flow")) {
			 String name = event.getResourceName(false);
			 if (getFlowObject().getProperty("flowID").equals(name)) {
			        // The marker is located by this node's own "Name" property.
			        String location = getFlowObject().getProperty("Name");
			        String problemMsg = "Callflow \"" + name + "\" has been deleted from the project";	            
			        createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
			        return new SetPropertyCommand(getFlowObject(), "flowID", null);
			   }
		    }
		    return null;
	    }    
	    
	    protected Command resourceRenamed(ProjectChangeEventEx event) {
	        if (event.isResourceType(false, "com.jaltatia.sce.callflow.flow")) {
	            String name = event.getResourceName(false); 
	            if (getFlowObject().getProperty("flowID").equals(name)) {
	                return new SetPropertyCommand(getFlowObject(), "flowID", event.getResourceName(true));
	            }
	        }
	        return null;
	    }
}
