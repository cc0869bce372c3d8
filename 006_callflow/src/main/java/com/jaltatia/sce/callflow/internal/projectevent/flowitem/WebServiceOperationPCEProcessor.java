/*
 * Follows a web service operation item's "Name" property when web service operation resources are
 * deleted or renamed. Deletion reports a marker and returns a command clearing the name to null; a
 * rename returns a command setting the new name. The match is exact and case-sensitive, and any
 * other event returns null, so no further handling runs.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.internal.projectevent.AbstractFlowObjectEventProcessor;

import org.eclipse.gef.commands.Command;

/**
 * Processes project change events for web service operation flow items.
 */
class WebServiceOperationPCEProcessor extends AbstractFlowObjectEventProcessor {
    protected Command resourceDeleted(ProjectChangeEventEx event) {
        if (event.isResourceType(false, "com.jaltatia.sce.webserviceoperations")) {
            String name = event.getResourceName(false); 
            if (getFlowObject().getProperty("Name").equals(name)) {
                // The marker's location is the "Name" of the flow node at the root of the item,
                // not the item's own name.
                String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");  
                String problemMsg = "Web service operation \"" + name + "\" has been deleted from the project";  
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());                
                return new SetPropertyCommand(getFlowObject(), "Name", null);
            }
        }
        // Null means this event needs no command.
        return null;
    }    
    
    protected Command resourceRenamed(ProjectChangeEventEx event) {
        if (event.isResourceType(false, "com.jaltatia.sce.webserviceoperations")) {
            String name = event.getResourceName(false); 
            if (getFlowObject().getProperty("Name").equals(name)) {
                return new SetPropertyCommand(getFlowObject(), "Name", event.getResourceName(true));
            }
        }
        return null;
    }
}
