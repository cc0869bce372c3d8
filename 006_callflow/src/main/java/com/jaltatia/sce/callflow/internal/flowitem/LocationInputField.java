package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.ResourceReference;

/**
 * Location input field object
 */
public class LocationInputField extends WebInputField {
	
	/**
	 * text set property
	 */
    public static final String PROP_LABEL_TEXTSET = "textset";

    /**
	 * text set text property
	 */
    public static final String PROP_LABEL_TEXTSET_TEXT = "textsettext";

	/**
     * Get location input field label
	 */	
	public String getLabel() {		
		return getProperty(PROP_LABEL_TEXTSET_TEXT);
	}

	@Override
	public ResourceReference getResourceReference() {
		// "textsettext" is the same key as PROP_LABEL_TEXTSET_TEXT. An empty textset name falls
		// back to the base reference.
		String textsetTextStr = getProperty("textsettext");
		String nameConst = getTextsetFromLabel(textsetTextStr);
		if (nameConst.length() != 0) {
			return new ResourceReference(nameConst, "com.jaltatia.sce.textsets");
		}
		

		return super.getResourceReference();
	} 	
}
