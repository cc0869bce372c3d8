/*
 * Keeps a text input item's "textsettext" property in line with text set resources when they are
 * deleted or renamed. The value is read as colon-separated parts: a text set event compares the
 * part before the first colon, while a text event compares the whole value, both ignoring case.
 * Changes are written straight onto the item, and the base class's result is returned.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import org.eclipse.gef.commands.Command;

class TextInputFieldPCEProcessor extends BaseFlowItemPCEProcessor {
    protected Command resourceDeleted(ProjectChangeEventEx event) {
        IJaltatiaResource oldRef = event.getRemoved();
        IFlowItem item = (IFlowItem) getFlowObject();
        String setItem = item.getProperty("textsettext");
        // Only the first two parts are used, so on a set rename "greet:hello:x" becomes "hi:hello"
        // and the trailing part is dropped.
        String[] names = setItem.split(":");
        if (event.isResourceType(false, "com.jaltatia.sce.textsets") && names[0].equalsIgnoreCase(oldRef.getName())) {
            item.setProperty("textsettext", "");
        }
        // A text deletion matches only when the entire stored value equals the text's name, not
        // just its part after the colon.
        if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText") && oldRef.getName().equalsIgnoreCase(setItem)) {
            item.setProperty("textsettext", "");
        }
        return super.resourceRenamed(event);
    }

    protected Command resourceRenamed(ProjectChangeEventEx event) {
        IJaltatiaResource oldRef = event.getRemoved();
        IJaltatiaResource newRef = event.getAdded();
        IFlowItem item = (IFlowItem) getFlowObject();
        String setItem = item.getProperty("textsettext");
        String[] names = setItem.split(":");
        // For "greet:hello" with set "greet" renamed to "hi", the value becomes "hi:hello"; a
        // value without a colon becomes "hi".
        if (event.isResourceType(false, "com.jaltatia.sce.textsets") && names[0].equalsIgnoreCase(oldRef.getName())) {
            String newName = newRef.getName() + (names.length > 1 ? ":" + names[1] : "");
            item.setProperty("textsettext", newName);
        }
        // A text rename replaces the whole stored value with the new name.
        if (event.isResourceType(false, "com.jaltatia.sce.textsets.textsetText") && oldRef.getName().equalsIgnoreCase(setItem)) {
            item.setProperty("textsettext", newRef.getName());
        }
        return super.resourceRenamed(event);
    }
}
