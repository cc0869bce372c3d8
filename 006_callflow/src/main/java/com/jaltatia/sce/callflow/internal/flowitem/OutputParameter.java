package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Represent a container for output tag.
 * 
 */
public class OutputParameter extends FlowItem implements IImplicitVariable
{
  public static final String PROP_DESCRIPTION = "Description";
  public static final String PROP_VARIABLE_ID = "OutputVariableID";
  public static final String PROP_VARIABLE_FIELD_ID = "OutputVariableFieldID";
  public static final String PROP_EXPRESSSION = "expr";
  
  /**
   * Specialized implementation to return the reference to the variable in the output variable property 
   * 
   * @return resource reference
   */
  public ResourceReference getResourceReference()
  {
    // this item refers to a variable via PROP_VARIABLE_ID property
    return getVariableReference(PROP_VARIABLE_ID);
  }
  public void updatePostPasteReferences(PasteOperation pasteOperation)
  {
    // After a paste, only the OutputVariableID property is rewritten; the field ID and the
    // expression are left as they were.
    updatePostPasteVariableReference(pasteOperation, PROP_VARIABLE_ID);
  }
  
  /**
   * Retrieves Implicit variable reference
   * 
   * @return a object that represents an implicit variable
   */
  public ResourceReference getImplicitVariableReference()
  {
    // The implicit variable is this item itself, identified by its own Name property.
    return getVariableReference("Name");
  }

  /**
   * Retrieves the variable type
   * 
   * @return the type of variable - output
   */
  public String getVariableType()
  {
    // A fixed type ID that marks this item as an output-parameter variable.
    return "com.jaltatia.sce.callflow.ui.outputParam";
  }

  /**
   * Retrieves the list of field names that are part of the variable
   * 
   * @return the list of field names
   */
  public String[] getFields()
  {
    // output cannot have fields
    return null;
  }

  /**
   * Retrieves the variable name
   * 
   * @return the name of a variable
   */
  public String getVariableName()
  {
    return getName();
  }
}
