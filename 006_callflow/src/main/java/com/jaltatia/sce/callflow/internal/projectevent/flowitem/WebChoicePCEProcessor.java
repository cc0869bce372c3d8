/*
 * Keeps the two text set references of a web choice item, "choices_textsettext" and
 * "description_textsettext", in line with text set resources, and enables variable processing for
 * its choices variable and field. Each property is checked on its own, so one event can clear or
 * rename both. A text set event compares the part before the first colon, a text event compares
 * the whole value, and both comparisons ignore case. Changes are written straight onto the item
 * before the base class handles the same event.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import org.eclipse.gef.commands.Command;

class WebChoicePCEProcessor extends BaseFlowItemPCEProcessor {
	
	public WebChoicePCEProcessor() {
		// Registers the choices variable and field properties as the reference ids the base class
		// updates.
		enableVariableProcessing("choices_variable", "choices_varfield");
	}
	
	protected Command resourceDeleted (ProjectChangeEventEx event) {
		IJaltatiaResource oldRef = event.getRemoved();
		IFlowItem item = (IFlowItem) getFlowObject();
		if (event.isResourceType(false, "com.jaltatia.sce.textsets")){
			String setItem = item.getProperty("choices_textsettext");
			// For example "menu:opt" splits into "menu" and "opt"; only the first part is compared
			// here.
			String[] names = setItem.split(":");
			if (names[0].equalsIgnoreCase(oldRef.getName())){
				item.setProperty("choices_textsettext", "");
			}
			
			// setItem is reused for the description property, while names2 keeps its parts apart
			// from the choices ones.
			setItem = item.getProperty("description_textsettext");
			String[] names2 = setItem.split(":");
			if (oldRef.getName().equalsIgnoreCase(names2[0])){
				item.setProperty("description_textsettext", "");
			}
		}
		if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText")){
			String setItem = item.getProperty("choices_textsettext");
			// A value such as "menu:opt" is not cleared by deleting a text named "opt", because
			// the whole value must equal the name.
			if (oldRef.getName().equalsIgnoreCase(setItem)){
				item.setProperty("choices_textsettext", "");
			}
			setItem = item.getProperty("description_textsettext");
			if (oldRef.getName().equalsIgnoreCase(setItem)){
				item.setProperty("description_textsettext", "");
			}
		}
		return super.resourceDeleted(event);
	}
    
    protected Command resourceRenamed (ProjectChangeEventEx event) {
        IJaltatiaResource oldRef = event.getRemoved();
        IJaltatiaResource newRef = event.getAdded();
        IFlowItem item = (IFlowItem) getFlowObject();
        if (event.isResourceType(false, "com.jaltatia.sce.textsets")) {
            String setItem = item.getProperty("choices_textsettext");
            String[] names = setItem.split(":");
            if (oldRef.getName().equalsIgnoreCase(names[0])){
                // With "menu:opt" and set "menu" renamed to "main", this stores "main:opt"; with
                // no colon, just "main".
                item.setProperty("choices_textsettext", newRef.getName() +(names.length > 1 ? ":"+names[1] : ""));
            }
            // Same rule as for the choices property; "menu:opt:x" with "menu" renamed to "main"
            // becomes "main:opt", losing the third part.
            setItem = item.getProperty("description_textsettext");
            String[] names2 = setItem.split(":");
            if (oldRef.getName().equalsIgnoreCase(names2[0])){
                item.setProperty("description_textsettext", newRef.getName() +(names2.length > 1 ? ":"+names2[1] : ""));
            }
        }
        if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText")){
            String setItem = item.getProperty("choices_textsettext");
            // A text rename replaces the entire stored value with the new name.
            if (oldRef.getName().equalsIgnoreCase(setItem)){
                item.setProperty("choices_textsettext", newRef.getName());
            }
            setItem = item.getProperty("description_textsettext");
            if (oldRef.getName().equalsIgnoreCase(setItem)){
                item.setProperty("description_textsettext", newRef.getName());
            }
        }
        return super.resourceRenamed(event);
    }
	
}
