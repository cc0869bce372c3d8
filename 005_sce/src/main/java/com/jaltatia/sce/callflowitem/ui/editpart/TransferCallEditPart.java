/*
 * Edits a call-transfer flow item in the tree editor. addPropertyDescriptors builds three
 * properties: a variable combo, a variable-field combo and a free-text constant. It keeps the two
 * combo label providers in fields. getItemPropertyValue and setItemPropertyValue later use those
 * same providers to turn stored names into combo indexes and back, so the descriptors must be
 * built before either is called. getText renders the destination and prefers the variable, with
 * its field, over the constant.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.TransferCall;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class TransferCallEditPart extends FlowItemTreeEditPart {

    /**
     * Both providers are assigned only in addPropertyDescriptors and are replaced each time it
     * runs. The property getter and setter read whichever pair was built last.
     */
    ComboBoxPropertySourceLabelProvider labelProvider;
    ComboBoxPropertySourceLabelProvider fieldLabelProvider;

    /**
     * Constructor
     * @param model
     */
    public TransferCallEditPart(Object model) {
        super(model);
    }     
   /* (non-Javadoc)
    * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
    */
    protected String getImagePath() {
        return "ICxfer.gif";
    } 
    
    @SuppressWarnings("unchecked")
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

        String tmp[] = getProjectVariables();
        // Slot 0 is an empty entry so the combo can show no selection. For example, project
        // variables {"a","b"} become {"", "a", "b"}, and "b" sits at index 2.
        String combovariables[] = new String[tmp.length+1];
        combovariables[0] = "";
        System.arraycopy(tmp,0,combovariables,1,tmp.length);
        
        PropertyDescriptor descriptor;
        String propDisplay;

        //Destination variable property
        propDisplay = "Destination Variable";
        labelProvider = new ComboBoxPropertySourceLabelProvider("",combovariables);
        descriptor = new ComboBoxPropertyDescriptor("TransferCall.VAR",propDisplay,combovariables);
        descriptor.setLabelProvider(labelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Destination variable to transfer call to.");
        list.add(descriptor);        

        //Destination variable field property			
        tmp = getVariableFields(getFlowItem().getProperty("TransferCall.VAR"));
        String varfields[] = new String[tmp.length+1];
        varfields[0] = "";
        System.arraycopy(tmp,0,varfields,1,tmp.length);

        fieldLabelProvider = new ComboBoxPropertySourceLabelProvider("",varfields);		                
        propDisplay = "Destination Field";
        descriptor = new ComboBoxPropertyDescriptor("TransferCall.FIELD",propDisplay,varfields);
        descriptor.setLabelProvider(fieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Destination field when using a complex variable to transfer the call");
        list.add(descriptor);

        //Destination constant property
        propDisplay = "Destination Constant";
        descriptor = new TextPropertyDescriptor("TransferCall.CONSTANT",propDisplay);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Constant to transfer call to");
        list.add(descriptor);

        
    }   

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getText()
     */
    public String getText() {
        // The result takes the form Transfer Call <destination="…">. A variable wins over a
        // constant, so if both are stored only the variable is shown.
        StringBuffer sb = new StringBuffer("Transfer Call <destination=\"");
        //get the destination variable name 
        TransferCall item = (TransferCall)getModel();
        String destVariable = item.getProperty("TransferCall.VAR");
        // VAR and CONSTANT are read without a null check, so the model must return a string for
        // both, empty when unset.
        if (destVariable.length() > 0) {
            //get the field name
        	String destField = item.getProperty("TransferCall.FIELD");
            //if it is a complex variable Name:Field
        	if (destField != null && destField.length() > 0) {
                // For example, VAR "caller" with FIELD "number" gives destination="caller:number".
                // An empty or null FIELD leaves just "caller".
                sb.append(destVariable+":"+destField);
            } else {
                sb.append(destVariable);	
            }
        } 
        else if (item.getProperty("TransferCall.CONSTANT").length() != 0) {
            // A constant is wrapped in single quotes to set it apart from a variable name, so
            // 5551000 shows as destination="'5551000'".
            sb.append('\'');
            sb.append(item.getProperty("TransferCall.CONSTANT"));
            sb.append('\'');
        } else {
            sb.append("not set");
        }
        sb.append("\">");
        return sb.toString();
    }

	protected Object getItemPropertyValue(String propId)
	{
	    TransferCall flowItem = (TransferCall)getModel();
		// Combo properties go back to the property sheet as the index of the stored name within
		// the provider's list. The constant is returned as its raw text, and any other id yields
		// null.
		if (propId.equals("TransferCall.VAR"))
		    return labelProvider.propStringToInteger(flowItem.getProperty(propId));			    
		else if (propId.equals("TransferCall.FIELD"))
            return fieldLabelProvider.propStringToInteger(flowItem.getProperty(propId));
        else if (propId.equals("TransferCall.CONSTANT"))
            return flowItem.getProperty("TransferCall.CONSTANT");
        else 
		    return null;
    }      

	protected void setItemPropertyValue(String propId, Object value)
	{
	    // Combo edits arrive as Integer indexes and the constant as a String. Each branch also
	    // hands over the keys of its sibling properties, and ids not listed here are ignored.
	    if (propId.equals("TransferCall.VAR")) {
            //resets the fields				
    		variableSelected(labelProvider,fieldLabelProvider,propId,(Integer)value,"TransferCall.FIELD","TransferCall.CONSTANT");		
		} else if (propId.equals("TransferCall.FIELD")) {
            variableFieldSelected(fieldLabelProvider,propId,(Integer)value);
    	} else if (propId.equals("TransferCall.CONSTANT")) {
            //clears both Variable and Field and sets the value of the destination constant
            constantSelected(propId, (String)value, "TransferCall.VAR", "TransferCall.FIELD");
        }
    }

}
