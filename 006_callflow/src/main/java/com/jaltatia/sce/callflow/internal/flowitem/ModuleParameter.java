package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Specialized flow item for module parameter flow nodes. 
 * 
 */
public class ModuleParameter extends FlowItem
{
  /**
   * Property read by Module.initializeModuleSettings to find the module descriptor.
   */
  public static final String MODULE_TYPE_ID = "ModuleTypeID";
  public static final String PROP_IS_INPUT = "IsInput";
  public static final String PROP_INPUT_VARIABLE_ID = "InputVariableId";
  public static final String PROP_INPUT_VARIABLE_FIELD_ID = "InputVariableFieldId";
  public static final String PROP_INPUT_CONSTANT = "InputConstant"; 
  
  /**
   * Specialized implementation to return the reference to the variable in the Input variable property 
   * 
   * @return resource reference
   */
  public ResourceReference getResourceReference()
  {
    // Only the variable in InputVariableId is treated as a reference; a constant input yields
    // whatever getVariableReference returns when that property holds no variable.
    return getVariableReference(PROP_INPUT_VARIABLE_ID);
  }
  
  /**
   * Update references to any resources referenced by the item
   * 
   * @param pasteOperation - the paste operation
   */
  public void updatePostPasteReferences(PasteOperation pasteOperation)
  {
    // Keeps the input-variable property consistent with variables renamed during a paste.
    updatePostPasteVariableReference(pasteOperation, PROP_INPUT_VARIABLE_ID);
  }
}
