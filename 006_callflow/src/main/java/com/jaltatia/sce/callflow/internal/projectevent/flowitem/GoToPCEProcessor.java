package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class GoToPCEProcessor extends BaseFlowItemPCEProcessor
{
    public GoToPCEProcessor()
    {
        // Keeps the threshold variable and field references in step with variable changes.
        super(); enableVariableProcessing("threshold.var", "threshold.field");
    }

    //no other processing on project events for this flowitem
}
