package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * This class represents the Switch Default flow element.
 */
public class SwitchDefault extends FlowItem
{
    @Override
    protected Class[] getSupportedChildTypes()
    {
        // Shares the Data child types, as SwitchCase does.
        return Data.CHILD_TYPES;
    }
}
