package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.Grammar;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowUIController;
import com.jaltatia.sce.callflow.ui.IResourceTypeReference;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.opener.GrammarItemEditorOpener;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemComponentEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.OpenFlowItemEditPolicy;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * EditPart for a Grammar item.
 * 
 */
public class GrammarEditPart extends FlowItemTreeEditPart implements IResourceTypeReference{
	
	/**
	 * The label providers are created in addPropertyDescriptors, so getItemPropertyValue and
	 * setItemPropertyValue depend on that having run first.
	 */
	private ComboBoxPropertySourceLabelProvider labelProvider;
	private ComboBoxPropertySourceLabelProvider variableLabelProvider;
	private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider;
	private ComboBoxPropertySourceLabelProvider languageLabelProvider = null;

	/**
	 * Constructor
	 */
	public GrammarEditPart(Object p_model) {
		super(p_model);		
	}
	
	/**
	 * Define available EditPolicies
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new FlowItemComponentEditPolicy() {
			/**
			 * Returns the delete command chained with a refresh of the input slots.
			 */
			protected Command createDeleteCommand(GroupRequest deleteRequest) {
				// Obtain reference to parent edit part
				final EditPart parent = getHost().getParent();
				// Create a command to delete the grammar
				Command command = super.createDeleteCommand(deleteRequest);
				// Prepare command to refresh input slots but only if the delete
				// command is permitted
				if (command != null) {
					// Slots are refreshed after both execute and undo, so input slots stay in step
					// whether the grammar is removed or restored.
					command = command.chain(new Command() {
						public void execute() {
							// The parent is captured before the delete runs, because the host may
							// be detached once the command has executed.
							fireRefreshSlotsRequest(parent);
						}

						public void undo() {
							fireRefreshSlotsRequest(parent);
						}
					});
				}
				return command;
			}
		});
				
		// open the grammar item editor on an open request
		installEditPolicy(EditPolicy.NODE_ROLE, new OpenFlowItemEditPolicy() {
			protected void openEditor(){
				GrammarItemEditorOpener opener = 
					new GrammarItemEditorOpener(GrammarEditPart.this);
				opener.open();  
			}
		});
	}

	protected String getImagePath() {
		return "grammar.gif";
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> p_list) {

		PropertyDescriptor descriptor = null;
		String[] variables = getProjectVariables();
		// The field choices come from the variable currently stored in VariableId.
		String[] varFields = getVariableFields(getFlowItem().getProperty("VariableId"));
		
		variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
		variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varFields);

		/**
		 *  begin Name Constant
		 */
		String propDisplay = "Name Constant";
		String[] grammarNames = new String[0];
		
		IProject project = getProject();
		
		ICallflowUIController ctrl = CallflowUiPlugin.getDefault().getController();
		
		// The name choices are the grammars of the project, as reported by the callflow UI
		// controller.
		grammarNames = ctrl.getProjectGrammars(project).toArray(grammarNames);
		
		labelProvider = new ComboBoxPropertySourceLabelProvider("Name", grammarNames);
		descriptor = new ComboBoxPropertyDescriptor("Name", propDisplay, labelProvider.getValues());

		descriptor.setLabelProvider(labelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the grammar");

		p_list.add(descriptor);
		// end Name Constant


		/**
		 *  begin Name Variable
		 */
		propDisplay = "Name Variable";
		descriptor = new ComboBoxPropertyDescriptor("VariableId", propDisplay, variables);

		descriptor.setLabelProvider(variableLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the variable that contains the grammar");

		p_list.add(descriptor);
		// end Name Variable

		/**
		 *  begin Name Variable Field
		 */
		propDisplay = "Name Variable Field";
		descriptor = new ComboBoxPropertyDescriptor("VariableFieldId", propDisplay, varFields);

		descriptor.setLabelProvider(variableFieldLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the complex variable field that contains the grammar");

		p_list.add(descriptor);
		// end Name Variable Field
		
		boolean isSpeech = true;
		// Projects with the message flow nature get no Weight property. If the nature check
		// throws, the project is treated as speech and Weight is shown.
		try
		{
			if (getProject().hasNature("com.jaltatia.sce.core.messageflownature"))
			{
				isSpeech = false;
			}
		}
		catch (Exception ex)
		{}
		
		if (isSpeech)
		{
			/**
			 *  begin Weight
			 */
			propDisplay = "Weight";
			descriptor = new TextPropertyDescriptor("gram.weight", propDisplay);

			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("The weight of the grammar. \"1.0\" is the default.  " +
					"A number greater than \"1.0\" positively biases the grammar, while less " +
					"than \"1.0\" (but greater than zero) negatively biases the grammar.");
	
			p_list.add(descriptor);
			// end Weight
		}
		
		// begin Language prompt
		propDisplay = "Language";
		String[] languages = getProjectLanguages();
		languageLabelProvider = new ComboBoxPropertySourceLabelProvider("", languages);
			
		descriptor = new ComboBoxPropertyDescriptor("language", propDisplay, languages);
		descriptor.setLabelProvider(languageLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("Prompt of the language to use");
			
		p_list.add(descriptor);
		// end Language prompt
	}

	/**
	 * Get a value of a property.
	 * 
	 * @param p_id identifier of property.
	 * 
	 * @return value of the property <code>p_id</code>.
	 */
	protected Object getItemPropertyValue(String p_id) {
		
		if (p_id.equals("Name")) {
			Grammar grammar = (Grammar) getModel();
			return new Integer(labelProvider.propStringToInt(grammar.getName()));
		}
		else if (p_id.equals("VariableId")) {
			String varName = ((Grammar) getModel()).getProperty(p_id);
			return variableLabelProvider.propStringToInteger(varName);
		}
		else if (p_id.equals("VariableFieldId")) {
			String fieldName = ((Grammar) getModel()).getProperty(p_id);
			return variableFieldLabelProvider.propStringToInteger(fieldName);
		}
		else if (p_id.equals("gram.weight")) {	
			Grammar grammar = (Grammar) getModel();
			String tmp = grammar.getProperty("gram.weight");
			// An unset weight is shown as "1.0", the default named in the property description.
			return tmp.length() != 0 ? tmp : "1.0";
		}
		else if (p_id.equals("language")) {
			String langName = ((Grammar)getModel()).getProperty(p_id);
			return languageLabelProvider.propStringToInteger(langName);
		}
		return null;
	}
	
	
  /**
   * Refreshes the input slots when the grammar name changes.
   *
   * @param p_evt
   */
  public void propertyChange(PropertyChangeEvent p_evt) {
    super.propertyChange(p_evt);
    // If the property is relevant to this update, then post new request to editor
    if (p_evt.getPropertyName().equals("Name")) {
          // A change to the grammar name can change the input slots, so every ancestor is asked to
          // refresh.
          fireRefreshSlotsRequest(getParent());
    }
  }

  /**
	 * Set a value of a property.
	 * 
	 * @param p_id identifier of property.
	 * @param p_value new value of the property <code>p_id</code>.
	 */
	protected void setItemPropertyValue(String p_id, Object p_value) {
		Grammar grammar = (Grammar) getModel();
		// Update the data model
		if (p_id.equals("Name")) {
			String valueStr = labelProvider.propIntToString(((Integer)p_value).intValue());
			grammar.setName(valueStr);
			// Picking a constant name also goes through constantSelected with the variable and
			// field ids, so the constant and variable settings stay consistent.
			constantSelected(p_id, valueStr, "VariableId" , "VariableFieldId");
		}
		else if (p_id.equals("VariableId")) {
			// Picking a variable also passes the field id and the "Name" id to variableSelected,
			// which may change those linked settings.
			variableSelected(variableLabelProvider, variableFieldLabelProvider, p_id, (Integer)p_value, "VariableFieldId", "Name");
		}
		else if (p_id.equals("VariableFieldId")) {
			variableFieldSelected(variableFieldLabelProvider, p_id, (Integer)p_value);
		}
		else if (p_id.equals("gram.weight")) {
			grammar.setProperty("gram.weight", (String)p_value);
		}
		else if (p_id.equals("language")){
			String langName = languageLabelProvider.propIntToString((Integer)p_value);
			getFlowItem().setProperty(p_id, langName);
		}
	}
	
	/**
	 * Get the text representing the flow item.
	 * 
	 * @return the text representing the flow item
	 */
	public String getText() {
		
		Grammar item = (Grammar) getModel();
		String nameVar = item.getProperty("VariableId");
		String nameField = item.getProperty("VariableFieldId");
		String nameConst = item.getProperty("Name");
		
		// Create a buffer with the label for the grammar
		StringBuffer sb = new StringBuffer("Grammar <");
		// The variable takes priority: if VariableId is set, the label shows it and ignores any
		// constant name.
		if (nameVar.length() != 0) {
			// The name is loaded from a variable
			sb.append("variable=\"");
			sb.append(nameVar);
			// Variable field is specified
			if (nameField.length() != 0)
			{
				sb.append(":");
				sb.append(nameField);
			}
			sb.append("\"");
		}
		else if (nameConst.length() != 0) {
			// A constant is specified
			sb.append("name=\"");
			sb.append(item.getName());
			sb.append("\"");
		}
		else {
			sb.append("not set");
		}
		
		sb.append(" weight=\"");
		// The weight comes from getItemPropertyValue, so an unset weight reads "1.0" in the label.
		sb.append(getItemPropertyValue("gram.weight"));
		
		sb.append("\">");
		return sb.toString();
	}
	
	/**
	 * Fires off a refresh slots request to the specified edit part.
	 * <p>
	 * The request is also sent recursively to every ancestor edit part.
	 * </p>
	 *
	 * @param ep
	 */
	private void fireRefreshSlotsRequest(EditPart ep) {
		// If the specified edit part is null -- bail out.
		if (ep == null) {
			return;
		}
		// Send refresh slots request to edit part.
		ep.performRequest(new Request("grammar.refreshSlots"));
		// Recursively send request to parent.
		fireRefreshSlotsRequest(ep.getParent());
	}
	
	public Object getAdapter(Class adapter) {
		// The part adapts to IResourceTypeReference so callers can find which resource type,
		// "com.jaltatia.sce.grammars", it refers to.
		if(adapter.equals(IResourceTypeReference.class)) {
			return this;
		}
		return super.getAdapter(adapter);
	}

	public String getResourceTypeId() {
		return "com.jaltatia.sce.grammars";
	}
}
