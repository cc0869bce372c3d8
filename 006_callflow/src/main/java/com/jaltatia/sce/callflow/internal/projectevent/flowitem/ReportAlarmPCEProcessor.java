package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class ReportAlarmPCEProcessor extends BaseFlowItemPCEProcessor
{
    public ReportAlarmPCEProcessor()
    {
        // Keeps the alarm variable and field references in step with variable changes.
        super(); enableVariableProcessing("alarm.varId", "alarm.fieldId");
    }

    //no other processing on project events for this flowitem
}
