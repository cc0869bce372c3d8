/*
 * Presents a CTI dial flow item in the call-flow tree and property sheet. It converts the dial and
 * UUI variable selections between the names stored in the model and the Integer indexes the combo
 * editors use. addPropertyDescriptors builds the label providers kept in the fields, and
 * getItemPropertyValue and setItemPropertyValue depend on them, so descriptors must be built
 * before those properties are read or written. Unlike the items that extend CTIEditPart, it
 * extends the tree edit part directly and offers no callid variable choice. addNotify names a new
 * item and requests its implicit variable, and getText builds the tree label.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.CTIDial;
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

/**
 * The EditPart for the Dial CTI FlowItem
 */
public class CTIDialEditPart extends FlowItemTreeEditPart {
    
    /**
     * The prefix for auto-renaming dial implicit variables
     */
    private static final String NEW_DIAL_NAME_PREFIX = "untitledDial";
    
    /**
     * Variable label provider
     */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;
    
    /**
     * Dial Variable Field label provider
     */
    private ComboBoxPropertySourceLabelProvider dialVariableFieldLabelProvider;
    
    /**
    * UUI Variable Field label provider
    */
    private ComboBoxPropertySourceLabelProvider uuiVariableFieldLabelProvider;

	/**
	 * Default constructor
	 */
	public CTIDialEditPart() {
	    super();
	}
	
	/**
	 * Typical constructor
	 * @param model this edit part's model object
	 */
	public CTIDialEditPart(Object model) {
		super(model);
	}
	
	/**
	 * Installs the component edit policy
	 */
	protected void createEditPolicies() {
        // Base policies go first. Installing under an existing role replaces that role's policy,
        // so this component policy wins, and the implicit-variable role is added for the edit
        // policies to find.
        super.createEditPolicies();
        
        //  Install the component edit policy
        installEditPolicy("ComponentEditPolicy",
                          new ImplicitVariableComponentEditPolicy());        
        
        //  Install the special role for implicit variable edit policies to
        //      get at.
        installEditPolicy("Implicit Variable Role",
                          new ImplicitVariableEditPolicy()); 
    }
	
    /**
     * {@inheritDoc}
     * Return the path to the image used to represent this item
     */
	protected String getImagePath() {
	    return "CTIdial.gif";
	}

    /**
     * {@inheritDoc}
     * Add property descriptors for this item
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
	    
		// Each call rebuilds the three label providers, and those fields are what the getter and
		// setter use to map combo indexes.
		PropertyDescriptor descriptor = null;
        String[] variables = getProjectVariables();
        // Field choices are read from the dial and UUI variables that are stored at the time the
        // descriptors are built.
        String[] dialVarFields = getVariableFields(getFlowItem()
                .getProperty("dial.address.var.id"));
        String[] uuiVarFields = getVariableFields(getFlowItem().getProperty("dial.uui.var.id"));
        variableLabelProvider = new ComboBoxPropertySourceLabelProvider("",
                variables);
        dialVariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider(
                "", dialVarFields);
        uuiVariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider(
                "", uuiVarFields);
        
        {
            String propDisplay = "Name";
            descriptor = new TextPropertyDescriptor("Name", propDisplay);
            // Always incompatible keeps the property off the sheet when several items are
            // selected.
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the dial operation");
            list.add(descriptor);
        }

        {
            String propDisplay = "Dial Number Variable";
			descriptor = new ComboBoxPropertyDescriptor(
                    "dial.address.var.id", propDisplay, variables);
        	descriptor.setLabelProvider(variableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The name of the variable that contain the destination number.");
			list.add(descriptor);	    
        }

        {
            String propDisplay = "Dial Number Variable Field";
			descriptor = new ComboBoxPropertyDescriptor(
                    "dial.address.var.field.id", propDisplay, dialVarFields);
        	descriptor.setLabelProvider(dialVariableFieldLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The name of the variable field that contains the destination number if the variable is a complex variable.");
			list.add(descriptor);
        }

        {
            String propDisplay = "UUI Variable";
			// The UUI variable shares the general variable list and provider with the dial
			// variable, so one index maps to the same name for both.
			descriptor = new ComboBoxPropertyDescriptor(
                    "dial.uui.var.id", propDisplay, variables);
        	descriptor
					.setLabelProvider(variableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The name of the variable containing User-to-User Information. This is optional data that can be sent with call");
			list.add(descriptor);	    
        }

        {
            String propDisplay = "UUI Variable Field";
			descriptor = new ComboBoxPropertyDescriptor(
                    "dial.uui.var.field.id", propDisplay, uuiVarFields);
        	descriptor
					.setLabelProvider(uuiVariableFieldLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The name of the variable containing User-to-User Information. This is optional data that can be sent with call");
			list.add(descriptor);
        }
        
        {
            String propDisplay = "Ring max";
            // Ring max is a plain text property with no default here; the getter and setter pass
            // it through as the raw stored string.
            descriptor = new TextPropertyDescriptor("dial.ring.max", propDisplay);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The maximum number of rings allowed before the call is considered not answered");
            list.add(descriptor);
        }
    }
    

    /**
     * {@inheritDoc}
     */
    protected Object getItemPropertyValue(String propId) {
        CTIDial dial = (CTIDial)getModel();

        // Variable and field ids are stored as names but returned as indexes into the provider's
        // list, as the combo descriptor expects.
        if (propId.equals("dial.address.var.id")) {
            String varName = dial.getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        }

        else if (propId.equals("dial.address.var.field.id")) {
            String fieldName = dial.getProperty(propId);
            return dialVariableFieldLabelProvider
                    .propStringToInteger(fieldName);
        }

        else if (propId.equals("dial.uui.var.id")) {
            String varName = dial.getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        }

        else if (propId.equals("dial.uui.var.field.id")) {
            String fieldName = dial.getProperty(propId);
            return uuiVariableFieldLabelProvider
                    .propStringToInteger(fieldName);
        }

        // Name, ring max and any other id are returned unchanged.
        return dial.getProperty(propId);
    }
    
