/*
 * Checks the variable settings of each FlowItem field, skipping fields that a constant fills and
 * fields that are empty and not required.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcustomerjourneybycustomerid;

import com.jaltatia.sce.callflow.extension.DataConnectorValidator;

public class Validator extends DataConnectorValidator {
    @Override
    public void validateData() {
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            if (FlowItem.FIELDS[i].getConstantId() != null) {
                String constant = getFlowObject().getProperty(FlowItem.FIELDS[i].getConstantId());
                // Only an empty constant means the variable is in use. A null constant fails
                // "".equals, so that field is not checked.
                if ("".equals(constant)) {
                    // Checks when a variable name is present or the field is required; an optional
                    // field with no variable is skipped.
                    if ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null && getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0)
                            || FlowItem.FIELDS[i].isRequired()) {
                        validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
                    }
                }
            } else if ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null
                    && getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0) || FlowItem.FIELDS[i].isRequired()) {
                validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
            }
        }
    }
}
