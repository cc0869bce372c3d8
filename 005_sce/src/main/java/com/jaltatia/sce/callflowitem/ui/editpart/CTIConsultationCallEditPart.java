/*
 * Presents a CTI consultation call flow item in the call-flow tree and property sheet. It converts
 * between the names stored in the model and the combo-box indexes the property sheet edits.
 * addPropertyDescriptors must run first: it builds the label providers held in the fields, and
 * getItemPropertyValue and setItemPropertyValue then use them to map each variable or field id
 * between a name and an Integer index. The ring max can be a typed number or a variable plus
 * field, and the transfer-on-ring flag empties or restores the typed value. addNotify gives a new
 * item a unique name and asks for its implicit variable, and getText renders the tree label from
 * the same properties.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.CTIConsultationCall;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The EditPart for the Consultation Call CTI FlowItem
 */
public class CTIConsultationCallEditPart extends CTIEditPart {
    
    /**
     * Selectable values for boolean properties
     */
    private static final String[] BOOLEAN_CHOICES = {"false", "true"};

    /**
     * The default ring max.
     */
    private static final String TWO_RINGS = "2";
    
    /**
     * The prefix for auto-renaming consultation call implicit variables
     */
    private static final String NEW_CONSULTATION_CALL_NAME_PREFIX = "untitledConsultationCall";
    
    /**
     * Variable label provider
     */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;
    
    /**
     * CTI Variable label provider
     */
    private ComboBoxPropertySourceLabelProvider ctiVariableLabelProvider;
    
    /**
     * Consultation Call Variable Field label provider
     */
    private ComboBoxPropertySourceLabelProvider consultationCallVariableFieldLabelProvider;
    
    /**
    * UUI Variable Field label provider
    */
    private ComboBoxPropertySourceLabelProvider uuiVariableFieldLabelProvider;

	/**
	 * Default constructor
	 */
	public CTIConsultationCallEditPart() {
	    super();
	}
	
	/**
	 * Typical constructor
	 * @param model this edit part's model object
	 */
	public CTIConsultationCallEditPart(Object model) {
		super(model);
	}
	
	/**
	 * Installs the component edit policy
	 */
	protected void createEditPolicies() {
        // Runs the base setup first. Installing under an existing role replaces that role's
        // policy, so the component policy here overrides any the base class set, and the
        // implicit-variable role is added for later lookups.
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
	    return "CTIconsultationtransfer.gif";
	}

