package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IEventHandler;

/**
 * Represent a container for nomatch tag. 
 * Nomatch is one of the event handler.  
 * This tag accepts a prompt and transition plus throw, returnevent and exit 
 */
public class NoMatch extends FlowItem implements IEventHandler
{  
  /**
   * The order matters: acceptChild reads the counts by index, and index 0 (Prompt) is the type
   * forced to come first.
   */
  @SuppressWarnings("unchecked")
  private static final Class[] SUPPORTED_CHILD =
    new Class[] { Prompt.class, GoTo.class, Throw.class, ReturnEvent.class, Exit.class };
  
  @Override
  protected Class[] getSupportedChildTypes()
  {
    return SUPPORTED_CHILD;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean acceptChild(Class childClass)
  {
    if (super.acceptChild(childClass))
    {
      // count[i] is the number of children of SUPPORTED_CHILD[i]; the indexes 1 to 4 below depend
      // on the array order.
      int[] count = childCountByType(SUPPORTED_CHILD, false);
      
      // Any number of prompts is allowed.
      if (childClass.equals(Prompt.class))
        return true;
  
      // Check for filled GoTo, Throw, ReturnEvent, Exit
      if (count[1] == 0 && count[2] == 0 && count[3] == 0 && count[4] == 0)
        return true;
    }
   
    return false;
  }
  
  @Override
  public Class getChildForcedFirst()
  {
    return SUPPORTED_CHILD[0];
  }  
  
}
