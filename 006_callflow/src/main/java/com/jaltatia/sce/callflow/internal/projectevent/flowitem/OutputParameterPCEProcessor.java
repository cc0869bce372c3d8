package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class OutputParameterPCEProcessor extends BaseFlowItemPCEProcessor
{
    public OutputParameterPCEProcessor()
    {
        // Keeps the output variable and field references in step with variable changes.
        super(); enableVariableProcessing("OutputVariableID", "OutputVariableFieldID");
    }

    //no other processing on project events for this flowitem
}
