package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import org.eclipse.gef.commands.Command;

class LocationInputFieldPCEProcessor extends BaseFlowItemPCEProcessor
{
    protected Command resourceDeleted(ProjectChangeEventEx event)
    {
        IJaltatiaResource oldRef = event.getRemoved();
        IFlowItem item = (IFlowItem)getFlowObject();
        // textsettext is either "textset:text" or a bare textset text name; a null value throws on
        // split.
        String setItem = item.getProperty("textsettext");
        String[] names = setItem.split(":");
        
        // if the textset is deleted, then remove it also from the textsettext property
        if (event.isResourceType(false, "com.jaltatia.sce.textsets") && names[0].equalsIgnoreCase(oldRef.getName()))
        {
            item.setProperty("textsettext", "");
        }

        // same when the referenced textset text is deleted
        if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText") && oldRef.getName().equalsIgnoreCase(setItem))
        {
            // Clearing here changes the item directly rather than through a returned command, so
            // it is not undoable.
            item.setProperty("textsettext", "");
        }
        
        return super.resourceDeleted(event);
    }

    protected Command resourceRenamed(ProjectChangeEventEx event)
    {
        IJaltatiaResource oldRef = event.getRemoved();
        IJaltatiaResource newRef = event.getAdded();
        IFlowItem item = (IFlowItem)getFlowObject();
        String setItem = item.getProperty("textsettext");
        String[] names = setItem.split(":");
        
        // if the textset is renamed, then rename it also in the textsettext property
        if (event.isResourceType(false, "com.jaltatia.sce.textsets") && names[0].equalsIgnoreCase(oldRef.getName()))
        {
            // For example "old:hello" renamed to "new" becomes "new:hello"; a value with no colon
            // becomes "new".
            String newName = newRef.getName() + (names.length > 1 ? ":" + names[1] : "");
        	item.setProperty("textsettext", newName);
        }

        // same when the referenced textset text is renamed
        if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText") && oldRef.getName().equalsIgnoreCase(setItem))
        {
            // The whole property is replaced by the renamed text's name.
            item.setProperty("textsettext", newRef.getName());
        }			

        // Variable references are still processed after the textset update.
        return super.resourceRenamed(event);
    }
}
