/*
 * Checks the variable settings of each field, calling validateVariableProperties only where a
 * variable is expected.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcurrentworkrequestcustomerjourney;

import com.jaltatia.sce.callflow.extension.DataConnectorValidator;

public class Validator extends DataConnectorValidator {

    @Override
    public void validateData() {

        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            if (FlowItem.FIELDS[i].getConstantId() != null) {
                String hintConstValue =
                        getFlowObject().getProperty(FlowItem.FIELDS[i].getConstantId());
                // A field with a constant id is checked only when its constant property is exactly
                // empty and either a variable is set or the field is required. For example,
                // constant abc skips the check.
                if (("".equals(hintConstValue)
                        && ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null && getFlowObject()
                                .getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0)
                                || FlowItem.FIELDS[i].isRequired()))) {
                    validateVariableProperties(FlowItem.FIELDS[i].getVarId(),
                            FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(),
                            FlowItem.OP_DESC);
                }
            } else if ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null
                    && getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0)
                    || FlowItem.FIELDS[i].isRequired()) {
                // Any other field is checked when a variable name is set or the field is required.
                validateVariableProperties(FlowItem.FIELDS[i].getVarId(),
                        FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(),
                        FlowItem.OP_DESC);
            }

        }
    }
}
