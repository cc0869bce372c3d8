package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * This class represents the Servlet flow element.
 */
public class Servlet extends RootFlowItem
{
    /**
     * A Servlet's mini-flow may contain only GoTo items.
     */
    private static final Class[] SUPPORTED_CHILDREN = { GoTo.class };

    @Override
    protected Class[] getSupportedChildTypes()
    {
        return SUPPORTED_CHILDREN;
    }
}
