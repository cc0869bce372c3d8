package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class ReportPCEProcessor extends BaseFlowItemPCEProcessor
{
    public ReportPCEProcessor()
    {
        super();
        // Keeps the report variable and field references in step with variable changes.
        enableVariableProcessing("report.varId", "report.fieldId");
    }

    //no other processing on project events for this flowitem
}
