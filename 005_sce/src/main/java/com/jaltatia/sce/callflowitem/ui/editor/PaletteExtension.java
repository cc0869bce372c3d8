package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Data;

import org.eclipse.gef.palette.PaletteRoot;

/**
 * It's a class that is responsible for actual Callflows palette extension creation
 */
abstract class PaletteExtension {
    /**
     * Returns the Palette Extension for a given FlowItemEditor
     */
    static PaletteExtension getPaletteExtension(FlowItemEditor editor) {
        // Only Data flow items have a palette extension; every other editor gets null, so callers
        // must check for it.
        IFlowItem flowItem = (IFlowItem) editor.getAdapter(IFlowItem.class);
        if (flowItem instanceof Data)
            return new DataPaletteExtension();
        else
            return null;
    }

    /**
     * Abstract method to add nodes/groups to a palette root for specified flow item editor
     * 
     * @param root Palette root
     * @param editor Palette holder
     */
    abstract void addExtensionPaletteItems(PaletteRoot root, FlowItemEditor editor);
}
