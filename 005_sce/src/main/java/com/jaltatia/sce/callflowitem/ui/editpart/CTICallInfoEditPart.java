/*
 * Presents a CTI call-info flow item in the tree and the property sheet, with a Name, an Initial
 * Call true/false choice and a call-id variable with its field. The Initial Call flag decides the
 * rest. When the flag is set, the variable choices are emptied and the item is renamed to the
 * fixed cticallinfo name after its implicit variable is deleted. When the flag is cleared, the
 * item gets a fresh unique name and an implicit variable again. addPropertyDescriptors must run
 * before property values are read or written, because it creates the two label providers those
 * methods use. addNotify supplies a name, an implicit variable and a default flag for items that
 * lack them.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.CTICallInfo;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class CTICallInfoEditPart extends FlowItemTreeEditPart {
    private static final String NEW_CALL_INFO_NAME_PREFIX = "untitledCallInfo";
    /**
     * Fixed name given to an item that uses the system's initial call.
     */
    private static final String CTI_CALLINFO = "cticallinfo";

    /** Array of string choices for boolean-like properties. */
    private static final String[] BOOLEAN_CHOICES = {"false", "true"};

    /** CTI call info variable label provider */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;
	
    /** CTI call info variable field label provider */
    private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider;
	
    public CTICallInfoEditPart() {
    	super();
    }

    public CTICallInfoEditPart(Object model) {
        super(model);
    }

    protected void createEditPolicies() {
    	super.createEditPolicies();
        installEditPolicy("ComponentEditPolicy", new ImplicitVariableComponentEditPolicy());
        installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());
	}
    
	protected String getImagePath() {
		return "CTIcallinfo.gif";
	}

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        PropertyDescriptor descriptor = null;
        String propDisplay = null;

        propDisplay = "Name";
        descriptor = new TextPropertyDescriptor("Name", propDisplay);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the call info item.");
        list.add(descriptor);

        propDisplay = "Initial Call";
        descriptor = new ComboBoxPropertyDescriptor("callid.RETURN_INITIAL_CALL", propDisplay, BOOLEAN_CHOICES);        
        // Combo index 0 means false and index 1 means true, matching getItemPropertyValue and the
        // check in setItemPropertyValue.
        descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider("callid.RETURN_INITIAL_CALL", BOOLEAN_CHOICES));
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("If true, this is used to get call information for initial call into system.");
        list.add(descriptor);
        
        String[] variables;
        String[] callIdVarFields;
        // For an initial-call item the variable combos are built with no choices. Otherwise they
        // list the project variables and the fields of the stored call-id variable.
        if (!((CTICallInfo)getModel()).isInitialCall()) {
            variables = getProjectVariables();
            callIdVarFields = getVariableFields(getFlowItem().getProperty("callid.callid.var.id"));
        }
        else {
            variables = EMPTY_STRING_ARRAY;
            callIdVarFields = EMPTY_STRING_ARRAY;
        }
        
        // Kept in fields for the index-to-name conversions in getItemPropertyValue and
        // setItemPropertyValue.
        variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
        variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", callIdVarFields);

        propDisplay = "Call ID Variable";
        descriptor = new ComboBoxPropertyDescriptor("callid.callid.var.id", propDisplay, variables);
        descriptor.setLabelProvider(variableLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable that contains the call id to gather call info for.");
        list.add(descriptor);

        propDisplay = "Call ID Variable Field";
        descriptor = new ComboBoxPropertyDescriptor("callid.callid.var.field.id", propDisplay, callIdVarFields);
        descriptor.setLabelProvider(variableFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable field that contains the call id if the variable is a complex variable.");
        list.add(descriptor);
    }
    
   /**
    * Variable and field names are turned into combo indices. Initial Call is read from the model
    * flag rather than from the stored string, giving 1 for true and 0 for false.
    */
   protected Object getItemPropertyValue(String propId) {
        CTICallInfo callInfo = (CTICallInfo)getModel();
        
        if (propId.equals("callid.callid.var.id")) {
            String varName = callInfo.getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        } 
        else if (propId.equals("callid.callid.var.field.id")) {
            String fieldName = callInfo.getProperty(propId);
            return variableFieldLabelProvider.propStringToInteger(fieldName);
        }
        else if (propId.equals("callid.RETURN_INITIAL_CALL")) {
            return new Integer(((CTICallInfo)getModel()).isInitialCall() ? 1 : 0);
        }
        else {
            return callInfo.getProperty(propId);
        }
    }
    
    /**
     * Property ids other than the four handled below are ignored.
     */
    protected void setItemPropertyValue(String propId, Object value) {
        CTICallInfo flowItem = (CTICallInfo) getModel();
        
        if (propId.equals("callid.callid.var.id")) {
            variableSelected(variableLabelProvider , variableFieldLabelProvider, propId, (Integer)value, "callid.callid.var.field.id", null);
        }
        else if (propId.equals("callid.callid.var.field.id")) {
            variableFieldSelected(variableFieldLabelProvider, propId, (Integer)value);
        }
        else if (propId.equals("Name")) {
            renameImplicitVariable((String)value, true);
        }
        else if (propId.equals("callid.RETURN_INITIAL_CALL")) {
            // Index 1 means true. Setting the flag clears both call-id properties and empties both
            // providers. Then, unless the name is already cticallinfo, the delete request is made
            // while the item still carries its old name, and only afterwards is it renamed.
            boolean isSet = ((Integer) value).intValue() == 1;
            flowItem.setInitialCall(isSet);
            if (isSet) { // Set up to use initial call from system.
                flowItem.setProperty("callid.callid.var.id", "");
                flowItem.setProperty("callid.callid.var.field.id", "");
                variableLabelProvider.setValues(EMPTY_STRING_ARRAY);
                variableFieldLabelProvider.setValues(EMPTY_STRING_ARRAY);
                
                if (!flowItem.getName().equals(CTI_CALLINFO)) {
                    performRequest(new ImplicitVariableRequest("delete variable", (IImplicitVariable) getModel()));
                    flowItem.setName(CTI_CALLINFO);
                }
            } 
            else {
                // Clearing the flag gives the item a new unique untitledCallInfo name and
                // registers an implicit variable for it.
                flowItem.setProperty("Name", getUniqueItemName(NEW_CALL_INFO_NAME_PREFIX));
                performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable) getModel()));
            }
        }
    }
	
	/**
	 * The label is CTICallInfo <name="x">, with not set in place of an empty name.
	 */
	public String getText() {
    	IFlowItem model = (IFlowItem)getModel();
    	StringBuffer sb = new StringBuffer("CTICallInfo");
    	sb.append(" <name=\"");
    	String prop = model.getProperty("Name");
    	if (prop.length() != 0) {
	        sb.append(prop);
    	}
    	else {
    		sb.append("not set");
    	}
    	sb.append("\">");
    	return sb.toString();
	}

	/*
     * @see org.eclipse.gef.editparts.AbstractEditPart#addNotify()
     */
    public void addNotify() {
    	super.addNotify();
        IFlowItem flowItem = getFlowItem();
        
    	// A blank name marks a new item: it is named from untitledCallInfo, redrawn and given its
    	// implicit variable. A named item gets the add request only if its implicit variable is
    	// missing.
    	String name = flowItem.getProperty("Name");
		if (name.length() == 0) {
		    name = getUniqueItemName(NEW_CALL_INFO_NAME_PREFIX);
		    flowItem.setProperty("Name", name);
		    refreshVisuals();
	        performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable) getModel()));
		}
		else {
		    if (!implicitVariableExists()) {
                performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable) getModel()));
            }
		}
		// An item with no stored Initial Call value is set to false through the model and redrawn.
		String value = flowItem.getProperty("callid.RETURN_INITIAL_CALL");
		if (value.length() == 0) {
		    ((CTICallInfo)getModel()).setInitialCall(false);
		    refreshVisuals();
		}
    }
}