    /**
     * {@inheritDoc}
     * Add property descriptors for this item
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

        // Each call rebuilds all four label providers from the current project. Those fields are
        // the only source the getter and setter use, so the property sheet must ask for
        // descriptors before it reads or writes any combo property of this item.
        PropertyDescriptor descriptor = null;
        String[] variables = getProjectVariables();
        // The field choices come from whichever variable is stored when the descriptors are built,
        // so they list the fields of the dial variable and the UUI variable chosen at that moment.
        String[] dialVarFields = getVariableFields(getFlowItem()
                .getProperty("dial.address.var.id"));
        String[] uuiVarFields = getVariableFields(getFlowItem().getProperty("dial.uui.var.id"));
        variableLabelProvider = new ComboBoxPropertySourceLabelProvider("",
                variables);
        consultationCallVariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider(
                "", dialVarFields);
        uuiVariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider(
                "", uuiVarFields);

        // Only project variables that have a field named callid, compared without case, appear
        // here; when there are none, the array is empty.
        String[] ctiVariables = getProjectCTIVariables();
        ctiVariableLabelProvider = new ComboBoxPropertySourceLabelProvider("",
                ctiVariables);

        {
            String propDisplay = "Name";
            descriptor = new TextPropertyDescriptor("Name", propDisplay);
            // Always incompatible means the property is shown only when this item alone is
            // selected, not when several items are.
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the dial operation");
            list.add(descriptor);
        }

        {
            String propDisplay = "Caller Call Info Variable";
            // Offers only the CTI variables, and shares its index mapping with the getter and
            // setter through ctiVariableLabelProvider.
            descriptor = new ComboBoxPropertyDescriptor("held.callid.var.id",
                    propDisplay, ctiVariables);
            descriptor.setLabelProvider(ctiVariableLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor
                    .setDescription("The name of the variable that contains the callinfo variable of the caller.");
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
            descriptor
                    .setLabelProvider(consultationCallVariableFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor
                    .setDescription("The name of the variable field that contains the destination number if the variable is a complex variable.");
            list.add(descriptor);
        }

        {
            String propDisplay = "UUI Variable";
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
            String propDisplay = "Ring Max";
            // A plain text entry whose value is stored as typed; the getter shows the default of 2
            // while it is empty and transfer on ring is off.
            descriptor = new TextPropertyDescriptor("dial.ring.max", propDisplay);
            descriptor.setAlwaysIncompatible(true);
            descriptor
                    .setDescription("The maximum number of rings allowed before the call is considered not answered");
            list.add(descriptor);
        }
        
        {
            String propDisplay = "Ring Max Variable";
            // The getter and setter handle "dial.ring.variable.max" as a separate id from the
            // dial number variable.
            descriptor = new ComboBoxPropertyDescriptor(
                    "dial.ring.variable.max", propDisplay, variables);
            descriptor.setLabelProvider(variableLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor
                    .setDescription("The name of the variable that contain the ring max.");
            list.add(descriptor);
        }

        {
            String propDisplay = "Ring Max Variable Field";
            // Its choices and provider are the dial address ones, so the list shows the fields of
            // the variable stored in dial.address.var.id.
            descriptor = new ComboBoxPropertyDescriptor(
                    "dial.ring.field.max", propDisplay, dialVarFields);
            descriptor.setLabelProvider(consultationCallVariableFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor
                    .setDescription("The name of the variable field that contains the ring max if the variable is a complex variable.");
            list.add(descriptor);
        }

        {
            String propDisplay = "Transfer on Ring";
            // The combo index is the position in BOOLEAN_CHOICES, so 0 means false and 1 means
            // true; the getter and setter rely on that order.
            descriptor = new ComboBoxPropertyDescriptor("dial.transfer.on.ring",
                    propDisplay, BOOLEAN_CHOICES);
            descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(
                    "dial.transfer.on.ring", BOOLEAN_CHOICES));
            descriptor.setAlwaysIncompatible(true);
            descriptor
                    .setDescription("If true, will perform call transfer when ring detected.");
            list.add(descriptor);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    protected Object getItemPropertyValue(String propId) {
        CTIConsultationCall consultationCall = (CTIConsultationCall)getModel();

        // Combo properties are stored in the model as names but returned as Integer indexes,
        // because the Eclipse combo descriptor edits an index into its choices. The provider looks
        // the stored name up in the list it was built with.
        if (propId.equals("dial.address.var.id")) {
            String varName = consultationCall.getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        }

        else if (propId.equals("held.callid.var.id")) {
            String varName = consultationCall.getProperty(propId);
            return ctiVariableLabelProvider.propStringToInteger(varName);
        }
        
        else if (propId.equals("dial.address.var.field.id")) {
            String fieldName = consultationCall.getProperty(propId);
            return consultationCallVariableFieldLabelProvider
                    .propStringToInteger(fieldName);
        }

        else if (propId.equals("dial.uui.var.id")) {
            String varName = consultationCall.getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        }

        else if (propId.equals("dial.uui.var.field.id")) {
            String fieldName = consultationCall.getProperty(propId);
            return uuiVariableFieldLabelProvider
                    .propStringToInteger(fieldName);
        }

        else if (propId.equals("dial.transfer.on.ring")) {
            // A stored true becomes index 1, and anything else, including a missing value, becomes
            // index 0, matching the choice order.
            return new Integer(consultationCall.getBooleanProperty(propId, false) ? 1 : 0);
        }
        
        else if (propId.equals("dial.ring.max")) {
            boolean xferOnRing = consultationCall.getBooleanProperty("dial.transfer.on.ring", false);
            String ringMax = consultationCall.getProperty(propId);
            // This reads as (non-empty ring max) or transfer on ring. With "" and transfer off the
            // sheet shows 2; with "" and transfer on it shows the stored empty value; with "4" it
            // shows 4 either way.
            if ((ringMax != null) && (ringMax.length() != 0) || xferOnRing){
                return consultationCall.getProperty(propId);
            }
            else {
                return TWO_RINGS;    // default to two rings
            }
        }
        
        else if (propId.equals("dial.ring.variable.max")) {
            // The variable provider maps the ring max variable, and the field provider below
            // maps the ring max field, as for the dial address properties.
            String varName = consultationCall.getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        }
        
        else if (propId.equals("dial.ring.field.max")) {
            String fieldName = consultationCall.getProperty(propId);
            return consultationCallVariableFieldLabelProvider
                    .propStringToInteger(fieldName);
        }

        // Any other id, such as Name, is returned as the raw stored string.
        return consultationCall.getProperty(propId);
    }
    
    /**
     * {@inheritDoc}
     */
    protected void setItemPropertyValue(String propId, Object value) {
        CTIConsultationCall consultationCall = (CTIConsultationCall)getModel();

        if (propId.equals("dial.address.var.id")) {
            // Selecting a variable hands its paired field id and field provider to the shared
            // helper, so the address variable and its field are handled together; the final
            // argument is null here.
            variableSelected(variableLabelProvider, consultationCallVariableFieldLabelProvider, propId, (Integer) value,
                    "dial.address.var.field.id", null);
        } else if (propId.equals("held.callid.var.id")) {
            // The chosen index is turned back into the CTI variable name and stored directly, with
            // no paired field.
            String varName = ctiVariableLabelProvider
                    .propIntToString((Integer) value);
            consultationCall.setProperty(propId, varName);
        } else if (propId.equals("dial.address.var.field.id")) {
            variableFieldSelected(consultationCallVariableFieldLabelProvider, propId,
                    (Integer) value);
        } else if (propId.equals("dial.uui.var.id")) {
            variableSelected(variableLabelProvider, uuiVariableFieldLabelProvider, propId, (Integer) value,
                    "dial.uui.var.field.id", null);
        } else if (propId.equals("dial.uui.var.field.id")) {
            variableFieldSelected(uuiVariableFieldLabelProvider, propId,
                    (Integer) value);
        } else if (propId.equals("Name")) {
            // A name change is routed to renameImplicitVariable instead of being written as a
            // plain property.
            renameImplicitVariable((String) value, true);
        } else if (propId.equals("dial.transfer.on.ring")){
            // Index 1 is true. Choosing true stores "true" and empties the ring max; choosing
            // false stores "false" and resets the ring max to 2. The two properties are always
            // written together here.
            boolean isSet = (((Integer) value).intValue() == 1);
            consultationCall.setProperty(propId, Boolean.toString(isSet));
            if (isSet){
                consultationCall.setProperty("dial.ring.max", ""); //$NON-NLS-1$  // remove the ring max if setting xfer on ring
            }
            else {
                consultationCall.setProperty("dial.ring.max", TWO_RINGS); //$NON-NLS-1$  // if not setting xfer on ring, default to 2 rings
            }
        } else if (propId.equals("dial.ring.max")) {
            // A typed ring max clears the ring variable and its field, so the item holds a literal
            // or a variable, not both. The value is a String because this id uses a text
            // descriptor.
            consultationCall.setProperty(propId, (String) value);
            consultationCall.setProperty("dial.ring.variable.max", null);
            consultationCall.setProperty("dial.ring.field.max", null);
        } else if (propId.equals("dial.ring.variable.max")) {
            // Unlike the dial and UUI variables, this call passes the ring max id as the last
            // argument, and the field provider it maps through is the dial address one.
            variableSelected(variableLabelProvider, consultationCallVariableFieldLabelProvider, propId, (Integer) value,
                    "dial.ring.field.max", "dial.ring.max");
        } else if (propId.equals("dial.ring.field.max")) {
            variableFieldSelected(consultationCallVariableFieldLabelProvider, propId,
                    (Integer) value);
        } else {
            // The remaining ids come from text descriptors, so the value is cast to String and
            // stored as is.
            consultationCall.setProperty(propId, (String) value);
        }
    }
       
    /**
     * {@inheritDoc}
     */
    public String getText() {
        IFlowItem model = (IFlowItem) getModel();

        // Builds a label such as Consultation Call <name="call1" to="customer:phone" uui="not
        // set">. An empty variable prints not set, and a field is appended after a colon only when
        // both the variable and the field are non-empty.
        StringBuffer sb = new StringBuffer("Consultation Call <name=\"");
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
        
        // A freshly added item with no name gets a unique name built from the prefix, and the
        // visuals are refreshed so the tree shows it. The name is written before the add-variable
        // request, so the model sent with the request already carries it.
        IFlowItem flowItem = getFlowItem();
        
        //  Set the implicit variable name to uniquely named untitled...
        if (flowItem.getProperty("Name").length() == 0) {
            flowItem.setProperty("Name", getUniqueItemName(NEW_CONSULTATION_CALL_NAME_PREFIX));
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
