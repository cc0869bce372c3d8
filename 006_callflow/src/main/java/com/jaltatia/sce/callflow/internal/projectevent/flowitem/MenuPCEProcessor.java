package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;

/**
 * Slot change processor for Menu entries, whose implicit variable is
 * provided by the Menu itself.
 */
class MenuPCEProcessor extends SlotChangePCEProcessor
{
    /**
     * Unlike other slot processors, the variable comes from the enclosing Menu node.
     */
    protected IImplicitVariable getImplicitVariable()
    {
        IFlowItem item = (IFlowItem)getFlowObject();
        // the implicit variable is referenced by its root item, being the Menu
        // itself
        return (IImplicitVariable)item.getRoot().getFlowNode();
    }
}
