package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class LinkPCEProcessor extends BaseFlowItemPCEProcessor
{
    public LinkPCEProcessor()
    {
        // Keeps the DTMF variable and field references in step with variable changes.
        super(); enableVariableProcessing("dtmf.var", "dtmf.field");
    }

    //no other project event processing for this item
}
