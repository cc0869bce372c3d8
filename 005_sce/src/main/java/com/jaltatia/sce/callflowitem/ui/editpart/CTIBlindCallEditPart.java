/*
 * Presents a CTI blind-call flow item in the call-flow tree and the property sheet.
 * addPropertyDescriptors builds one text property and five combo properties. While doing so it
 * creates the four label providers that getItemPropertyValue and setItemPropertyValue later use to
 * translate between stored names and combo indices, so descriptors must be built before any value
 * is read or written. The dial-number and UUI variables share one variable list, and each has its
 * own field list taken from the variable currently stored. getText turns the stored properties
 * into a one-line label, and addNotify makes sure the item has a name and a registered implicit
 * variable.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.CTIBlindCall;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class CTIBlindCallEditPart extends CTIEditPart {
	/**
	 * Base name passed to getUniqueItemName in addNotify when a newly added item has no name yet.
	 */
	private static final String NEW_BLIND_CALL_NAME_PREFIX = "untitledBlindCall";

    /** CTI blind call variable label provider */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;
	
    /** CTI blind call CTI variable label provider */
    private ComboBoxPropertySourceLabelProvider ctiVariableLabelProvider;
	
    /** CTI blind call variable field label provider */
    private ComboBoxPropertySourceLabelProvider blindCallVariableFieldLabelProvider;
	
    /** CTI blind call uui variable field label provider */
    private ComboBoxPropertySourceLabelProvider uuiVariableFieldLabelProvider;
    
    public CTIBlindCallEditPart() {
    	super();
    }

    public CTIBlindCallEditPart(Object model) {
        super(model);
    }

    /**
     * Adds two implicit-variable roles to the inherited policies; these service the "add variable"
     * requests sent from addNotify. If the base class already installed a policy under one of
     * these keys, GEF replaces it.
     */
    protected void createEditPolicies() {
    	super.createEditPolicies();
        installEditPolicy("ComponentEditPolicy", new ImplicitVariableComponentEditPolicy());
        installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());
	}
    
	protected String getImagePath() {
		return "CTIblindtransfer.gif";
	}

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        PropertyDescriptor descriptor = null;
        String propDisplay = null;
        // The field choice lists depend on whichever dial-number and UUI variables are stored at
        // the moment descriptors are built.
        String[] variables = getProjectVariables();
        String[] dialVarFields = getVariableFields(getFlowItem().getProperty("dial.address.var.id"));
        String[] uuiVarFields = getVariableFields(getFlowItem().getProperty("dial.uui.var.id"));
        
        // These providers are kept in fields because getItemPropertyValue and setItemPropertyValue
        // need the same lists to convert names to combo indices and back. Until this method runs,
        // the fields are null.
        variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
        blindCallVariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", dialVarFields);
        uuiVariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", uuiVarFields);
        
        String[] ctiVariables = getProjectCTIVariables();
        ctiVariableLabelProvider = new ComboBoxPropertySourceLabelProvider("", ctiVariables);
        
        propDisplay = "Name";
        descriptor = new TextPropertyDescriptor("Name", propDisplay);
        // Marking a descriptor always incompatible keeps the property out of the sheet when
        // several items are selected at once.
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the dial operation");
        list.add(descriptor);

        propDisplay = "Caller Call Info Variable";
        // Only CTI variables are offered for the held-call slot, through their own provider, while
        // the dial and UUI slots draw from the general project variables.
        descriptor = new ComboBoxPropertyDescriptor("held.callid.var.id", propDisplay, ctiVariables);
        descriptor.setLabelProvider(ctiVariableLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable that contains the callinfo variable of the caller.");
        list.add(descriptor);

        propDisplay = "Dial Number Variable";
        descriptor = new ComboBoxPropertyDescriptor("dial.address.var.id", propDisplay, variables);
        descriptor.setLabelProvider(variableLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable that contain the destination number.");
        list.add(descriptor);

        propDisplay = "Dial Number Variable Field";
        descriptor = new ComboBoxPropertyDescriptor("dial.address.var.field.id", propDisplay, dialVarFields);
        descriptor.setLabelProvider(blindCallVariableFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable field that contains the destination number if the variable is a complex variable.");
        list.add(descriptor);

        propDisplay = "UUI Variable";
        // The UUI variable reuses variableLabelProvider, so both variable combos index into the
        // same list.
        descriptor = new ComboBoxPropertyDescriptor("dial.uui.var.id", propDisplay, variables);
        descriptor.setLabelProvider(variableLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable containing User-to-User Information. This is optional data that can be sent with call");
        list.add(descriptor);

        propDisplay = "UUI Variable Field";
        descriptor = new ComboBoxPropertyDescriptor("dial.uui.var.field.id", propDisplay, uuiVarFields);
        descriptor.setLabelProvider(uuiVariableFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable containing User-to-User Information. This is optional data that can be sent with call");
        list.add(descriptor);
    }
    
   /**
    * Combo-backed properties are stored as names, but the property sheet's combo cells work with
    * Integer indices, so each name goes through its provider's propStringToInteger. Name and any
    * other id return the raw stored string.
    */
   protected Object getItemPropertyValue(String propId) {
        CTIBlindCall blindCall = (CTIBlindCall)getModel();
        
        if (propId.equals("dial.address.var.id")) {
            String varName = blindCall.getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        }
        else if (propId.equals("held.callid.var.id")) {
            String varName = blindCall.getProperty(propId);
            return ctiVariableLabelProvider.propStringToInteger(varName);
        } 
        else if (propId.equals("dial.address.var.field.id")) {
            String fieldName = blindCall.getProperty(propId);
            return blindCallVariableFieldLabelProvider.propStringToInteger(fieldName);
        }
        else if (propId.equals("dial.uui.var.id")) {
        	String varName = blindCall.getProperty(propId);
        	return variableLabelProvider.propStringToInteger(varName);
        }
        else if (propId.equals("dial.uui.var.field.id")) {
        	String fieldName = blindCall.getProperty(propId);
        	return uuiVariableFieldLabelProvider.propStringToInteger(fieldName);
        }
    	return blindCall.getProperty(propId);
    }
    
    /**
     * Reverses getItemPropertyValue: combo values arrive as Integer indices. Choosing a variable
     * goes through variableSelected, which is also given the dependent field's property id and its
     * field provider.
     */
    protected void setItemPropertyValue(String propId, Object value) {
        CTIBlindCall blindCall = (CTIBlindCall)getModel();
        
        if (propId.equals("dial.address.var.id")) {
            variableSelected(variableLabelProvider, blindCallVariableFieldLabelProvider, propId, (Integer)value, "dial.address.var.field.id", null);
        }
        else if (propId.equals("held.callid.var.id")) {
            // The held-call variable has no dependent field, so its index is turned back into a
            // name and stored directly.
            String varName = ctiVariableLabelProvider.propIntToString((Integer) value);
            blindCall.setProperty(propId, varName);
        }
        else if (propId.equals("dial.address.var.field.id")) {
            variableFieldSelected(blindCallVariableFieldLabelProvider, propId, (Integer)value);
        }
        else if (propId.equals("dial.uui.var.id")) {
        	variableSelected(variableLabelProvider, uuiVariableFieldLabelProvider, propId, (Integer)value, "dial.uui.var.field.id", null);
        }
        else if (propId.equals("dial.uui.var.field.id")) {
        	variableFieldSelected(uuiVariableFieldLabelProvider, propId, (Integer)value);
        }
        else if (propId.equals("Name")) {
            // Name changes are routed to renameImplicitVariable instead of a plain setProperty.
            renameImplicitVariable((String)value, true);
        } else {
            // Any other id is stored as a String, so a value of another type fails the cast here.
            blindCall.setProperty(propId, (String)value);
        }
    }
	
	/**
	 * Builds the tree label. For name bc1, dial variable dest with field num and no UUI variable,
	 * the result is Blind Call <name="bc1" to="dest:num" uui="not set">. A field is shown only
	 * when its variable is set.
	 */
	public String getText() {
    	IFlowItem model = (IFlowItem)getModel();
    	StringBuffer sb = new StringBuffer("Blind Call");
    	sb.append(" <name=\"");
    	sb.append(model.getProperty("Name"));
    	sb.append("\" to=\"");
		//varid:fieldid
    	String name = model.getProperty("dial.address.var.id");
    	if (name.length() != 0) {
	        sb.append(name);
	        String fieldName = model.getProperty("dial.address.var.field.id");
	        if (fieldName.length() != 0) {
	            sb.append(':');
	            sb.append(fieldName);
	        }
    	}
    	else {
	        sb.append("not set");
    	}
        sb.append("\" uui=\"");
        //varid:fieldid
    	name = model.getProperty("dial.uui.var.id");
    	if (name.length() != 0) {
	        sb.append(name);
	        String fieldName = model.getProperty("dial.uui.var.field.id");
	        if (fieldName.length() != 0) {
	            sb.append(':');
	            sb.append(fieldName);
	        }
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
        
    	// A blank name marks a fresh item: it gets a unique name from the untitledBlindCall
    	// prefix, its label is refreshed, and its implicit variable is added. A named item gets
    	// the add request only when its implicit variable is missing, so it is not registered
    	// twice.
    	String name = flowItem.getProperty("Name");
		if (name.length() == 0) {
		    name = getUniqueItemName(NEW_BLIND_CALL_NAME_PREFIX);
		    flowItem.setProperty("Name", name);
		    refreshVisuals();
	        performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable)getModel()));
		} else if (!implicitVariableExists()) {
            performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable)getModel()));
		}
    }
}
