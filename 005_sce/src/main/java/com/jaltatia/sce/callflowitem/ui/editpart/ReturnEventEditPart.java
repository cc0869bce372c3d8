/*
 * Edits a Return Event flow item, whose threshold is given either as a constant in
 * ActivateIteration or as a variable with an optional field. The constant is a free text property.
 * The variable and field are combos whose label providers are built in addPropertyDescriptors and
 * then used by the get and set methods to map between stored names and combo indexes. Setting
 * either form passes the other form's property ids to the inherited helpers. getText shows
 * whichever form is stored, or 0 when neither is.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ReturnEventEditPart extends FlowItemTreeEditPart
{
    /**
     * Lists the project variables for the threshold variable combo.
     */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;
    /**
     * Lists the fields of the variable stored in threshold.var when the descriptors were built.
     */
    private ComboBoxPropertySourceLabelProvider thresholdVarFieldLabelProvider;

    public ReturnEventEditPart(Object model)
    {
        super(model);
    }

    protected String getImagePath()
    {
        return "returnevent.gif";
    }

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        PropertyDescriptor descriptor = null;
        List<IPropertyDescriptor> descriptors = list;
        String[] variables = getProjectVariables();
        // The field list comes from the variable stored now, so it matches the variable already
        // picked.
        String[] thresholdVarFields = getVariableFields(getFlowItem().getProperty("threshold.var"));

        variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
        thresholdVarFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", thresholdVarFields);

        String propDisplay = "Threshold";
        descriptor = new TextPropertyDescriptor("ActivateIteration", propDisplay);
        // Hidden when several items are selected together, like the two combos below.
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The number of times to handle the event regularily before returning the event.");
        descriptors.add(descriptor);

        propDisplay = "Threshold Variable";
        descriptor = new ComboBoxPropertyDescriptor("threshold.var", propDisplay, variables);
        descriptor.setLabelProvider(variableLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable that contains the threshold value.");
        descriptors.add(descriptor);

        propDisplay = "Threshold Variable Field";
        descriptor = new ComboBoxPropertyDescriptor("threshold.field", propDisplay, thresholdVarFields);
        descriptor.setLabelProvider(thresholdVarFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable field that contains the threshold value if the variable is a complex variable.");
        descriptors.add(descriptor);
    }

    /**
     * The constant is returned as its raw string for the text cell, and the variable and field are
     * returned as indexes into their providers' lists. Any other id answers null.
     */
    protected Object getItemPropertyValue(String propId)
    {
        if(propId.equals("ActivateIteration"))
        {
            return getFlowItem().getProperty(propId);
        }
        else if(propId.equals("threshold.var"))
        {
            String varName = getFlowItem().getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        }
        else if(propId.equals("threshold.field"))
        {
            String fieldName = getFlowItem().getProperty(propId);
            return thresholdVarFieldLabelProvider.propStringToInteger(fieldName);
        }
        return null;
    }

    protected void setItemPropertyValue(String propId, Object value)
    {
        if(propId.equals("ActivateIteration"))
        {
            try
            {
                // Validate constant value is an integer
                if(Integer.parseInt((String)value) < 0)
                {
                    throw new NumberFormatException();
                }
                // The variable and field ids are handed over together with the constant.
                constantSelected(propId, (String)value, "threshold.var", "threshold.field");
            }
            catch(NumberFormatException e)
            {
                MessageDialog.openError(getViewer().getControl().getShell(), "Illegal value",
                        "The threshold value must ben an integer greater than or equal to zero.");
            }
        }
        else if(propId.equals("threshold.var"))
            variableSelected(variableLabelProvider, thresholdVarFieldLabelProvider, propId, (Integer)value,
                    "threshold.field", "ActivateIteration");
        else if(propId.equals("threshold.field"))
            variableFieldSelected(thresholdVarFieldLabelProvider, propId, (Integer)value);
    }

    public String getText()
    {
        StringBuilder sb = new StringBuilder("Return Event <threshold=\"");
        // With both the constant and the variable empty, the label reads Return Event
        // <threshold="0">; otherwise the helper writes whichever form is stored.
        if(getFlowItem().getProperty("ActivateIteration").length() == 0
                && getFlowItem().getProperty("threshold.var").length() == 0)
        {
            sb.append(0);
        }
        else
        {
            appendVarOrConstantToLabel(sb, "ActivateIteration", "threshold.var", "threshold.field");
        }
        sb.append("\">");
        return sb.toString();
    }
}
