package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IEventHandler;

/**
 * Represent a container for "on disconnect" tag. 
 * Uses a LinkableFlowItem, so an "on disconnect" in a regular vxml item can have at most one next transition.
 * 
 */
public class OnDisconnect extends LinkableFlowItem implements IEventHandler
{
 public static final String PROP_SUBMIT = "Submit";
  
  public boolean getIsSubmit()
  {
    // Boolean.valueOf is true only for "true", ignoring case, so a missing or any other value
    // reads as false.
    return Boolean.valueOf(getProperty(PROP_SUBMIT)).booleanValue();
  }
  
  public void setIsSubmit(boolean submit)
  {
    // Stored as "true" or "false", which getIsSubmit reads back the same way.
    setProperty(PROP_SUBMIT, String.valueOf(submit));
  }
  
  
}
