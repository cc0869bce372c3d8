/*
 * Checks each parameter of the item's flow object by calling validateVariableProperties when a
 * variable is set or the parameter is required.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.createcontextschema;

import com.jaltatia.sce.callflow.extension.DataConnectorValidator;

public class Validator extends DataConnectorValidator {

	@Override
	public void validateData() {
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            // A parameter that can be a constant is checked only when its constant property is
            // exactly the empty string. A non-empty constant replaces the variable, and a null
            // property skips the check.
            if(FlowItem.FIELDS[i].getConstantId() != null) {
                String hintConstValue = getFlowObject().getProperty(FlowItem.FIELDS[i].getConstantId());
                // For example, optional Lease Time with an empty constant and no variable is
                // skipped, while required Context Store IP/FQDN is always checked.
                if ("".equals(hintConstValue)
                        && (getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null
                            && getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0
                                || FlowItem.FIELDS[i].isRequired())) {
                    validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
                }
            } else if(getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null && getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0 
                        || FlowItem.FIELDS[i].isRequired()) {
                validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
            }
        }

	}

}
