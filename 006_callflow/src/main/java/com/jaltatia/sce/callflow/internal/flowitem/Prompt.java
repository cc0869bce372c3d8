/*
 * Resolves a prompt's resource from either a constant prompt name or a variable ID, preferring the
 * constant, and rewrites whichever is set after a paste.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Represent a container for prompt tag.
 * 
 */
public class Prompt extends FlowItem
{
  public static final String PROP_VARIABLE_ID = "VariableId";
  public static final String PROP_VARIABLE_FIELD_ID = "VariableFieldId";
  public static final String PROP_LANGUAGE = "language";

  public ResourceReference getResourceReference()
  {
    String nameConst = getProperty("Name");
    String nameVar = getProperty(PROP_VARIABLE_ID);
    
    // A non-empty Name wins even when a variable ID is also set: Name "welcome" plus a VariableId
    // gives a prompts resource named welcome; with both empty the base class decides.
    if(nameConst.length() != 0)
    {
      return new ResourceReference(nameConst, "com.jaltatia.sce.prompts");
    }
    else if(nameVar.length() != 0)
    {
      return getVariableReference(PROP_VARIABLE_ID);
    }
    else
    {
      return super.getResourceReference();
    }
  }
  
  public void updatePostPasteReferences(PasteOperation pasteOperation)
  {
    if (pasteOperation != null)
    {
      // Taken before any property changes, so the paste looks up the new name under the original
      // reference.
      ResourceReference reference = getResourceReference();
      String nameConst = getProperty("Name");
      String nameVar = getProperty(PROP_VARIABLE_ID);
      
      if(nameConst.length() != 0)
      {
        setProperty("Name", pasteOperation.getResourceName(reference));
      }
      else if(nameVar.length() != 0)
      {
        updatePostPasteVariableReference(pasteOperation, PROP_VARIABLE_ID);
      }
    }
  }
  
}
