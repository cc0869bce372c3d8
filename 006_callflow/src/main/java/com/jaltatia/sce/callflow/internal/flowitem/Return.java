package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * This class represents the Return flow element.
 */
public class Return extends RootFlowItem
{
    /** Return does not support any child nodes other than Prompt, Output Parameter, Trace, Report and Report Alarm. */
    private static final Class[] SUPPORTED_CHILDREN = { Prompt.class, OutputParameter.class, Trace.class, Report.class, ReportAlarm.class };
   
    @Override
    protected Class[] getSupportedChildTypes()
    {
        // Restricts the mini-flow of Return to these child types.
        return SUPPORTED_CHILDREN;
    }
}
