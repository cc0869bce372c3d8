package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Represent a container for property tag.
 * 
 */
public class Property extends FlowItem
{
  /**
   * Any one of the confidence values.<br>
   *  default = 0.5<br>
   *  range = 0.0-1.0<br>
   */
  public static final String PROP_CONFIDENCE = "confidencelevel";

  /**
   * Any one of the sensitivity values<br>
   * default = 0.5<br>
   * range = 0.0-1.0<br>
   */
  public static final String PROP_SENSITIVITY = "sensitivity";

  /**
   * Any one of the speedAccuracy values<br>
   * default = 0.5<br>
   * range = 0.0-1.0<br>
   */
  public static final String PROP_SPEEDACCURACY = "speedvsaccuracy";

  /**
   * Any one of the timeoutComplete values milliseconds<br>
   * Default 800ms, range ="non-negative integers." <br>
   */
  public static final String PROP_TIMEOUTCOMPLETE = "completetimeout";

  /**
   * Any one of the timeoutIncomplete values milliseconds <br>
   * Default 1000ms, range = non-negative integers.<br>
   */
  public static final String PROP_TIMEOUTINCOMPLETE = "incompletetimeout";

  /**
   * Any one of the timeoutCompleteMaxSpeech values milliseconds <br>
   * default = 5000ms, range = non-negative integers.<br>
   */
  public static final String PROP_TIMEOUTMAXSPEECH = "maxspeechtimeout";

  /**
   * Any one of the interDigitTimeout values milliseconds <br>
   * Default = 5000ms
   */
  public static final String PROP_INTEGERDIGITTIMEOUT = "interdigittimeout";

  /**
   * Any one of the termtimeout values <br>
   * default = 0<br>
   * range , non-negative integers.<br>
   */
  public static final String PROP_TERMTIMEOUT = "termtimeout";

  /**
   * Any one of the terminate character values.
   * default = ()  range is a subset of ASCII, specifically ASCII 32-126
   */
  public static final String PROP_TERMCHAR = "termchar";

  /**
   * Any one of the audio prompt values.
   */
  public static final String PROP_AUDIOPROMPT = "fetchaudio";

  /**
   * Names of the fetch-audio timing and fetch-timeout properties.
   */
  public static final String PROP_AUDIOPROMPTDELAY = "fetchaudiodelay";
  
  public static final String PROP_AUDIOPROMPTMIN = "fetchaudiominimum";
  
  public static final String PROP_FETCHTIMEOUT = "fetchtimeout";

  /**
   * Any one of the maxage values.<br>
   * default = 0secs, range = non-negative integers.<br>
   */
  public static final String PROP_GRAMMARMAXAGE = "grammarmaxage";

  /**
   * Any one of the maxstale values.<br>
   * default = 0secs, range = non-negative integers.<br>
   */
  public static final String PROP_GRAMMARMAXSTALE = "grammarmaxstale";

  /**
   * Name of the private property.
   */
  public static final String PROP_PRIVATE = "private";
  
  public ResourceReference getResourceReference()
  {
    String name = getProperty(PROP_AUDIOPROMPT);
    
    // A non-empty fetchaudio value is treated as a reference to an audio prompt resource; an empty
    // one defers to the base class.
    if(name.length() != 0)
    {
      return new ResourceReference(name, "com.jaltatia.sce.audioprompts");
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
      ResourceReference reference = getResourceReference();
      
      // The base-class reference may be null when no fetchaudio is set; in that case nothing is
      // rewritten.
      if(reference != null)
      {
        setProperty(PROP_AUDIOPROMPT, pasteOperation.getResourceName(reference));
      }
    }
  }  
}
