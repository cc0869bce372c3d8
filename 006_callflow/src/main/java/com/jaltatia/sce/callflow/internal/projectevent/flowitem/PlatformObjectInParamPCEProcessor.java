package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class PlatformObjectInParamPCEProcessor extends BaseFlowItemPCEProcessor
{
    public PlatformObjectInParamPCEProcessor()
    {
        // Keeps the parameter's variable and field references in step with variable changes.
        super(); enableVariableProcessing("param.value.varname", "param.value.var.fieldname");
    }

    //no other project event processing for this item
}
