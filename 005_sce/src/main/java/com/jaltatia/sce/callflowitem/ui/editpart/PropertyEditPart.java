/*
 * Supplies the property sheet for an item-properties node in a flow item tree.
 * addPropertyDescriptors builds text and combo descriptors in four categories: General,
 * Transitional Audio, Speech and DTMF. getItemPropertyValue and setItemPropertyValue translate
 * between those descriptor ids and string entries on the Property model. Text values are read back
 * as stored strings, but several are normalized on write by appending a seconds suffix or a
 * decimal point. Combo values travel as Integer indices and are turned into stored strings. The
 * audio prompt label provider is created while descriptors are built, so descriptors must be added
 * before the fetchaudio value is read or written.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.Property;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class PropertyEditPart extends FlowItemTreeEditPart {
	/**
	 * Index order matters: combo index 0 is "false" and 1 is "true", which is why the getter
	 * returns 1 for a true "private" setting and the setter treats 1 as true.
	 */
	private static final String[] PRIVACY_VALUES = new String[] {"false", "true"};
	
	/**
	 * Created in addFetchAudioProperties and then reused by the getter and setter to convert the
	 * fetchaudio value between its stored string and its combo index; it stays null until
	 * descriptors have been added.
	 */
	private ComboBoxPropertySourceLabelProvider audioPromptlabelProvider;

	public PropertyEditPart(Object model) {
		super(model);
	}

	/**
	 * Categories are added in this order. The fetch-audio step must run before any fetchaudio
	 * value is read or written, because it creates the label provider those paths use.
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> props) {
		addGeneralProperties(props);
      
		addFetchAudioProperties(props);

		addSpeechProperties(props);
      
		addDTMFProperties(props);
   }
   
	private void addGeneralProperties(List<IPropertyDescriptor> props) {
		String category = "General";
		String propDisplay = "Fetch timeout";
		
		PropertyDescriptor pd = new TextPropertyDescriptor("fetchtimeout", propDisplay);
		pd.setCategory(category);
		// The Eclipse property sheet hides always-incompatible descriptors when more than one
		// element is selected; every descriptor in this class sets it.
		pd.setAlwaysIncompatible(true);
		pd.setDescription("The interval to wait in seconds (s)" +
								" or milliseconds (ms) for the content to be returned" +
								" before throwing an \"error.badfetch\" event.");
		props.add(pd);
		
		propDisplay = "Grammar max. age";
		pd = new TextPropertyDescriptor("grammarmaxage", propDisplay);
		pd.setCategory(category);
		pd.setAlwaysIncompatible(true);
		pd.setDescription("Tells the platform the maximum acceptable age, " +
							"in seconds, of cached grammars. The default is platform-specific.");
		props.add(pd);
      
		propDisplay = "Grammar max. stale";
		pd = new TextPropertyDescriptor("grammarmaxstale", propDisplay);
		pd.setCategory(category);
		pd.setAlwaysIncompatible(true);
		pd.setDescription("Tells the platform the maximum acceptable staleness, " +
							"in seconds, of expired cached grammars. The default is platform-specific.");
		props.add(pd);
		
		propDisplay = "Private";
		// Values offered are PRIVACY_VALUES, so the sheet sends back index 0 for false and 1 for
		// true.
		pd = new ComboBoxPropertyDescriptor ("private", propDisplay, PRIVACY_VALUES);
		pd.setLabelProvider(new ComboBoxPropertySourceLabelProvider(PRIVACY_VALUES));
		pd.setCategory(category);
		pd.setAlwaysIncompatible(true);
		pd.setDescription("Voice Portal Only.  Enables the privacy setting on the Voice Portal " +
							"which masks caller input in logs and traces.  Intended for sensitive information.");
		props.add(pd);
	}
	
	private void addFetchAudioProperties(List<IPropertyDescriptor> props) {
		String category = "Transitional Audio";
		// The field is replaced each time descriptors are built, so it reflects the prompt list
		// returned by getAudioPrompts at that moment.
		audioPromptlabelProvider = new ComboBoxPropertySourceLabelProvider(null, getAudioPrompts());
		String propDisplay = "Audio Prompt";
		
		// Choices are taken from the same label provider that the getter and setter use for
		// conversion.
		PropertyDescriptor pd = new ComboBoxPropertyDescriptor("fetchaudio", 
				propDisplay, audioPromptlabelProvider.getValues());
		pd.setCategory(category);
		// A second label provider, keyed by "fetchaudio", renders the cell text; the field
		// instance is kept separately for value conversion.
		pd.setLabelProvider(new ComboBoxPropertySourceLabelProvider("fetchaudio", 
																	audioPromptlabelProvider.getValues()));
		pd.setAlwaysIncompatible(true);
		pd.setDescription("The audio prompt to play when transitioning between forms");
		props.add(pd);
		
		propDisplay = "Delay seconds";
		pd = new TextPropertyDescriptor("fetchaudiodelay", propDisplay);
		pd.setCategory(category);
		pd.setAlwaysIncompatible(true);
		pd.setDescription("Wait 'delay' in seconds(s) or milliseconds(ms) until " +
							"starting to play the transitional audio prompt, " +
							"when transitioning to another form");
		props.add(pd);
      
		propDisplay = "Minimum play seconds";
		pd = new TextPropertyDescriptor("fetchaudiominimum", propDisplay);
		pd.setCategory(category);
		pd.setAlwaysIncompatible(true);
		pd.setDescription("Play at least 'minimum' in seconds(s) or milliseconds(ms) " +
							"of the transitional audio prompt once the audio prompt starts playing");
		props.add(pd);
	}
   	
   private void addDTMFProperties(List<IPropertyDescriptor> props) {
	   String category = "DTMF";
	   String propDisplay = "Interdigit timeout";
			
	   PropertyDescriptor pd = new TextPropertyDescriptor("interdigittimeout", propDisplay);
	   pd.setCategory(category);
	   pd.setAlwaysIncompatible(true);
	   pd.setDescription("The inter-digit timeout value in seconds(s) or milliseconds(ms) " +
		   		"to use when recognizing DTMF input.  The default is platform-specific");
	   props.add(pd);
      
	   propDisplay = "Terminating timeout";
	   pd = new TextPropertyDescriptor("termtimeout", propDisplay);
	   pd.setCategory(category);
	   pd.setAlwaysIncompatible(true);
	   pd.setDescription("The terminating timeout in seconds(s) or milliseconds(ms) " +
		   		"to use when recognizing DTMF input.  The default is 0s");
	   props.add(pd);
      
	   propDisplay = "Terminating character";
	   pd = new TextPropertyDescriptor("termchar", propDisplay);
	   pd.setCategory(category);
	   pd.setAlwaysIncompatible(true);
	   pd.setDescription("The terminating DTMF character for DTMF input recognition.  The default is '#'");
	   props.add(pd);
   }
   
   private void addSpeechProperties(List<IPropertyDescriptor> props) {
	   String category = "Speech";
	   String propDisplay = "Confidence Level";
			
	   // Confidence, sensitivity and speed-vs-accuracy are entered as text. On write the setter
	   // appends ".0" when no decimal point is present, so "1" is stored as "1.0".
	   PropertyDescriptor pd = new TextPropertyDescriptor("confidencelevel", propDisplay);
	   pd.setCategory(category);
	   pd.setAlwaysIncompatible(true);
	   pd.setDescription("The confidence level used to accept recognition. " +
		   		"1.0 means highly confident. 0.0 is the least confident");
	   props.add(pd);
      
	   propDisplay = "Sensitivity";
	   pd = new TextPropertyDescriptor("sensitivity", propDisplay);
	   pd.setCategory(category);
	   pd.setAlwaysIncompatible(true);
	   pd.setDescription("The sensitivity to noise.  " +
		   		"1.0 means highly sensitive. 0.0 is least sensitive");
	   props.add(pd);
	   
	   propDisplay = "Speed vs. Accuracy";
	   pd = new TextPropertyDescriptor("speedvsaccuracy", propDisplay);
	   pd.setCategory(category);
	   pd.setAlwaysIncompatible(true);
	   pd.setDescription("The balance between recognizer speed vs. accuracy. " +
		   		"1.0 means most accurate.  0.0 means fastest recognition");
	   props.add(pd);
      
	   propDisplay = "Timeout Complete";
	   pd = new TextPropertyDescriptor("completetimeout", propDisplay);
	   pd.setCategory(category);
	   pd.setAlwaysIncompatible(true);
	   pd.setDescription("The length of silence in seconds(s) or milliseconds(ms) required " +
		   		"following user speech before the speech recognizer finalizes a result");
	   props.add(pd);
      
	   propDisplay = "Timeout Incomplete";
	   pd = new TextPropertyDescriptor("incompletetimeout", propDisplay);
	   pd.setCategory(category);
	   pd.setAlwaysIncompatible(true);
	   pd.setDescription("The length of silence in seconds(s) or milliseconds(ms) " +
	   		"following user speech that is an incomplete match of all active " +
	   		"grammars before a NoMatch event is triggered");
	   props.add(pd);
      
	   propDisplay = "Maximum Speech";
	   pd = new TextPropertyDescriptor("maxspeechtimeout", propDisplay);
	   pd.setCategory(category);
	   pd.setAlwaysIncompatible(true);
	   pd.setDescription("The maximum duration of user speech in seconds(s) or milliseconds(ms) " +
		   		"allowed before an event is thrown");
	   props.add(pd);
   }
   
   /**
    * Reads each id straight from the Property model as a string, with two exceptions. fetchaudio
    * becomes the combo index via the label provider. private becomes Integer 1 when the stored
    * boolean is true and 0 otherwise, with false as the default. Unknown ids return null.
    */
   protected Object getItemPropertyValue(String propId) {
      Property prop = (Property)getModel();
      if (propId.equals("confidencelevel")){
          return prop.getProperty("confidencelevel");
      } else if (propId.equals("sensitivity")){
          return prop.getProperty("sensitivity");
      } else if (propId.equals("speedvsaccuracy")){
          return prop.getProperty("speedvsaccuracy");
      } else if (propId.equals("completetimeout")) {
          return prop.getProperty("completetimeout");
      } else if (propId.equals("incompletetimeout")){
          return prop.getProperty("incompletetimeout");
      } else if (propId.equals("maxspeechtimeout")){
          return prop.getProperty("maxspeechtimeout");
      } else if (propId.equals("interdigittimeout")){
          return prop.getProperty("interdigittimeout");
      } else if (propId.equals("termtimeout")){
          return prop.getProperty("termtimeout");
      } else if (propId.equals("termchar")){
          return prop.getProperty("termchar");
      } else if (propId.equals("fetchaudio")) {
    	  // Depends on audioPromptlabelProvider having been created by addFetchAudioProperties.
    	  return audioPromptlabelProvider.propStringToInteger(prop.getProperty("fetchaudio"));
      } else if (propId.equals("fetchaudiodelay")){
    	  return prop.getProperty("fetchaudiodelay");
      } else if (propId.equals("fetchaudiominimum")){
          return prop.getProperty("fetchaudiominimum");
      } else if (propId.equals("fetchtimeout")){
          return prop.getProperty("fetchtimeout");
      } else if (propId.equals("grammarmaxage")){
          return prop.getProperty("grammarmaxage");
      } else if (propId.equals("grammarmaxstale")){
    	  return prop.getProperty("grammarmaxstale");
      } else if (propId.equals("private")){
		  return new Integer(prop.getBooleanProperty(propId, false) ? 1 : 0);
      }

      return null;
   }

   /**
    * Writes edited values back to the model. Text values are cast to String and must not be null,
    * since the suffix helpers call length on them. Timeout and fetch-audio timing values get a
    * seconds suffix, while grammar age, grammar stale and termchar are stored as typed. Combo
    * values arrive as Integer indices.
    */
   protected void setItemPropertyValue(String propId, Object value) {
      Property prop = (Property)getModel();
      
      if (propId.equals("confidencelevel")) {
          prop.setProperty("confidencelevel", appendFloatSuffix((String)value));
      } else if (propId.equals("sensitivity")) {
          prop.setProperty("sensitivity", appendFloatSuffix((String)value));
      } else if (propId.equals("speedvsaccuracy")){
          prop.setProperty("speedvsaccuracy", appendFloatSuffix((String)value));
      } else if (propId.equals("completetimeout")){
          prop.setProperty("completetimeout", appendTimeSuffix((String)value));
      } else if (propId.equals("incompletetimeout")){
          prop.setProperty("incompletetimeout", appendTimeSuffix((String)value));
      } else if (propId.equals("maxspeechtimeout")){
          prop.setProperty("maxspeechtimeout",    appendTimeSuffix((String)value));
      } else if (propId.equals("interdigittimeout")){
          prop.setProperty("interdigittimeout",    appendTimeSuffix((String)value));
      } else if (propId.equals("termtimeout")){
          prop.setProperty("termtimeout",    appendTimeSuffix((String)value));
      } else if (propId.equals("termchar")){
          prop.setProperty("termchar",    (String)value);
      } else if (propId.equals("fetchaudio")){
          prop.setProperty("fetchaudio", audioPromptlabelProvider.propIntToString(((Integer)value)));
      } else if (propId.equals("fetchaudiodelay")){
          prop.setProperty("fetchaudiodelay",  appendTimeSuffix((String)value));
      } else if (propId.equals("fetchaudiominimum")){
          prop.setProperty("fetchaudiominimum",  appendTimeSuffix((String)value));
      } else if (propId.equals("fetchtimeout")){
          prop.setProperty("fetchtimeout",    appendTimeSuffix((String)value));
      } else if (propId.equals("grammarmaxage")){
          // Unlike the other durations, grammar max age and max stale receive no time suffix.
          prop.setProperty("grammarmaxage", (String)value);
      } else if (propId.equals("grammarmaxstale")){
          prop.setProperty("grammarmaxstale", (String)value);
      } else if (propId.equals("private")){
		  // Index 1 maps to "true" and any other index to "false"; for example, index 0 stores the
		  // string "false".
		  boolean bound = (((Integer)value).intValue() == 1);
		  prop.setProperty("private", String.valueOf(bound));
      }

   }
   
	/**
	 * Float's must have a decimal, 0 is not a valid float value
	 */
	private String appendFloatSuffix(String val) {
		// A blank value is kept blank, and any non-blank value without a '.' gets ".0". So "0"
		// becomes "0.0", while "0.75" is unchanged.
		if ((val.length() != 0) && val.indexOf('.')== -1)
			return val + ".0";
		
		return val;
	}
   
   /**
    * Adds the time suffix to values that aren't blank and don't already have the suffix
    */
   private String appendTimeSuffix(String time) {
       // Examples: "5" becomes "5s", "500ms" and "2s" stay as they are, and "" stays blank so the
       // property can be cleared.
       if ((time.length() != 0) && !time.endsWith("s") && !time.endsWith("ms")) {
           time += "s";
       }
	   return time;
   }
   
   protected String getImagePath() {
      return "property.gif";
   }
   
   /**
    * The node label is fixed and does not depend on model contents.
    */
   public String getText() {
      return "Item Properties";   
   }
}
