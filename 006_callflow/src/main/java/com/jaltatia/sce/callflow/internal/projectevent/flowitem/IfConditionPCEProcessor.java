/*
 * Makes if-condition items follow variable changes, using the property id lists that the
 * IfCondition class supplies.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.IfCondition;

class IfConditionPCEProcessor extends BaseFlowItemPCEProcessor
{
    public IfConditionPCEProcessor()
    {
        super(); enableVariableProcessing(IfCondition.VARIABLE_REF_PROP_IDS, IfCondition.FIELD_PROP_IDS);
    }

}
