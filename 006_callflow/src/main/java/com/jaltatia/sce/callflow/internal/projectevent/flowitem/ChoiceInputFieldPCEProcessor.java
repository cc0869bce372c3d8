package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import org.eclipse.gef.commands.Command;

/**
 * Component which manages the updates to the model when Choice Input Field document objects are updated,
 * for example when a Text Recognition Set is renamed or deleted.
 */
class ChoiceInputFieldPCEProcessor extends BaseFlowItemPCEProcessor
{
	/**
	 * Handles deletion of Recognition Sets
	 */
	protected Command resourceDeleted(ProjectChangeEventEx event)
	{
		// Unlike the other processors, this one sets properties directly instead of returning
		// commands, so these edits are not part of an undoable command.
		IJaltatiaResource oldRef = event.getRemoved();
		IFlowItem item = (IFlowItem)getFlowObject();
		if (event.isResourceType(false, "com.jaltatia.sce.textsets"))
		{
			String setItem = item.getProperty("label_textsettext");
			// Values look like "set:text", and the part before the first ':' names the set. A
			// value with no ':' is compared as a whole.
			String[] names = setItem.split(":");
			// Set names are compared case-insensitively.
			if (oldRef.getName().equalsIgnoreCase(names[0]))
			{
				item.setProperty("label_textsettext", "");
			}
			setItem = item.getProperty("choices_textsettext");
			String[] choiceNames = setItem.split(":");
			if (oldRef.getName().equalsIgnoreCase(choiceNames[0]))
			{
				item.setProperty("choices_textsettext", "");
			}
		}
		// Also handle text set text resources
		if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText"))
		{
			String setItem = item.getProperty("label_textsettext");
			if (oldRef.getName().equalsIgnoreCase(setItem))
			{
				item.setProperty("label_textsettext", "");
			}
			setItem = item.getProperty("choices_textsettext");
			if (oldRef.getName().equalsIgnoreCase(setItem))
			{
				item.setProperty("choices_textsettext", "");
			}
		}
	
		// This delegates to the superclass deletion handling.
		return super.resourceDeleted(event);
	}
	
	/**
	 * Handles renaming of Recognition Sets
	 */
	protected Command resourceRenamed(ProjectChangeEventEx event)
	{
		IJaltatiaResource oldRef = event.getRemoved();
		IJaltatiaResource newRef = event.getAdded();
		IFlowItem item = (IFlowItem)getFlowObject();
		if (event.isResourceType(false, "com.jaltatia.sce.textsets"))
		{
			String setItem = item.getProperty("label_textsettext");
			String[] names = setItem.split(":");
			// A matching value with no ':' is replaced by the new name alone. For example,
			// "Yes:ok" renamed to "Y" gives "Y:ok".
			if (oldRef.getName().equalsIgnoreCase(names[0]))
			{
				item.setProperty("label_textsettext", 
						newRef.getName()+(names.length > 1 ? ":"+names[1] : ""));
			}
			setItem = item.getProperty("choices_textsettext");
			String[] choiceNames = setItem.split(":");
			if (oldRef.getName().equalsIgnoreCase(choiceNames[0]))
			{
				item.setProperty("choices_textsettext",
						newRef.getName()+(choiceNames.length > 1 ? ":"+choiceNames[1] : ""));
			}
		}
		// Also handle text set text resources
		if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText"))
		{
			String setItem = item.getProperty("label_textsettext");
			if (oldRef.getName().equalsIgnoreCase(setItem))
			{
				item.setProperty("label_textsettext", newRef.getName());
			}
			setItem = item.getProperty("choices_textsettext");
			if (oldRef.getName().equalsIgnoreCase(setItem))
			{
				item.setProperty("choices_textsettext", newRef.getName());
			}
		}		
		// The direct edits above have already happened; the superclass result is returned so
		// variable processing can still run.
		return super.resourceRenamed(event);
	}

}
