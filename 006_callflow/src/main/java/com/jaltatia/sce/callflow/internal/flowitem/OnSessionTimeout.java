package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IEventHandler;

/**
 * Represents a container for the "on session timeout" tag.
 * The "on session timeout" is similar to the OnDisconnect tag.
 * When a session timeout occurs a "onsessiontimeout" event is
 * generated.   A user can provide a global event handler that
 * can react to the event.
 *  
 */
public class OnSessionTimeout extends LinkableFlowItem implements IEventHandler
{
  public static final String PROP_SUBMIT = "Submit";
  
  public boolean getIsSubmit()
  {
    // Boolean.valueOf is true only for "true", ignoring case, so an unset or malformed value reads
    // as false.
    return Boolean.valueOf(getProperty(PROP_SUBMIT)).booleanValue();
  }
  
  public void setIsSubmit(boolean submit)
  {
    // Written as "true" or "false" so that getIsSubmit reads the same value back.
    setProperty(PROP_SUBMIT, String.valueOf(submit));
  }
  
}
