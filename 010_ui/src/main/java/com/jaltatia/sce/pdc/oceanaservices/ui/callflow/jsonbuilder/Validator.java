package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonbuilder;

import com.jaltatia.sce.callflow.extension.DataConnectorValidator;

/**
 * Validator implementation class.
 * The validateData method is overridden to provide customized field validation. 
 */
public class Validator extends DataConnectorValidator {
    
    /**
     * The validateData method is overridden to provide customized field validation.
     * A field backed by a non-empty constant is not validated as a variable.
     */
    @Override
    public void validateData() {
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
              // Path and Value are validated as variables only when their constant is empty.
              if (FlowItem.FIELDS[i].getConstantId() != null) {
                  String hintConstValue = getFlowObject().getProperty(FlowItem.FIELDS[i].getConstantId());
                  // A null constant property fails this check, so the field is not validated.
                  if ("".equals(hintConstValue)){
                      // The variable is validated when it is set or when the field is required.
                      if ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null && 
                          getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0) || FlowItem.FIELDS[i].isRequired()) {
                          this.validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(),
                                  FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
                          }
                  }
              } else {
                  // JSON String has no constant, so it always follows the set-or-required rule.
                  if ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null && 
                      getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0) || FlowItem.FIELDS[i].isRequired()) {
                      this.validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(),
                              FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
                  }
              }
              
        }
        
    }
}