    /**
     * {@inheritDoc}
     */
    protected void setItemPropertyValue(String propId, Object value) {
        CTIDial dial = (CTIDial)getModel();
        
        if (propId.equals("dial.address.var.id")) {
            // The variable is handed to the shared helper together with its paired field id and
            // field provider, so each variable stays linked to its own field property.
            variableSelected(variableLabelProvider, dialVariableFieldLabelProvider, propId, (Integer) value,
                    "dial.address.var.field.id", null);
        } else if (propId.equals("dial.address.var.field.id")) {
            variableFieldSelected(dialVariableFieldLabelProvider, propId,
                    (Integer) value);
        } else if (propId.equals("dial.uui.var.id")) {
            variableSelected(variableLabelProvider, uuiVariableFieldLabelProvider, propId, (Integer) value,
                    "dial.uui.var.field.id", null);
        } else if (propId.equals("dial.uui.var.field.id")) {
            variableFieldSelected(uuiVariableFieldLabelProvider, propId,
                    (Integer) value);
        } else if (propId.equals("Name")) {
            // A name change goes to renameImplicitVariable instead of being stored directly.
            renameImplicitVariable((String) value, true);
        } else {
            // The remaining ids come from text descriptors, so the value is stored as a String.
            dial.setProperty(propId, (String) value);
        }
    }
       
    /**
     * {@inheritDoc}
     */
    public String getText() {
        IFlowItem model = (IFlowItem) getModel();

        // Produces, for example, Dial <name="dial1" to="customer:phone" uui="not set">. A missing
        // variable prints not set, and a field follows a colon only when it is set.
        StringBuffer sb = new StringBuffer("Dial <name=\"");
        sb.append(model.getProperty("Name"));
        
        sb.append("\" to=\"");
        String name = model.getProperty("dial.address.var.id");
        if (name.length() != 0) {
            sb.append(name);
            String fieldName = model.getProperty("dial.address.var.field.id");
            if (fieldName.length() != 0) {
                sb.append(':');
                sb.append(fieldName);
            }
        } else {
            sb.append("not set");
        }
        
        sb.append("\" uui=\"");
        name = model.getProperty("dial.uui.var.id");
        if (name.length() != 0) {
            sb.append(name);
            String fieldName = model.getProperty("dial.uui.var.field.id");
            if (fieldName.length() != 0) {
                sb.append(':');
                sb.append(fieldName);
            }
        } else {
            sb.append("not set");
        }
        sb.append("\">");
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public void addNotify() {
        super.addNotify();
        
        // A new item with an empty name gets a unique name from the prefix before the add request,
        // so the request's model is already named. A named item only requests the variable when
        // implicitVariableExists reports it missing.
        IFlowItem flowItem = getFlowItem();
        
        //  Set the implicit variable name to uniquely named untitled...
        if (flowItem.getProperty("Name").length() == 0) {
            flowItem.setProperty("Name", getUniqueItemName(NEW_DIAL_NAME_PREFIX));
            refreshVisuals();
            performRequest(new ImplicitVariableRequest("add variable",
                                                       (IImplicitVariable)getModel()));
        } 
        else if (!implicitVariableExists()) {
            //  Name is set but the implicit variable is missing
            performRequest(new ImplicitVariableRequest("add variable",
                                                       (IImplicitVariable)getModel()));
        }        
    }
}
