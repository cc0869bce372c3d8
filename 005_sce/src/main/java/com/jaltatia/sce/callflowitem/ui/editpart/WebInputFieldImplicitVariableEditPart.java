package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;

public class WebInputFieldImplicitVariableEditPart extends WebInputFieldEditPart {

	/** The id of the variable factory extension. */
	private static final String VARIABLE_FACTORY_ID = "com.jaltatia.sce.runtime.html.WebInputSimpleVariableFactory";	
	
	/** The name prefix to create variables with (automagically). */
	private static final String NEW_FIELD_NAME_PREFIX = "untitledInput";

	/**
	 * Public constructor.
	 * 
	 * @param model the model being represented by this part
	 */
	public WebInputFieldImplicitVariableEditPart(Object model) {
		super(model);
	}	

	protected void createEditPolicies() {
		super.createEditPolicies();

		// Declare the component edit policy.  
		// You must use the common implementation in order to receive component creation requests
		installEditPolicy("ComponentEditPolicy", new ImplicitVariableComponentEditPolicy());
		
		// Use the create/move delete implicit variable edit policy
		installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());		
	}
	
	/**
	 * Overriden in order implement add-time functionality.
	 * 
	 * <p>Our default name is not unique, so addNotify() is the earliest place that we're certain 
	 * Part is fully initialised and up-to-date with its model.
	 */
	public void addNotify() {
		// The super call runs first, so the part is attached and in step with its model before the
		// name is checked or set.
		super.addNotify();
		
		IFlowItem flowItem = getFlowItem();
		// An empty name means the item is new: it gets a unique name and a new implicit variable.
		if (flowItem.getProperty("Name").length() == 0) {
			flowItem.setProperty("Name", getUniqueItemName(NEW_FIELD_NAME_PREFIX));
			refreshVisuals();
			// The variable is requested after the name is set, so it is created under the unique
			// name and not under an empty one.
			performRequest(new ImplicitVariableRequest("add variable", VARIABLE_FACTORY_ID, (IImplicitVariable)getModel()));
		} else if (!implicitVariableExists()) {
			performRequest(new ImplicitVariableRequest("add variable", VARIABLE_FACTORY_ID, (IImplicitVariable)getModel()));				
		}
	}
	
	protected void setItemPropertyValue(String propId, Object value) {
		// A rename goes through renameImplicitVariable so the field name and its variable stay in
		// step. Other properties take the default path.
		if (propId.equals("Name")) {
			renameImplicitVariable ((String)value, true);
		} else {
			super.setItemPropertyValue(propId, value);
		}	
	}

}
