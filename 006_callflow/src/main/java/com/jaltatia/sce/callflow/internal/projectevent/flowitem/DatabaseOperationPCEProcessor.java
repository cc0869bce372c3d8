package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.internal.projectevent.AbstractFlowObjectEventProcessor;

import org.eclipse.gef.commands.Command;

/**
 * Component which manages the updates to the model when database operation document objects are updated, 
 * for example when the database operation that is assigned is renamed or deleted.
 */
class DatabaseOperationPCEProcessor extends AbstractFlowObjectEventProcessor {
	/**
	 * Handles deletion of document objects that are referenced by this Database Operation Flow Item.
	 */
	protected Command resourceDeleted(ProjectChangeEventEx event) {
		// This class extends the abstract processor directly and handles only database operations,
		// returning null for anything else.
		if (event.isResourceType(false, "com.jaltatia.sce.databaseoperations"))
		{
			String name = event.getResourceName(false);
			// "Name" holds the referenced operation name, not the name of the item itself.
			if (getFlowObject().getProperty("Name").equals(name))
			{				
				// The marker location is the name of the flow node that owns this item's root.
				String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				
				String problemMsg = "Database operation \"" 
							+ name
							+ "\" has been deleted from the project";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
				// The reference is cleared to null, which leaves the item without an operation.
				return new SetPropertyCommand(getFlowObject(), "Name", null);
			}
		}		
		return null;		
	}
	
	protected Command resourceRenamed(ProjectChangeEventEx event) {
		if (event.isResourceType(false, "com.jaltatia.sce.databaseoperations"))
		{
			String name = event.getResourceName(false);
			if (getFlowObject().getProperty("Name").equals(name))
			{				
				// getResourceName(true) gives the new name and getResourceName(false) gives the
				// old one.
				return new SetPropertyCommand(getFlowObject(), "Name", event.getResourceName(true));					
			}
		}		
		return null;
	}
}
