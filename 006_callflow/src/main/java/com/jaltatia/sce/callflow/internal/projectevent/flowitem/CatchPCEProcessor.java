package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;

import org.eclipse.gef.commands.Command;

/**
 * Component which manages the updates to the model when Catch document objects are updated, 
 * for example when the event type that is caught is renamed or deleted.
 */
class CatchPCEProcessor extends BaseFlowItemPCEProcessor
{
	/**
	 * Handles renaming of document objects that are referenced by this Catch.
	 */
	protected Command resourceRenamed(ProjectChangeEventEx event)
	{
		// Only event types are handled here; everything else, including variables, goes to the
		// base class.
		if (event.isResourceType(false, "com.jaltatia.sce.callflow.eventtype"))
		{
			String oldName = event.getResourceName(false);
			// The match is exact and case-sensitive, and the property is assumed to be non-null.
			if (getFlowObject().getProperty("event.name").equals(oldName))
			{					
				return new SetPropertyCommand(getFlowObject(), "event.name",
						event.getResourceName(true)); 
			}
		}	
		
		return super.resourceRenamed(event);
	}

	
	/**
	 * Handles deletion of document objects that are referenced by this Catch.
	 */
	protected Command resourceDeleted(ProjectChangeEventEx event)
	{
		if (event.isResourceType(false, "com.jaltatia.sce.callflow.eventtype"))
		{
			String oldName = event.getResourceName(false);
			if (getFlowObject().getProperty("event.name").equals(oldName))
			{					
				// The marker is created before the reference is cleared, so its message can still
				// name the deleted event type.
				createMarker("The event type \"" +oldName+ "\" has been deleted.");
				return new SetPropertyCommand(getFlowObject(), "event.name", null); 
			}
		}	
		
		return super.resourceDeleted(event);
	}
}
