package com.jaltatia.sce.runtime.internal;

/**
 * Helpers of the runtime classes.
 */
public class Utils
{
    /**
     * @return the default name of a node: its class name without the package, for example Start
     *         for flow.Start
     */
    public static String getDefaultName(Object node)
    {
        // A nested class gives its own name without the outer class; an anonymous class gives "".
        return node.getClass().getSimpleName();
    }
}
