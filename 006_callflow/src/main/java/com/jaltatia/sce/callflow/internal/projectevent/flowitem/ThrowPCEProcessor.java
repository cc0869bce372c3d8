/*
 * Handles project changes for a throw item by enabling variable and field reference processing,
 * and by following its "event.name" property when event type resources change. A matching rename
 * or deletion returns a SetPropertyCommand rather than editing the item; any other event falls
 * through to the base class.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.internal.flowitem.Throw;

import org.eclipse.gef.commands.Command;

class ThrowPCEProcessor extends BaseFlowItemPCEProcessor {
    
    public ThrowPCEProcessor() { 
        enableVariableProcessing(
                Throw.VARIABLE_REF_PROP_IDS, 
                Throw.FIELD_REF_PROP_IDS);
    }
        
    @Override
    protected Command resourceRenamed(ProjectChangeEventEx event) {
        if (event.isResourceType(false, "com.jaltatia.sce.callflow.eventtype")) {
            String oldName = event.getResourceName(false); 
            // This is an exact, case-sensitive match, unlike the case-insensitive text set checks
            // in the sibling processors.
            if (getFlowObject().getProperty("event.name").equals(oldName)) {
                return new SetPropertyCommand(getFlowObject(), "event.name", event.getResourceName(true));
            }
        }
        return super.resourceRenamed(event);
    }
        
    protected Command resourceDeleted(ProjectChangeEventEx event) {
        if (event.isResourceType(false, "com.jaltatia.sce.callflow.eventtype")) {
            String oldName = event.getResourceName(false); 
            if (getFlowObject().getProperty("event.name").equals(oldName)) {
                // The deletion is reported as a marker naming the removed event type, and the
                // returned command then clears the property to null.
                createMarker("The event type \"" + oldName + "\" has been deleted.");
                return new SetPropertyCommand(getFlowObject(), "event.name", null);
            }
        }
        return super.resourceDeleted(event);            
    }
}
