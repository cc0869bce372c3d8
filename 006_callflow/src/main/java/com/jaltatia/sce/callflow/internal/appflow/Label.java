/*
 * Label node that is left out of navigation, shows its Name property as its text, and stores its
 * colors as node properties.
 */
package com.jaltatia.sce.callflow.internal.appflow;

/**
 * Models the Label object.
 */
public class Label extends FlowNode {

    @Override
    public boolean isNavigable() {
        return false;
    }

	private final String PROP_BKGND_COLOR = "BackgroundColor";
	private final String PROP_TEXT_COLOR = "TextColor";
	private final String LABEL_DEFAULT_TEXT = "Label";
	
	public String getLabelContents() {		
		String tmp = this.getProperty("Name");
		// An empty Name is shown as the default text "Label".
		return ((tmp.length() != 0) ? tmp : LABEL_DEFAULT_TEXT);
	}
	
    public void setLabelContents(String s) {
		String tmp = this.getProperty("Name");
		String label =  ((tmp.length() != 0) ? tmp : LABEL_DEFAULT_TEXT);

		// The check compares against the displayed text, so when Name is empty, setting "Label"
		// leaves Name empty instead of storing the value.
		if (label.equals(s))
			return;

		this.setProperty("Name", s);
    }
    
    public void setBackgroundColor(String rgbString) {
    	this.setProperty(PROP_BKGND_COLOR, rgbString);
    }

    public String getBackgroundColor() {
    	return this.getProperty(PROP_BKGND_COLOR);
    }

    public void setTextColor(String rgbString) {
    	this.setProperty(PROP_TEXT_COLOR, rgbString);
    }        

    public String getTextColor() {
    	return this.getProperty(PROP_TEXT_COLOR);
    }    
}
