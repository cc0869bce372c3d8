/*
 * Describes a module input parameter whose InputVariableId property is both reported as its
 * resource reference and rewritten after a paste.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Represents the flow item that corresponds to a module's input parameter.
 */
public class ModuleInParameter extends FlowItem
{
  public static final String PROP_INPUT_VARIABLE_ID = "InputVariableId";
  public static final String PROP_INPUT_VARIABLE_FIELD_ID = "InputVariableFieldId";
  public static final String PROP_INPUT_CONSTANT = "InputConstant"; 
  
  public ResourceReference getResourceReference()
  {
    return getVariableReference(PROP_INPUT_VARIABLE_ID);
  }
  
  /**
   * Rewrites the same property key that getResourceReference reads, so the two stay in step.
   */
  public void updatePostPasteReferences(PasteOperation pasteOperation)
  {
    updatePostPasteVariableReference(pasteOperation, PROP_INPUT_VARIABLE_ID);
  }
}
