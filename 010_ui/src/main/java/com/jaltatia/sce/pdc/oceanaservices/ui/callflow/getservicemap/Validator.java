package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getservicemap;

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
              // A field with a constant is validated as a variable only when its constant is
              // empty.
              if (FlowItem.FIELDS[i].getConstantId() != null) {
                  String hintConstValue = getFlowObject().getProperty(FlowItem.FIELDS[i].getConstantId());
                  // A null constant property fails this check and skips validation, unlike an
                  // empty one.
                  if ("".equals(hintConstValue)){
                      // The variable is validated when it is set or when the field is required, so
                      // a required field with no variable reports an error.
                      if ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null && 
                          getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0) || FlowItem.FIELDS[i].isRequired()) {
                          this.validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(),
                                  FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
                          }
                  }
              } else {
                  // Fields without a constant follow the same set-or-required rule.
                  if ((getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()) != null && 
                      getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId()).length() > 0) || FlowItem.FIELDS[i].isRequired()) {
                      this.validateVariableProperties(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId(),
                              FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
                  }
              }
              
        }
        
    }
}
