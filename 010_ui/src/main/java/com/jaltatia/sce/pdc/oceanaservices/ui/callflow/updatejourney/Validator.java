/*
 * Checks each field's variable properties by passing their ids, the field description and OP_DESC
 * to the base class's validateVariableProperties.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.updatejourney;

import com.jaltatia.sce.callflow.extension.DataConnectorValidator;

public class Validator extends DataConnectorValidator {

    public void validateData() {    	
    	
    	for (int i = 0 ; i < FlowItem.FIELDS.length; i++) {    		
    		if (FlowItem.FIELDS[i].getConstantId() != null) {
    			String hintConstValue = getFlowObject().getProperty(FlowItem.FIELDS[i].getConstantId());
    			// Only an exact empty string enters here, so a set constant skips the variable
    			// check, and so does a null one.
    			if ("".equals(hintConstValue)) {
    				// No constant set: the variable is validated if it is set or the field is required.
    				if ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null
    						&& getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0) || FlowItem.FIELDS[i].isRequired()) {
    					// Check if the property is valid
    					validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
    				}
    			}
    		}
    		else {    			
    			// Without a constant id, the check runs when the variable is non-empty or the
    			// field is required, and every FIELDS entry is marked required.
    			if ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null
						&& getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0) || FlowItem.FIELDS[i].isRequired()) {
    				validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
    			}
    		}
        }
    }
}
