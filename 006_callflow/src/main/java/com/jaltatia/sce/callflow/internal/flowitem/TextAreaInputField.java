package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.ResourceReference;

/**
 * Multi-line text input field with a label textset setting.
 */
public class TextAreaInputField extends WebInputField {

	public static final String PROP_ROWS = "rows";
	
	public static final String PROP_COLS = "cols";
	
	  /**
	   * Property ID of the label textset for the input field.
	   */
	public static final String PROP_LABEL_TEXTSET_TEXT = "textsettext";
	  
	  
	/**
	 * Returns the label from the websettext label - ie: what we show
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
		// For "lbl:Enter notes" the textset name "lbl" is used; text with no ':' falls back to the
		// variable reference from the superclass.
		String nameConst = getTextsetFromLabel(getProperty(PROP_LABEL_TEXTSET_TEXT));
		if (nameConst.length() != 0) {
			return new ResourceReference(nameConst, "com.jaltatia.sce.textsets");
		} else {
			return super.getResourceReference();
		}
	}
		
	/**
	 * Returns the number of rows as an int if parseable, otherwise 0
	 * @return the number of rows
	 */
	public int getNumRows(){
		// Missing, empty or non-numeric values such as "abc" give 0, so callers need to treat 0 as
		// unset.
		String rows = getProperty(PROP_ROWS);
		int numRows = 0;
		try{
			numRows = Integer.parseInt(rows);
		} catch(Exception e){
			// ignore bogue rows
		}
		return numRows;
	}
	
	/**
	 * Returns the number of cols as an int if parseable, otherwise 0
	 * @return the number of cols
	 */
	public int getNumCols(){
		// Uses the same rule as getNumRows: anything Integer.parseInt rejects gives 0.
		String cols = getProperty(PROP_COLS);
		int numCols = 0;
		try{
			numCols = Integer.parseInt(cols);
		} catch(Exception e){
			// ignore bogue cols
		}
		return numCols;
	}
}
