package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Defines the WebChoice flow item.
 */
public class WebChoice extends LinkableFlowItem {

	public static final String CHOICE_TYPE = "choice_type";
	
    /**
     * Property ID of web input variable name.
     */
    public static final String CHOICES_VARIABLE = "choices_variable";
    
    /**
     * Property ID of variable field name.
     */
    public static final String CHOICES_VARFIELD = "choices_varfield";
	
    /**
     * Property ID of the label textset for the input field.
     */
    public static final String CHOICES_TEXTSET = "choices_textset";
    
    /**
     * Property ID of the text in the textset - what we actually show.
     */
    public static final String CHOICES_TEXTSET_TEXT = "choices_textsettext";
	
    public static final String CHOICES_NEXT_FORM = "choice_nextform";
    
    /**
     * Property ID of the description textset for the input field.
     */
    public static final String DESCRIPTION_TEXTSET = "description_textset";
    
    /**
     * Property ID of the text in the textset - what we actually show.
     */
    public static final String DESCRIPTION_TEXTSET_TEXT = "description_textsettext";
    
    public static final String CHOICE_ICON = "choice_icon";
    
    /**
     * The array is empty, so this item never accepts child flow items.
     */
    private static final Class[] ACCEPT_CHILD = new Class[0];
    
    /**
     * Property ID of the accept-choice setting
     */
    public static final String PROP_ACCEPTCHOICE = "AcceptChoice";
    
    /**
     * @see FlowItem#getSupportedChildTypes
     */
    protected Class[] getSupportedChildTypes() {
    	return ACCEPT_CHILD;
    }
	
    /**
     * Gets the reference to the resource the flow item this Web choice refers to.
     * Web Choice does not have any referenced resources.
     * @return null;
     */
    public ResourceReference getResourceReference() {
        // The choice and description textsets are not reported as references, so nothing is
        // remapped on paste.
        return null;
    }

    /**
     * No-op method here.
     */
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
    }
    
    /**
     * Returns a string representing the variableName associated with the containing
     * Menu flow item
     * @return A string representing the variable name, or null if the parent is not a Menu.
     */
    public String getVariableName() {
    	// The variable comes from the enclosing Menu; a choice under any other parent has no
    	// variable name.
    	if (getParent() instanceof Menu)
    		return ((Menu)getParent()).getVariableName();
    	return null;
    }

    /**
     * Returns the choices textset text, with null normalised to an empty string so callers need no
     * null check.
     */
    public String getChoicesTextset() {
        String textsetText = getProperty(CHOICES_TEXTSET_TEXT);
        if (textsetText == null || textsetText.isEmpty())
        	return "";
        return textsetText ;
    }
    
    /**
     * Applies the same null-to-empty rule to the description textset text.
     */
    public String getDescriptionTextset() {
    	String textsetText = getProperty(DESCRIPTION_TEXTSET_TEXT);
    	if (textsetText == null || textsetText.isEmpty())
    		return "";
    	return textsetText ;
    }
}
