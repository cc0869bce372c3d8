package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import org.eclipse.gef.commands.Command;

/**
 * TextAreaInputField flow item processor for resource delete and rename 
 * events
 * <p>
 * This processor is mainly responsible for maintaining the synchronicity of 
 * various aspects of the application flow, application project, and floia 
 * flow model during event processing.
 */
class TextAreaInputFieldPCEProcessor extends BaseFlowItemPCEProcessor {
	
	/**
     * TextSets delete event processor.
	 * @see com.jaltatia.sce.callflow.internal.projectevent.flowitem.BaseFlowItemPCEProcessor#resourceDeleted(com.jaltatia.sce.callflow.internal.ProjectChangeEventEx)
     */
	@Override
	protected Command resourceDeleted(ProjectChangeEventEx event) {
		
		IJaltatiaResource oldRef = event.getRemoved();
		IFlowItem item = (IFlowItem)getFlowObject();
		String setItem = item.getProperty("textsettext");
		// As in the other text set processors, names[0] is the set name taken from "set:text".
		String[] names = setItem.split(":");
		
		// Cater for text set delete event
		if (event.isResourceType(false, "com.jaltatia.sce.textsets") && names[0].equalsIgnoreCase(oldRef.getName())) {
			
				item.setProperty("textsettext", "");
		// Cater for text set text delete event
		} 
		// This check still runs after the first one, on the value read before any change.
		if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText") && oldRef.getName().equalsIgnoreCase(setItem)) {
			
				item.setProperty("textsettext", "");
		}
		
		// The property is changed in place and is not returned as an undoable command.
		return super.resourceRenamed(event);
	}
	
	@Override 
	protected Command resourceRenamed(ProjectChangeEventEx event) {
		
		IJaltatiaResource oldRef = event.getRemoved();
		IJaltatiaResource newRef = event.getAdded();
		
		IFlowItem item = (IFlowItem)getFlowObject();
		String setItem = item.getProperty("textsettext");
		String[] names = setItem.split(":");
		
		// Cater for text set rename event
		if (event.isResourceType(false, "com.jaltatia.sce.textsets") && names[0].equalsIgnoreCase(oldRef.getName())) {	
			 
			// Only the set name changes: renaming "Menu" to "Main" turns "Menu:Greeting" into
			// "Main:Greeting". A value with no colon becomes "Main".
			String newName  = newRef.getName() + (names.length > 1 ? ":" + names[1] : "");
			item.setProperty("textsettext", newName);
		// Cater for text set text rename event
		} 
		if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText") && oldRef.getName().equalsIgnoreCase(setItem)) {	
						
			// Matches the whole stored value against the old name, ignoring case, and stores the
			// new name as given.
			item.setProperty("textsettext", newRef.getName());
		}
		
		return super.resourceRenamed(event);
	}
	
}
