/*
 * Return event items track the variable in threshold.var and threshold.field.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class ReturnEventPCEProcessor extends BaseFlowItemPCEProcessor
{
    public ReturnEventPCEProcessor()
    {
        super(); enableVariableProcessing("threshold.var", "threshold.field");
    }

}
