package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Defines the WebInputField flow item in the Call Flow, which is involved in the
 * processing of user input in a web based use case.  This input field 
 * operates on a variable of type com.jaltatia.sce.web.inputfield
 *
 */
public class WebInputField extends FlowItem implements IImplicitVariable, IField {
	

	/**
	 * Defines the variable type that this flowitem creates 
	 */
	public static final String VAR_TYPE_WEB_INPUTFIELD = "com.jaltatia.sce.web.inputfield";
   
	
	/**
	 * @see IImplicitVariable#getImplicitVariableReference()
	 */
	public ResourceReference getImplicitVariableReference() {
        // The implicit variable is named by this item's "Name" property.
        return getVariableReference("Name");
	}

	/**
	 * Returns the type of variable this specialized flowitem implements
	 * @see IImplicitVariable#getVariableType()
	 */
	public String getVariableType() {
		return VAR_TYPE_WEB_INPUTFIELD;
	}

	/**
	 * Returns the field names of this variable; this flow item defines none.
	 * @see com.jaltatia.sce.callflow.internal.flowitem.IField#getFields()
	 */
	public String[] getFields() {
		// Returns null rather than an empty array, so callers have to check for null before
		// iterating.
		return null;
	}

	/**
	 * Provides a bridge for getting the variable name here.
	 * @see IField#getVariableName()
	 */
	public String getVariableName() {
		// The variable name is this flow item's own name.
		return getName();
	}

	/**
	 * Returns the textual type of the input field.
	 */
	public String getType() {
		return (getProperty("type"));
	}
	
	/**
	 * Returns the label that will appear in the input field
	 * @return the label associated with the input field 
	 */
	public String getLabel() {
		return (getProperty("label"));
	}
	
	/**
	 * Returns the textset name associated with the websettext
	 * given in the form: "textset.name:textset.text". 
	 * 
	 * @param textsetProperty the textset property value
	 * @return the textset name, or an empty string if there is no ':'
	 */
	protected String getTextsetFromLabel(String textsetProperty) {
		// Format is name:text
		int ndx = textsetProperty.indexOf(':');
		// Only the first ':' is used, so "a:b:c" gives "a". A null argument throws
		// NullPointerException, and a leading ':' gives an empty name.
		if (ndx > -1) {
			return textsetProperty.substring(0, ndx);
		}
		return "";
	}
}
