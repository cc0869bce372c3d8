/*
 * Checks the variable settings of each JSON Parser field, skipping blank optional fields and
 * fields whose value is given as a constant.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonparser;

import com.jaltatia.sce.callflow.extension.DataConnectorValidator;

/**
 * Validator implementation for the JSON Parser operation
 * 
 */
public class Validator extends DataConnectorValidator {
    @Override
    public void validateData() {
        for (int i =0; i<FlowItem.FIELDS.length; i++) {

            if (FlowItem.FIELDS[i].getConstantId() != null) {

                final String hintConstValue = this.getFlowObject().getProperty(FlowItem.FIELDS[i].getConstantId());

                // Validation runs only when the constant property is exactly empty (a null or
                // non-empty constant skips it) and the variable is set or the field is required.
                // E.g. a required field with constant "" and no variable is still validated.
                if ("".equals(hintConstValue) &&
                        ((this.getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId())!= null &&
                                this.getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length()>0)
                                || FlowItem.FIELDS[i].isRequired()))
                {
                    validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(),
                            FlowItem.OP_DESC);
                }
            }
            else {

                // Without a constant, a set variable or a required flag triggers validation.
                if ((this.getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null &&
                        this.getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length()>0) || FlowItem.FIELDS[i].isRequired())
                {
                    validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(),
                            FlowItem.OP_DESC);
                }
            }
        }
    }
}
