/*
 * Bookmark node in the application flow that is left out of navigation and keeps its background
 * and text colors as ordinary node properties under fixed keys.
 */
package com.jaltatia.sce.callflow.internal.appflow;

/**
 * Models the Bookmark object.
 */
public class Bookmark extends FlowNode {

    @Override
    public boolean isNavigable() {
        // Overrides the FlowNode default of true.
        return false;
    }

	private final String PROP_BKGND_COLOR = "BackgroundColor";
	private final String PROP_TEXT_COLOR = "TextColor";
	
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
