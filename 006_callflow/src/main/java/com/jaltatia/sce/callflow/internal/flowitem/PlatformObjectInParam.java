package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Represents a Param item whose parent is a "platform specific" flow item (see {@link PlatformObject}).
 *  
 */
public class PlatformObjectInParam extends FlowItem
{
  //the following properties go with the name property defined in the base class
  //so this translates into:
  // <param name="<name>" constant="<value of PROP_VALUE_CONSTANT>" or expr="<value of PROP_VALUE_EXPRESSION>" 
  //  or varname="<value of PROP_VALUE_VARIABLE_NAME>" field="<value of PROP_VALUE_VARIABLE_FIELD_NAME>"
  
  public static final String PROP_VALUE_CONSTANT = "param.value.constant";
  public static final String PROP_VALUE_EXPRESSION = "param.value.expr";
  public static final String PROP_VALUE_VARIABLE_NAME = "param.value.varname";
  public static final String PROP_VALUE_VARIABLE_FIELD_NAME = "param.value.var.fieldname";

  /**
   * Specialized implementation to return the reference to the variable in the Input variable property 
   * 
   * @return resource reference
   */
  public ResourceReference getResourceReference()
  {
    // Only the varname property counts as a resource reference; the constant and expression forms
    // reference nothing.
    return getVariableReference(PROP_VALUE_VARIABLE_NAME);
  }
  
  /**
   * Update references to any resources referenced by the item
   * 
   * @param pasteOperation - the paste operation
   */
  public void updatePostPasteReferences(PasteOperation pasteOperation)
  {
    // After a paste, only the varname property is updated; the field name property is not touched.
    updatePostPasteVariableReference(pasteOperation, PROP_VALUE_VARIABLE_NAME);
  }
}
