/*
 * Keeps a grammar item's references current when project resources change: variable deletions and
 * renames go to the base class, while a deleted or renamed grammar whose name matches the item's
 * Name property yields a command that clears or updates that property.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;

import org.eclipse.gef.commands.Command;

class GrammarPCEProcessor extends BaseFlowItemPCEProcessor
{
    public GrammarPCEProcessor()
    {
        // The item stores its variable reference in VariableId and the field within it in
        // VariableFieldId.
        super(); enableVariableProcessing("VariableId", "VariableFieldId");
    }

    protected Command resourceDeleted(ProjectChangeEventEx event)
    {
        if (event.isResourceType(false, "com.jaltatia.sce.variables"))
        {
            // The base command is returned, so a variable change yields an undoable command
            // from here.
            return super.resourceDeleted(event); //forward the work to the variable processor
        }
        else if (event.isResourceType(false, "com.jaltatia.sce.grammars"))
        {
            String name = event.getResourceName(false);
            String propertyId = "Name";
            // Only an exact, case-sensitive match triggers the change; other grammars, and any
            // resource type other than variables or grammars, produce no command.
            if (getFlowObject().getProperty(propertyId).equals(name))
            {
                String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
                String problemMsg = "Grammar \""+name+"\" has been deleted from the project";
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
                return new SetPropertyCommand(getFlowObject(), propertyId, null);
            }
        }
        return null;
    }

    protected Command resourceRenamed(ProjectChangeEventEx event)
    {
        if (event.isResourceType(false, "com.jaltatia.sce.variables"))
        {
            return super.resourceRenamed(event);
        }
        else if (event.isResourceType(false, "com.jaltatia.sce.grammars"))
        {
            String name = event.getResourceName(false);
            String propertyId = "Name";
            if (getFlowObject().getProperty(propertyId).equals(name))
            {
                // Example: Name "main" and a grammar renamed from "main" to "mainMenu" gives a
                // command setting Name to "mainMenu".
                return new SetPropertyCommand(getFlowObject(), propertyId, event.getResourceName(true));
            }
        }
        return null;
    }
}
