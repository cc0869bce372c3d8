/*
 * Tree edit part for a web choice input field that renders as radio buttons or as a dropdown. The
 * constructor defaults the type. addPropertyDescriptors builds the sheet entries together with two
 * label providers, one for the source variable and one for its field. The getter and the setter
 * translate between combo indexes and the stored strings. The choices come either from a variable,
 * with an optional field, or from a textset text, and setting one source clears the other. The
 * providers are created only inside addPropertyDescriptors, so the variable and field getters and
 * setters expect the descriptors to have been built first.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.ChoiceInputField;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * ChoiceInputFieldEditPart: draw the editpart of a choice input field
 */
public class ChoiceInputFieldEditPart extends WebInputFieldImplicitVariableEditPart {

    /**
     * Index order matters: the stored type string is looked up here to get the combo index, and
     * the index picked in the sheet selects the string to store.
     */
    private static final String[] TYPES = new String[] { "Radio", "Dropdown" };; 
    /**
     * Recreated on every descriptor pass from the project's variables; it maps the
     * choices_variable name to and from a combo index.
     */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider = null;
    /**
     * Recreated together with the variable provider from the fields of the variable currently
     * stored in choices_variable.
     */
    private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider = null;
  
    /**
     * Constructor for ChoiceInputFieldEditPart
     */
    public ChoiceInputFieldEditPart(Object model) {
        super(model);
        //set the default choice_type
        IFlowItem flowItem = (IFlowItem) model;
        // An empty type becomes "Radio", the first entry, so the sheet and the label start from a
        // concrete value; a type that is already set is kept.
        if (flowItem.getProperty("choice_type").length() == 0) {
        	flowItem.setProperty("choice_type", TYPES[0]);; //$NON-NLS-1$
        }
    }

    /**
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#addPropertyDescriptors(List)
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> propertyDescriptors) {
        IFlowItem model = (IFlowItem) getModel();

        // Both providers are created before any descriptor is added, from the current project
        // variables and from the fields of the variable now stored in choices_variable.
        String[] projectVars = getProjectVariables();
        String[] fields = getVariableFields(model.getProperty("choices_variable"));
        variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", projectVars);
        variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", fields);
        
        // The inherited entries come first, followed by the label textset, the type, the variable
        // source and the textset source, and this fixes their order in the list.
        super.addPropertyDescriptors(propertyDescriptors);
        // additional props
        addTextsetPropertyDescriptors(propertyDescriptors, new PropDescData("label_textset", //$NON-NLS-1$
                "Textset for Label", "The name of the textset used for the label"), //$NON-NLS-2$
                new PropDescData("label_textsettext", "Label ID", //$NON-NLS-1$ //$NON-NLS-2$
                "The name of the text in the textset for the label")); //$NON-NLS-1$
        addEnumPropertyDescriptor(propertyDescriptors, "choice_type", TYPES, //$NON-NLS-1$
                "Type", "Choose between radio button or dropdown type"); //$NON-NLS-1$
        
        //add the variablefield
        PropertyDescriptor pd = new ComboBoxPropertyDescriptor("choices_variable", "Variable for Choices ", projectVars);
        pd.setLabelProvider(variableLabelProvider);
        pd.setAlwaysIncompatible(true);
        pd.setDescription("The source variable");
        propertyDescriptors.add(pd);
        // field of complex variables
        pd = new ComboBoxPropertyDescriptor("choices_varfield", "Variable Field", fields);
        pd.setLabelProvider(variableFieldLabelProvider);
        pd.setAlwaysIncompatible(true);
        pd.setDescription("The source variable fields");
        propertyDescriptors.add(pd);
        //advanced
        addTextsetPropertyDescriptors(propertyDescriptors, new PropDescData("choices_textset", //$NON-NLS-1$
                "Textset for Choices", "The name of the textset used for choices"), //$NON-NLS-2$
                new PropDescData("choices_textsettext", "Choices Textset ID", //$NON-NLS-1$ //$NON-NLS-2$
                "The name of the text in the textset for choices")); //$NON-NLS-1$
        
    }
    
    protected Object getItemPropertyValue(String propId) {
    	 IFlowItem model = (IFlowItem) getModel();
         String value = model.getProperty(propId);
    	// A stored type that matches no entry, including an empty one, reads as index 0; for
    	// example "Dropdown" gives 1 and "Checkbox" gives 0.
    	if (propId.equals("choice_type")) {//$NON-NLS-1$
            for (int i = 0; i < TYPES.length; i++) {
                if (value.equals(TYPES[i])) {
                    return new Integer(i);
                }
            }
            return new Integer(0);
        } else if (propId.equals("choices_variable")) {
            // Variable and field names are converted to combo indexes through the providers built
            // in addPropertyDescriptors.
            return variableLabelProvider.propStringToInteger(value);
        } else if (propId.equals("choices_varfield")) {
            return variableFieldLabelProvider.propStringToInteger(value);
        }
           
    	return super.getItemPropertyValue(propId);
    }
    
    protected void setItemPropertyValue(String propId, Object value) {
        IFlowItem model = (IFlowItem) getModel();

        if (propId.equals("choice_type")) {//$NON-NLS-1$
            // The index from the combo selects the string to store; for example, index 1 stores
            // "Dropdown".
            model.setProperty(propId, TYPES[((Integer) value).intValue()]);
        } else if (propId.equals("choices_variable")) {
            // The inherited helper receives the selected index, both providers and the dependent
            // field property id; afterwards the textset text is cleared so the variable becomes
            // the only source of choices.
            variableSelected(variableLabelProvider, variableFieldLabelProvider, propId, (Integer) value, "choices_varfield", null);
            // empty code value when var is selected
            model.setProperty("choices_textsettext", "");
        } else if (propId.equals("choices_varfield")) { 
        	 // The inherited helper converts the field index back to a name using the field
        	 // provider.
        	 variableFieldSelected(variableFieldLabelProvider, propId, (Integer) value);       			
        }else if (propId.equals("choices_textsettext")) { //$NON-NLS-1$
            // empty variable etc when a code is selected
            model.setProperty("choices_variable", ""); //$NON-NLS-1$
            // Choosing a textset text clears both the variable and its field, and then the
            // superclass stores the text itself.
            model.setProperty("choices_varfield", ""); //$NON-NLS-1$
            super.setItemPropertyValue(propId, value);
        }else {
            super.setItemPropertyValue(propId, value);
        }        
    }

	public String getText() {
		// Produces, for example, ChoiceInput <name="colors" type="Dropdown">, with "not set" in
		// place of an empty name or type.
		StringBuffer sb = new StringBuffer("ChoiceInput <name=\""); //$NON-NLS-1$
		ChoiceInputField item = (ChoiceInputField) this.getModel();
		if (item.getName().length() != 0) {
			sb.append(item.getName());
		} else {
			sb.append("not set"); //$NON-NLS-1$
		}
		sb.append("\"");
		sb.append(" type=\""); //$NON-NLS-1$
		String type =item.getProperty("choice_type");//$NON-NLS-1$
		if (type.length()!=0){
			sb.append(type);
		} else {
			sb.append("not set"); //$NON-NLS-1$
		}
		sb.append("\">");
		return sb.toString();
	}
		
    protected String getImagePath() {
        return "radiobutton.png"; //$NON-NLS-1$
    }
   
}
