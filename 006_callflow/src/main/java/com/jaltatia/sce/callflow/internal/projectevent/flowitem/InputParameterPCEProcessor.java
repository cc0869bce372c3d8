package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class InputParameterPCEProcessor extends BaseFlowItemPCEProcessor
{
    public InputParameterPCEProcessor()
    {
        // Keeps the input variable and field references in step with variable changes.
        super(); enableVariableProcessing("InputVariableID", "InputVariableFieldID");
    }

  //no other processing on project events for this flowitem
}
