package com.jaltatia.sce.runtime.internal;

/**
 * Finds the node classes of the call flow (package flow) by node name.
 */
public class FlowFinder extends ClassFinder
{
    public static final String TYPE = "FLOW";

    public static FlowFinder getFlowFinder(String language)
    {
        // getFinder builds this class from the type name: "FLOW" gives FlowFinder.
        return (FlowFinder) ItemFinder.getFinder(TYPE, language);
    }

    public FlowFinder(String appLanguage)
    {
        super(appLanguage);
    }

    @Override
    protected String resolveName(String simpleName)
    {
        // For "AppRoot" this gives "flow.AppRoot"; flow classes do not depend on the language.
        return "flow." + simpleName;
    }
}
