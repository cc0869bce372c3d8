package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IImplicitVariableField;

/**
 * Represents the flow item that corresponds to a module output param.
 * 
 */
public class ModuleOutParameter extends FlowItem implements IImplicitVariableField 
{

  /**
   * Retrieves the field name
   * 
   * @return the name of the field
   */
  public String getFieldName()
  {
    // The output field is named after this item's own Name.
    return getName();
  }

  /**
   * Retrieves implicit variable which the field is associated with
   * 
   * @return the implicit variable
   */
  public IImplicitVariable getVariable()
  {
    // The owning implicit variable is the flow node of the root item. The cast assumes the root
    // belongs to a module instance; any other root makes it throw.
    return (com.jaltatia.sce.callflow.internal.appflow.Module)getRoot().getFlowNode(); //IAppFlowNode Interface is to expose application flow structure
  }
}
