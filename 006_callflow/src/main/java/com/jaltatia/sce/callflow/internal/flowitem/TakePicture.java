package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.ResourceReference;

/**
 * Takepicture variable type from the palette
 * Basically the same as WebInputField but specialized to
 * allow it to have a label textset setting
 */
public class TakePicture extends WebInputField {
	
	/**
	 * Property ID of the type of the takepicture
	 */
	public static final String PROP_TYPE = "type";
	/**
	 * Property ID of a type: voice
	 */
	public static final String TYPE_VOICE = "type_voice";
	
	/**
	 * Property ID of a type: camera
	 */
	public static final String TYPE_CAMERA = "type_camera";
	
	/**
	 * Property ID of a type: video
	 */
	public static final String TYPE_VIDEO = "type_video";
	
	/**
	 * Property ID of the label textset for the takepicture
	 */
	public static final String PROP_LABEL_TEXTSET = "textset";
	
	/**
	 * Property ID of the text in the textset - what we actually show.
	 */
	public static final String PROP_LABEL_TEXTSET_TEXT = "textsettext";
		
	/**
	 * Returns the label from the textset
	 * @see WebInputField#getLabel()
	 */
    public String getLabel() {
        // Returns the textset text property in place of the plain "label" property used by
        // WebInputField.
        return getProperty(PROP_LABEL_TEXTSET_TEXT);
    }
    
	/**
	 * @see FlowItem#getResourceReference()
	 */
	@Override
	public ResourceReference getResourceReference() {
		// The stored label text has the form "name:text", so "greet:Hello" yields the textset name
		// "greet". Without a ':' the name is empty and the reference from WebInputField is used
		// instead.
		String nameConst = getTextsetFromLabel(getProperty(PROP_LABEL_TEXTSET_TEXT));
		if (nameConst.length() != 0) {
			return new ResourceReference(nameConst, "com.jaltatia.sce.textsets");
		} else {
			return super.getResourceReference();
		}
	}
}
