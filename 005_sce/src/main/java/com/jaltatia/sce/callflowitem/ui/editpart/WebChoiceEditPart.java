/*
 * Edits a web choice item with these settings: a name, textset-based choice and description texts,
 * an icon, a next-form link, and a variable with field as an alternative choice source. The next
 * form is not a stored property. Its combo index is derived from the linked node name, and setting
 * it sends a CreateItemNodeLinkRequest; a FlowItemNodeLinkEditPolicy is installed under
 * ItemNodeLinkRole. The textset choice and the variable choice exclude each other, so picking one
 * clears the other's properties. getText summarises the name, the choice source and the next form.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.WebChoice;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemNodeLinkEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.CreateItemNodeLinkRequest;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Edit part for a WebChoice flow item.
 */
public class WebChoiceEditPart extends WebInputFieldEditPart
{

	/**
	 * These providers are built in addPropertyDescriptors and reused by the getter and setter for
	 * choices_variable and choices_varfield, so the descriptors must be built first.
	 */
	private ComboBoxPropertySourceLabelProvider variableLabelProvider;
	private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider;


	public WebChoiceEditPart(Object model)
	{
		super(model);
	}



    @SuppressWarnings("unchecked")
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        // Name and choice fields
		addTextPropertyDescriptor(list, "Name", "Name", "The name of the choice");
		// Each call adds a pair of descriptors: the textset name and the text within that textset.
		addTextsetPropertyDescriptors(list, 
         	    new FlowItemTreeEditPart.PropDescData("choices_textset", "Textset for Choice", "The name of the textset used for choice"), 
                new FlowItemTreeEditPart.PropDescData("choices_textsettext", "Name Text ID", "The name of the text in the textset for choice"));
		addTextsetPropertyDescriptors(list, 
         	    new FlowItemTreeEditPart.PropDescData("description_textset", "Description Text ID", "The name of the textset used for the description"), 
	            new FlowItemTreeEditPart.PropDescData("description_textsettext", "Description Text ID", "The name of the text in the textset for the description"));

        addTextPropertyDescriptor(list, "choice_icon", "Icon", "The icon");
		
        // Destination form
		ComboBoxPropertySourceLabelProvider nodes = getFlowNodeLabelProvider();		
		// The node label provider is fetched fresh here and in the getter and setter, and its
		// values array doubles as the combo's choices.
		PropertyDescriptor descriptor = new ComboBoxPropertyDescriptor("choice_nextform", "Next Form", nodes.getValues());
		descriptor.setLabelProvider(nodes);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the next form to go to if the Choice is activated");        
		list.add(descriptor);

        // Variable / Variable field
        IFlowItem model = (IFlowItem) getModel();

		String[] variables = getProjectVariables();
		// The field choices follow the variable stored when the descriptors are built.
		String[] fields = getVariableFields(model.getProperty("choices_variable"));

		variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
		variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", fields);

		descriptor = new ComboBoxPropertyDescriptor("choices_variable", "Variable for Choice ", variables);
		descriptor.setLabelProvider(variableLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The source variable");
		list.add(descriptor);

		descriptor = new ComboBoxPropertyDescriptor("choices_varfield", "Variable Field", fields);
		descriptor.setLabelProvider(variableFieldLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The source variable fields");
		list.add(descriptor);
		
    }

    @Override
    protected void createEditPolicies()
    {
    	super.createEditPolicies();
    	installEditPolicy("ItemNodeLinkRole", new FlowItemNodeLinkEditPolicy());
    }
    
    /* (non-Javadoc)
    * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getItemPropertyValue(java.lang.String)
    */
    protected Object getItemPropertyValue(String propId) {
        IFlowItem model = (IFlowItem)getModel();
        String value = model.getProperty(propId);
		if (propId.equals("choice_nextform")) {
			// The next-form index comes from the linked node's name, not from a stored
			// choice_nextform value.
			return new Integer( getFlowNodeLabelProvider().propStringToInt(getLinkedNodeName()));
        } else if (propId.equals("choices_variable")) {
			return variableLabelProvider.propStringToInteger(value);
        } else if (propId.equals("choices_varfield")) {
			return variableFieldLabelProvider.propStringToInteger(value);
        } else {
            return super.getItemPropertyValue(propId);
        }
    }
    
    /** ( non-Javadoc)
    * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#setItemPropertyValue(java.lang.String,java.lang.Object)
    */
    protected void setItemPropertyValue(String propId, Object value){
        IFlowItem model = (IFlowItem)getModel();
		if (propId.equals("choice_nextform")) {
			// The combo index is turned back into a form name, and the link is set by request
			// rather than by setProperty.
			String nextFormName = getFlowNodeLabelProvider().propIntToString(((Integer)value).intValue());
			CreateItemNodeLinkRequest req = new CreateItemNodeLinkRequest();
			req.setLinkedFormName(nextFormName);
			performRequest(req);
        } else if (propId.equals("choices_variable")) {
			// Selecting a variable clears the textset choice
			variableSelected(variableLabelProvider, variableFieldLabelProvider, propId, (Integer)value, "choices_varfield", null);
			// Passing null as the constant key means no constant is paired with the variable. The
			// textset choice is instead cleared by hand right after.
			model.setProperty("choices_textset", "");
			model.setProperty("choices_textsettext", "");
        } else if (propId.equals("choices_varfield")) {
	        variableFieldSelected(variableFieldLabelProvider,propId,(Integer)value);
        } else if(propId.equals("choices_textsettext")) {
            // Selecting a textset text clears the variable choice
            model.setProperty("choices_variable", "");
            // Only the textset text triggers this clearing; changing choices_textset alone leaves
            // the variable in place.
            model.setProperty("choices_varfield", "");
            super.setItemPropertyValue(propId, value);
        } else {
            super.setItemPropertyValue(propId, value);
        }
    }
    
	public String getText()
	{
		StringBuffer sb = new StringBuffer("WebChoice <name=\"");

		WebChoice item = (WebChoice) getModel();
		if (item.getName().length() != 0) {
			sb.append(item.getName());											
		} else {
			sb.append("not set");
		}
        sb.append("\"");

        // Handle a choice from a textset or a variable

		sb.append(" choice=\"");
		// The textset wins over the variable. Textset "menu" gives choice="menu (textset)". With
		// no textset, variable "items" gives choice="items (variable)". With neither, it shows not
		// set.
		String choice = (item.getChoicesTextset().length() != 0 ? item.getChoicesTextset() + " (textset)" : "");
		if(choice.length() == 0) {
			choice = (item.getVariableName().length() != 0 ? item.getVariableName() + " (variable)": "");
		}
		if(choice.length() != 0) {
			sb.append(choice);
		} else {
			sb.append("not set");
		}

		sb.append("\", next form=\"");
		// A full result looks like WebChoice <name="pick" choice="menu (textset)", next
		// form="Form2">, with not set in place of any empty part.
		if(this.getLinkedNodeName().length() != 0) {
			sb.append(this.getLinkedNodeName());			
		} else {
			sb.append("not set");
		}
		sb.append("\">");		
	
		return sb.toString();
	}
}
