package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class ModuleInParameterPCEProcessor extends BaseFlowItemPCEProcessor
{
    public ModuleInParameterPCEProcessor()
    {
        // Keeps the input variable and field references in step with variable changes.
        super(); enableVariableProcessing("InputVariableId", "InputVariableFieldId");
    }

    //no other processing on project events for this flowitem
}
