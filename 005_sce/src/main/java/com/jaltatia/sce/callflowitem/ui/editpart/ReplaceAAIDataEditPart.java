/*
 * Edits the properties of a Replace AAI Data flow item, shown in the property sheet as four
 * variable/field combo pairs: original AAI data, application data, collected digits and a settable
 * result. addPropertyDescriptors builds one label provider per combo and keeps it in a field.
 * getItemPropertyValue and setItemPropertyValue then use those same providers to convert between
 * the string stored in the flow item and the integer index a combo works with, so the descriptors
 * must be built before any value is read or written. getText renders the stored names as an
 * assignment-style label for the tree.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ReplaceAAIDataEditPart extends FlowItemTreeEditPart
{
    /**
     * Each provider holds the choice list of one combo. The variable providers list project
     * variables, and the field providers list the fields of whichever variable was stored when the
     * descriptors were built.
     */
    private ComboBoxPropertySourceLabelProvider origAAILabelProvider;
    private ComboBoxPropertySourceLabelProvider origAAIFieldLabelProvider;
    private ComboBoxPropertySourceLabelProvider collDigitsLabelProvider;
    private ComboBoxPropertySourceLabelProvider collDigitsFieldLabelProvider;

    private ComboBoxPropertySourceLabelProvider asaiLabelProvider;
    private ComboBoxPropertySourceLabelProvider asaiFieldLabelProvider;

    /**
     * The result pair is filled from getSettableProjectVariables and getSettableVariableFields,
     * unlike the three source pairs, so only settable targets can be picked.
     */
    private ComboBoxPropertySourceLabelProvider resultLabelProvider;
    private ComboBoxPropertySourceLabelProvider resultFieldLabelProvider;
    
    public ReplaceAAIDataEditPart(java.lang.Object model)
    {
        super(model);
    }

    protected String getImagePath()
    {
        return "assign.gif";
    }

    /**
     * Each stored variable id is read first because the field list of a pair is taken once, here,
     * from the variable chosen at this moment. Picking another variable later does not change the
     * arrays handed to these descriptors.
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        PropertyDescriptor descriptor = null;
        List<IPropertyDescriptor> descriptors = list;
        IFlowItem model = (IFlowItem)getModel();
        String origAAIVarId = model.getProperty("orgiaaivarid");
        String[] origAAIVariables = getProjectVariables();
        String[] origAAIFields = getVariableFields(origAAIVarId);

        String collDigitsVarId = model.getProperty("collDigitsVarId");
        String[] collDigitsVariables = getProjectVariables();
        String[] collDigitsFields = getVariableFields(collDigitsVarId);

        String asaiVarId = model.getProperty("asaiVarId");
        String[] asaiVariables = getProjectVariables();
        String[] asaiFields = getVariableFields(asaiVarId);

        String destVarId = model.getProperty("aairesultVarId");
        String[] destVariables = getSettableProjectVariables();
        String[] destVarFields = getSettableVariableFields(destVarId);

        // These assignments are what the get and set methods below rely on, since they look values
        // up through these same fields.
        origAAILabelProvider = new ComboBoxPropertySourceLabelProvider("", origAAIVariables);
        origAAIFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", origAAIFields);
        collDigitsLabelProvider = new ComboBoxPropertySourceLabelProvider("", collDigitsVariables);
        collDigitsFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", collDigitsFields);
        asaiLabelProvider = new ComboBoxPropertySourceLabelProvider("", asaiVariables);
        asaiFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", asaiFields);
        resultLabelProvider = new ComboBoxPropertySourceLabelProvider("", destVariables);
        resultFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", destVarFields);

        // Original AAI variable
        descriptor = new ComboBoxPropertyDescriptor("orgiaaivarid", "Original AAI Variable", origAAIVariables);
        descriptor.setLabelProvider(origAAILabelProvider);
        // Always-incompatible hides the property when several flow items are selected together in
        // the property sheet; every descriptor in this method does the same.
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The original aai variable");
        descriptors.add(descriptor);

        // original aai variable field
        descriptor = new ComboBoxPropertyDescriptor("origaaifieldid", "Original AAI Variable Field", origAAIFields);
        descriptor.setLabelProvider(origAAIFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The original aai variable fields");
        descriptors.add(descriptor);
        
        // asai data variable
        descriptor = new ComboBoxPropertyDescriptor("asaiVarId", "Application Data Variable", asaiVariables);
        descriptor.setLabelProvider(asaiLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The dpplication data variable");
        descriptors.add(descriptor);

        // asai data variable field
        descriptor = new ComboBoxPropertyDescriptor("asaiFieldId", "Application Data Variable Field", asaiFields);
        descriptor.setLabelProvider(asaiFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The applicaiton data variable fields");
        descriptors.add(descriptor);

        // Collected Digits variable
        descriptor = new ComboBoxPropertyDescriptor("collDigitsVarId", "Collected Digits Variable", collDigitsVariables);
        descriptor.setLabelProvider(collDigitsLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The Collected Digits variable");
        descriptors.add(descriptor);

        // Collected Digits variable field
        descriptor = new ComboBoxPropertyDescriptor("collDigitsFieldId", "Collected Digits Variable Field", collDigitsFields);
        descriptor.setLabelProvider(collDigitsFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The Collected Digits variable fields");
        descriptors.add(descriptor);

        // new aai data variable
        descriptor = new ComboBoxPropertyDescriptor("aairesultVarId", "Result Variable", destVariables);
        descriptor.setLabelProvider(resultLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The result variable");
        descriptors.add(descriptor);

        // new aai data variable field
        descriptor = new ComboBoxPropertyDescriptor("aairesultFieldId", "Result Variable Field", destVarFields);
        descriptor.setLabelProvider(resultFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The result variable fields");
        descriptors.add(descriptor);
    }

    /**
     * Each combo property answers the index of its stored string within the matching provider's
     * list, which is how the combo knows which entry to show. Any other id falls through to the
     * inherited lookup.
     */
    protected Object getItemPropertyValue(String propId)
    {
        IFlowItem model = (IFlowItem)getModel();
        String value = model.getProperty(propId);

        if(propId.equals("orgiaaivarid"))
            return origAAILabelProvider.propStringToInteger(value);

        if(propId.equals("origaaifieldid"))
            return origAAIFieldLabelProvider.propStringToInteger(value);

        if(propId.equals("collDigitsVarId"))
            return collDigitsLabelProvider.propStringToInteger(value);

        if(propId.equals("collDigitsFieldId"))
            return collDigitsFieldLabelProvider.propStringToInteger(value);

        if(propId.equals("asaiVarId"))
            return asaiLabelProvider.propStringToInteger(value);

        if(propId.equals("asaiFieldId"))
            return asaiFieldLabelProvider.propStringToInteger(value);

        if(propId.equals("aairesultVarId"))
            return resultLabelProvider.propStringToInteger(value);
        
        if(propId.equals("aairesultFieldId"))
            return resultFieldLabelProvider.propStringToInteger(value);

        return super.getItemPropertyValue(propId);
    }

    /**
     * A variable pick passes its field provider and field property id so the helper can also
     * handle the dependent field. The trailing null sits where ReturnEventEditPart passes its
     * constant property id, and this item has no constant. Field picks go to
     * variableFieldSelected, and any other id is stored as the String the property sheet supplied.
     */
    protected void setItemPropertyValue(String propId, Object value)
    {
        IFlowItem model = (IFlowItem)getModel();
        if(propId.equals("orgiaaivarid"))
        {
            variableSelected(origAAILabelProvider, origAAIFieldLabelProvider, propId, (Integer)value, "origaaifieldid",
                    null);
        }

        else if(propId.equals("origaaifieldid"))
            variableFieldSelected(origAAIFieldLabelProvider, propId, (Integer)value);

        else if(propId.equals("collDigitsVarId"))
        {
            variableSelected(collDigitsLabelProvider, collDigitsFieldLabelProvider, propId, (Integer)value,
                    "collDigitsFieldId", null);
        }

        else if(propId.equals("collDigitsFieldId"))
            variableFieldSelected(collDigitsFieldLabelProvider, propId, (Integer)value);

        else if(propId.equals("asaiVarId"))
            variableSelected(asaiLabelProvider, asaiFieldLabelProvider, propId, (Integer)value, "asaiFieldId", null);

        else if(propId.equals("asaiFieldId"))
            variableFieldSelected(asaiFieldLabelProvider, propId, (Integer)value);

        else if(propId.equals("aairesultVarId"))
        {
            variableSelected(resultLabelProvider, resultFieldLabelProvider, propId, (Integer)value, "aairesultFieldId",
                    null);
        }

        else if(propId.equals("aairesultFieldId"))
            variableFieldSelected(resultFieldLabelProvider, propId, (Integer)value);
        else
            model.setProperty(propId, (String)value);
    }
    
    /**
     * Builds "Replace AAI Data <result:field = ReplaceAAIData(orig:field, asai:field,
     * digits:field) >", adding each ":field" only when that field is non-empty. Example: result r
     * with no field, original o with field f, application data a and no collected digits give
     * "Replace AAI Data <r = ReplaceAAIData(o:f, a) >".
     */
    public String getText()
    {
        IFlowItem model = getFlowItem();
        StringBuilder sb = new StringBuilder();
        sb.append("Replace AAI Data <");

        String origAAIVarName = model.getProperty("orgiaaivarid");
        String origAAIFieldName = model.getProperty("origaaifieldid");
        String collDigitsVarName = model.getProperty("collDigitsVarId");
        String collDigitsFieldName = model.getProperty("collDigitsFieldId");
        String asaiVarName = model.getProperty("asaiVarId");
        String asaiFieldName = model.getProperty("asaiFieldId");
        String resultVarName = model.getProperty("aairesultVarId");
        String resultFieldName = model.getProperty("aairesultFieldId");

        // The assignment head and the original variable are written only when a result variable is
        // set; with none, the label continues straight to the application data and collected
        // digits parts.
        if(resultVarName != null && resultVarName.length() > 0)
        {
            sb.append(resultVarName);
            if(resultFieldName != null && resultFieldName.length() > 0)
                sb.append(":").append(resultFieldName);

            sb.append(" = ReplaceAAIData(");
            if(origAAIVarName != null && origAAIVarName.length() > 0)
            {
                sb.append(origAAIVarName);
                if(origAAIFieldName != null && origAAIFieldName.length() > 0)
                    sb.append(":").append(origAAIFieldName);
            }
        }

        // Application data is written before collected digits, matching the order of the
        // descriptors rather than the order the properties were read above.
        if(asaiVarName != null && asaiVarName.length() > 0)
        {
            sb.append(", ");
            sb.append(asaiVarName);
            if(asaiFieldName != null && asaiFieldName.length() > 0)
                sb.append(":").append(asaiFieldName);
        }

        if(collDigitsVarName != null && collDigitsVarName.length() > 0)
        {
            sb.append(", ");
            sb.append(collDigitsVarName);
            if(collDigitsFieldName != null && collDigitsFieldName.length() > 0)
                sb.append(":").append(collDigitsFieldName);
        }

        sb.append(") ");
        sb.append(">");
        return sb.toString();
    }
}
