/*
 * Declares a grammar flow item that points either at a named grammar resource or at a variable
 * that holds a generated grammar. When resolving its reference or handling a paste, a non-empty
 * "Name" property always wins over the variable ID. The variable is consulted only when the name
 * is empty.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * 
 * Grammar object
 * 
 */
public class Grammar extends FlowItem {

    /**
     * Property: grammar weight 
     */
    public static final String PROP_GRAMMAR_WEIGHT = "gram.weight";
	
    /**
     * Variable name, for dynamically generated grammars
     */
	public static final String PROP_VARIABLE_ID = "VariableId";

    /**
     * Variable field name, for dynamically generated grammars
     */
	public static final String PROP_VARIABLE_FIELD_ID = "VariableFieldId";
	
    /**
     * Language property 
     */
    public static final String PROP_LANGUAGE = "language";
    
    /**
     * Get resource references
     */
    public ResourceReference getResourceReference()
    {
    	// Mapping type attached to references built from a literal grammar name.
    	String mapping_type = "com.jaltatia.sce.grammars";
		String grammName = getProperty("Name");
		String variable_ref = getProperty(PROP_VARIABLE_ID);
		
		// A literal name is checked first; when both properties are set, the variable ID is
		// ignored.
		if (grammName.length() != 0)
		{
			return new ResourceReference(grammName, mapping_type);
		}
		
		if (variable_ref.length() != 0)
		{
			return getVariableReference(PROP_VARIABLE_ID);
		}
		
    	// Neither property is set, so the inherited reference is returned.
    	return super.getResourceReference();
    }

    /**
     * Process post-paste actions, update grammar or variable names if needed
     */
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {   
		// A null paste operation makes this method do nothing.
		if (pasteOperation != null)
		{
			// The reference is read before "Name" is overwritten, so the paste operation is asked
			// for the new name of the original grammar resource.
			ResourceReference ref = getResourceReference();
			String nameConst = getProperty("Name");
			String nameVar = getProperty(PROP_VARIABLE_ID);
			
			if (nameConst.length() != 0)
			{
				String newName = pasteOperation.getResourceName(ref);
				setProperty("Name", newName);
			}
			else if (nameVar.length() !=0)
			{
				// Reached only when the name is empty, which mirrors the precedence used in
				// getResourceReference.
				updatePostPasteVariableReference(pasteOperation, PROP_VARIABLE_ID);    	 
			}
		}   	
    }    
}
