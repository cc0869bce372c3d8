/*
 * Module parameter items track the variable named in InputVariableId and InputVariableFieldId.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class ModuleParameterPCEProcessor extends BaseFlowItemPCEProcessor
{
    public ModuleParameterPCEProcessor()
    {
        super(); enableVariableProcessing("InputVariableId", "InputVariableFieldId");
    }

}
