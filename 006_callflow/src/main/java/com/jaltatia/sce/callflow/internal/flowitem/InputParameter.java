/*
 * Declares an input-parameter flow item that is also an implicit variable. Its own "Name" property
 * serves as the variable's name, while a separate property points at a source variable. Both of
 * these names are updated after a paste, and the field list is stored as one comma-separated
 * property.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 
 * Input parameter flow object
 *
 */
public class InputParameter extends FlowItem implements IImplicitVariable {

    /**
     * Property: description
     */
    public static final String PROP_DESCRIPTION = "Description";
	
    /**
     * Property: default value
     */
    public static final String PROP_DEFAULT_VALUE = "Default value";
    
    /**
     * Key of the variable this parameter takes its value from; this is what getResourceReference
     * reports.
     */
    public static final String PROP_VARIABLE_ID = "InputVariableID";
    
    public static final String PROP_VARIABLE_FIELD_ID = "InputVariableFieldID";
    
	/**
	 * Holds the field names as one comma-separated string, which getFields splits.
	 */
	public static final String PROP_VARIABLE_FIELDS_ID = "InputVariableFieldsID";

	/**
	 * Both the parameter's own name and its source-variable reference are passed to the update, so
	 * neither is left pointing at a name from before the paste.
	 */
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		updatePostPasteVariableReference(pasteOperation, "Name");
		updatePostPasteVariableReference(pasteOperation, PROP_VARIABLE_ID);
	}

	public ResourceReference getResourceReference() {
		return getVariableReference(PROP_VARIABLE_ID);
	}

	/**
	 * The implicit variable is identified by this item's "Name" property, not by the source
	 * variable.
	 */
	public ResourceReference getImplicitVariableReference() {
		return getVariableReference("Name");
	}

	public String getVariableType() {
		return "com.jaltatia.sce.callflow.ui.inputParam";
	}

	/**
	 * StringTokenizer skips empty tokens, so "a,,b" yields {"a","b"}. Spaces are kept, so "a, b"
	 * yields {"a"," b"}.
	 */
	public String[] getFields() {
		String fieldsStr = getProperty(PROP_VARIABLE_FIELDS_ID);
		if (fieldsStr.length() > 0 ) {
			StringTokenizer st = new StringTokenizer(fieldsStr, ",");
			ArrayList<String> fList = new ArrayList<String>();
			
			while(st.hasMoreTokens()) {
				String field = st.nextToken();
				fList.add(field);
			}
			return fList.toArray(new String[0]);
		}
		// An empty property gives null rather than an empty array, so callers must handle null.
		return null;		
	}
	
	public String getVariableName() {
		return getName();
	}

}
