package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import org.eclipse.gef.commands.Command;

/**
 * TakePicture flow item processor for resource rename and delete events.
 * <p>
 * This processor is mainly responsible for maintaining the synchronicity of 
 * various aspects of the application flow, application project, and floia 
 * flow model during event processing.
 */
class  TakePicturePCEProcessor extends BaseFlowItemPCEProcessor {

    /**
     * TextSets delete event processor.
	 * @see com.jaltatia.sce.callflow.internal.projectevent.flowitem.BaseFlowItemPCEProcessor#resourceDeleted(com.jaltatia.sce.callflow.internal.ProjectChangeEventEx)
     */
	@Override
	protected Command resourceDeleted(ProjectChangeEventEx event) {
		
		IJaltatiaResource oldRef = event.getRemoved();
		IFlowItem item = (IFlowItem)getFlowObject();
		String setItem = item.getProperty("textsettext");
		// The textsettext property holds "set:text"; names[0] is the set name. A missing property
		// throws NullPointerException.
		String[] names = setItem.split(":");
		
		// Cater for text set delete event
		if (event.isResourceType(false, "com.jaltatia.sce.textsets") && names[0].equalsIgnoreCase(oldRef.getName())) {
			
				item.setProperty("textsettext", "");
		// Cater for text set text delete event
		} 
		// This is a separate if, not an else, so both checks run against the original property
		// value.
		if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText") && oldRef.getName().equalsIgnoreCase(setItem)) {
			
				item.setProperty("textsettext", "");		
		}
		
		// The change is made directly on the item and is not returned as a command, so it cannot
		// be undone.
		return super.resourceRenamed(event);
	}
	
	/**
	 * TextSet rename event processor.
	 * @see com.jaltatia.sce.callflow.internal.projectevent.flowitem.BaseFlowItemPCEProcessor#resourceRenamed(com.jaltatia.sce.callflow.internal.ProjectChangeEventEx)
	 */
	@Override 
	protected Command resourceRenamed(ProjectChangeEventEx event) {
		
		IJaltatiaResource oldRef = event.getRemoved();
		IJaltatiaResource newRef = event.getAdded();
		
		IFlowItem item = (IFlowItem)getFlowObject();
		String setItem = item.getProperty("textsettext");
		// For "Menu:Greeting", names[0] is "Menu" and names[1] is "Greeting". A value with no
		// colon has no names[1].
		String[] names = setItem.split(":");
		
		// Cater for text set rename event
		if (event.isResourceType(false, "com.jaltatia.sce.textsets") && names[0].equalsIgnoreCase(oldRef.getName())) {	
			 
			// Keeps the text part and swaps only the set name, so "Menu:Greeting" becomes
			// "Main:Greeting".
			String newName  = newRef.getName() + (names.length > 1 ? ":" + names[1] : "");
			item.setProperty("textsettext", newName);
		// Cater for text set text rename event
		} 
		if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText") && oldRef.getName().equalsIgnoreCase(setItem)) {	
						
			// A text rename compares against the whole "set:text" value and replaces it with the
			// new resource name as given.
			item.setProperty("textsettext", newRef.getName());		
		}
		
		return super.resourceRenamed(event);
	}

}
