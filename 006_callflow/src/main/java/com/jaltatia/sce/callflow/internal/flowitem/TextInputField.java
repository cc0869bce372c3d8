package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.ResourceReference;

/**
 * Textinput variable type from the palette
 * Specialization of Inputfield
 * Basically the same as WebInputField but specialized to
 * allow it to have a label textset setting
 */
public class TextInputField extends WebInputField {
	/**
	 * Property ID of the label textset for the input field.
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
        return getProperty(PROP_LABEL_TEXTSET_TEXT);
    }
    
	/**
	 * @see FlowItem#getResourceReference()
	 */
	@Override
	public ResourceReference getResourceReference() {
		// Only the part before the first ':' names the textset; an empty name means no textset is
		// referenced, and the superclass reference is returned.
		String nameConst = getTextsetFromLabel(getProperty(PROP_LABEL_TEXTSET_TEXT));
		if (nameConst.length() != 0) {
			return new ResourceReference(nameConst, "com.jaltatia.sce.textsets");
		} else {
			return super.getResourceReference();
		}
	}
}
