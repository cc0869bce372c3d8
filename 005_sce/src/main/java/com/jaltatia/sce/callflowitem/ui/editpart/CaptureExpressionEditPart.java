package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/** This class controls the display of the Capture Expression flow item
  * tree editor and property views.
  */
public class CaptureExpressionEditPart extends FlowItemTreeEditPart 
{
    /** Label providers for the variable and variable field drop downs */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;
    /**
     * Its choices hang on the selected variable, so it is rebuilt together with the variable list
     * on each descriptor pass.
     */
    private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider;
    
    /** Create a new CaptureExpressionEditPart
      */
    public CaptureExpressionEditPart(Object model)
    {
        super(model);
    }
    
    /** Get the image that will be displayed in the property tab for this flow item.
      */
    protected String getImagePath() 
    {
        return "captureexpr.gif";
    }
    
    /** Adds the property sources (displayed in the property view for a flow item)
      * 
      * @param list the arraylist to which the property sources will be added.
      */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) 
    {
        String varId = null;
        PropertyDescriptor descriptor = null;
        String propDisplay = null;
        String[] variables;
        String[] varFields;
        
        // *************************************
        // Read the currently selected variable.
        // *************************************
        varId = getFlowItem().getProperty("varname");
      
        // ************************************
        // Get the list of project variables, and the list of fields for the selected variable.
        // ************************************
        variables = getProjectVariables();
        // The field choices come from the variable selected at this moment, so picking a different
        // variable needs the descriptors rebuilt before the field list matches.
        varFields = getVariableFields(varId);

        // ************************************
        // Setup the label providers.
        // ************************************
        variableLabelProvider = new ComboBoxPropertySourceLabelProvider(variables);
        // Unlike the CTI edit parts, these providers are built without the extra leading string
        // argument.
        variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider(varFields);

        // ************************************
        // Variable Name
        //
        // ************************************
        propDisplay = "Variable";
        descriptor = new ComboBoxPropertyDescriptor("varname", propDisplay, variables); 
        descriptor.setLabelProvider(variableLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The variable that will store the captured data.");
        list.add(descriptor);
        
        // ************************************
        // Field
        //
        // ************************************
        propDisplay = "Variable Field";
        descriptor = new ComboBoxPropertyDescriptor("varfield", propDisplay, varFields); 
        descriptor.setLabelProvider(variableFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The variable field to store the captured data if the data will be a string.");
        list.add(descriptor);
        
        // ************************************
        // Expression 
        //
        // ************************************
        propDisplay = "Expression";
        descriptor = new TextPropertyDescriptor("expr", propDisplay);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The ECMA script expression to capture into a session variable.");
        list.add(descriptor);
    }
    
    /** Gets the value of the property displayed in the property view for a flow item
      * @param propId unique id of the property to get.
      * 
      * @return Object object value of the property
      */
    protected Object getItemPropertyValue(String propId) 
    {
        String varName = null;
        
        if (propId.equals("varname")) {
            varName = getFlowItem().getProperty(propId);
            // The model holds names and the combos hold indices, so each of the two combo
            // properties is mapped through its own provider.
            return variableLabelProvider.propStringToInteger(varName);
        }        
        // This plain if, not else-if, still works, because the varname branch has already
        // returned.
        if (propId.equals("varfield")) {
            varName = getFlowItem().getProperty(propId);
            return variableFieldLabelProvider.propStringToInteger(varName);
        }
        else {
            // The expression and any other text property come back as the stored String.
            return getFlowItem().getProperty(propId);
        } 
    }
    
    /** Sets the value of the property for a flow item.
      * @param propId unique id of the property to set.
      * @param newValue value of the new property
      */
    protected void setItemPropertyValue(String propId, Object newValue) 
    {
      if (propId.equals("varname")) {
          // varfield is named here as the field property that goes with the variable; no callback
          // is passed.
          variableSelected(variableLabelProvider, 
                           variableFieldLabelProvider, 
                           propId, 
                           (Integer)newValue, 
                           "varfield",  // Constant field name
                           null);       // No callback used
      }
      else if (propId.equals("varfield")) {
          // The index is resolved through the field provider, whose list belongs to the variable
          // picked when the descriptors were last built.
          variableFieldSelected(variableFieldLabelProvider, 
                               propId, 
                               (Integer)newValue);          
      }
      else {
          getFlowItem().setProperty(propId, (String)newValue);
      }
    }

   /** Returns the label that should be displayed in the tree editor.
     * @return String tree label
     */
    public String getText() 
    {
        StringBuilder sb = new StringBuilder("Capture <variable=\"");
        
        // Writes the variable, with its field if one is set, after the opening quote; the empty
        // string is passed through as given.
        appendVarOrConstantToLabel(sb, "", "varname", "varfield");
        
        sb.append("\" expression=\"");
        
        String tmp = getFlowItem().getProperty("expr");
        // An empty expression shows as not set rather than as empty quotes.
        if (tmp.length() == 0) {
            sb.append("not set");
        } 
        else {
            sb.append(tmp);
        }
        sb.append("\">");
        return sb.toString();
    }
}
