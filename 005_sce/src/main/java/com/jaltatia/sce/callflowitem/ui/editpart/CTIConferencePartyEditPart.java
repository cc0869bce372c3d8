/*
 * Presents one conference party in the tree and the property sheet with a single choice: the
 * variable, and optionally its field, that holds the party number. addPropertyDescriptors creates
 * the two label providers that getItemPropertyValue and setItemPropertyValue then use to convert
 * between stored names and combo indices, so it must run before either of them. getText shows the
 * chosen variable and field as the item's label.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CTIConferencePartyEditPart extends FlowItemTreeEditPart {

    /** Party Number variable label provider */
    private ComboBoxPropertySourceLabelProvider partyNumberVariableLabelProvider;
	
    /** Party Number field label provider */
    private ComboBoxPropertySourceLabelProvider partyNumberVarFieldLabelProvider;
	
    
    public CTIConferencePartyEditPart() {
    	super();
    }

    public CTIConferencePartyEditPart(Object model) {
        super(model);
    }
    
	protected String getImagePath() {
		return "CTIconference.gif";
	}

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        PropertyDescriptor descriptor = null;
        String propDisplay = null;
        String[] variables = getProjectVariables();
        // The field list follows the variable stored when descriptors are built. Picking a
        // different variable later goes through variableSelected, which is given this field
        // provider as well.
        String[] varFields = getVariableFields(getFlowItem().getProperty("party.number.var.id"));
        
        // Kept in fields because both value methods need the same lists. They stay null until this
        // method has run.
        partyNumberVariableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
        partyNumberVarFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varFields);
        
        propDisplay = "Party Number Variable";
        descriptor = new ComboBoxPropertyDescriptor("party.number.var.id", propDisplay, variables);
        descriptor.setLabelProvider(partyNumberVariableLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable that contain the party number.");
        list.add(descriptor);

        propDisplay = "Party Number Variable Field";
        descriptor = new ComboBoxPropertyDescriptor("party.number.var.field.id", propDisplay, varFields);
        descriptor.setLabelProvider(partyNumberVarFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable field that contains the party number if the variable is a complex variable.");
        list.add(descriptor);
    }
    
   /**
    * Both properties are read as names and returned as combo indices. Any other id yields null,
    * since no other property is described.
    */
   protected Object getItemPropertyValue(String propId) {
        IFlowItem model = (IFlowItem)getModel();
        
        if (propId.equals("party.number.var.id")) {
            String varName = model.getProperty(propId);
            return partyNumberVariableLabelProvider.propStringToInteger(varName);
        } 
        else if (propId.equals("party.number.var.field.id")) {
            String fieldName = model.getProperty(propId);
            return partyNumberVarFieldLabelProvider.propStringToInteger(fieldName);
        }
    	return null;
    }
    
    /**
     * Combo values arrive as Integer indices, and choosing a variable also passes the field
     * provider and field id to variableSelected. Other ids are ignored.
     */
    protected void setItemPropertyValue(String propId, Object value) {
        if (propId.equals("party.number.var.id")) {
            variableSelected(partyNumberVariableLabelProvider, partyNumberVarFieldLabelProvider, propId, (Integer)value, "party.number.var.field.id", null);
        }
        else if (propId.equals("party.number.var.field.id")) {
            variableFieldSelected(partyNumberVarFieldLabelProvider, propId, (Integer)value);
        }
    }
	
	/**
	 * For variable num with field digits, the label is Conference Party <number="num:digits">. An
	 * empty variable shows not set, and no field is shown.
	 */
	public String getText() {
    	IFlowItem model = (IFlowItem)getModel();
    	StringBuffer sb = new StringBuffer("Conference Party");
    	sb.append(" <number=\"");
    	//varid:fieldid
    	String name = model.getProperty("party.number.var.id");
    	if (name.length() != 0) {
	        sb.append(name);
	        String fieldName = model.getProperty("party.number.var.field.id");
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

}
