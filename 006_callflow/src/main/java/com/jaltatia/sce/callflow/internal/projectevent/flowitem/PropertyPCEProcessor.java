/*
 * Reacts only to audio prompt resources referenced by the item's fetchaudio property: deleting a
 * matching prompt raises a problem marker and returns a command clearing fetchaudio, and renaming
 * it returns a command setting the new name.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.internal.projectevent.AbstractFlowObjectEventProcessor;

import org.eclipse.gef.commands.Command;

/**
 * Extends the abstract processor directly, so no variable processing is set up and events on other
 * resource types yield no command from these methods.
 */
public class PropertyPCEProcessor extends AbstractFlowObjectEventProcessor
{
    protected Command resourceDeleted(ProjectChangeEventEx event)
    {
        if(event.isResourceType(false, "com.jaltatia.sce.audioprompts"))
        {
            String name = event.getResourceName(false);
			if(getFlowObject().getProperty("fetchaudio").equals(name))
			{
                String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
                String problemMsg = "Prompt \""+name+"\" has been deleted from the project";
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
	        	return new SetPropertyCommand(getFlowObject(), "fetchaudio", null);
			}
        }
        return null;
    }

    protected Command resourceRenamed(ProjectChangeEventEx event)
    {
        if(event.isResourceType(false, "com.jaltatia.sce.audioprompts"))
        {
            String name = event.getResourceName(false);
			if(getFlowObject().getProperty("fetchaudio").equals(name))
			{
	        	// For example fetchaudio "beep" with "beep" renamed to "tone" gives a command
	        	// setting fetchaudio to "tone".
	        	return new SetPropertyCommand(getFlowObject(), "fetchaudio", event.getResourceName(true));
			}
        }
        return null;
    }
}
