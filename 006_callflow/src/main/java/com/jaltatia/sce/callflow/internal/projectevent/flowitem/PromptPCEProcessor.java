/*
 * Keeps a prompt item's Name property in step with prompt resources: a matching deletion clears it
 * and raises a problem marker, a matching rename updates it, and every other event is passed to
 * the base class.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;

import org.eclipse.gef.commands.Command;

class PromptPCEProcessor extends BaseFlowItemPCEProcessor
{
	public PromptPCEProcessor()
	{
	    super();
	    enableVariableProcessing("VariableId", "VariableFieldId");
	}

    protected Command resourceDeleted(ProjectChangeEventEx event)
    {
        // Variable events are forwarded to the base class, since variable processing is enabled in the
        // constructor.
        if(event.isResourceType(false, "com.jaltatia.sce.prompts"))
        {
            String name = event.getResourceName(false);
            String propertyId = "Name";
			// A prompt with a different name falls through to the base class rather than returning
			// null.
			if(getFlowObject().getProperty(propertyId).equals(name))
			{
                String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
                String problemMsg = "Prompt \""+name+"\" has been deleted from the project";
                // The marker is created before the command is returned, so it exists even if the
                // command is never executed; its location is the Name of the item's root flow
                // node.
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
	        	return new SetPropertyCommand(getFlowObject(), propertyId, null);
			}
        }
        return super.resourceDeleted(event);
    }

    protected Command resourceRenamed(ProjectChangeEventEx event)
    {
        if(event.isResourceType(false, "com.jaltatia.sce.prompts"))
        {
            String name = event.getResourceName(false);
            String propertyId = "Name";
			if(getFlowObject().getProperty(propertyId).equals(name))
			{
	        	return new SetPropertyCommand(getFlowObject(), propertyId, event.getResourceName(true));
			}
        }
        return super.resourceRenamed(event);
    }
}
