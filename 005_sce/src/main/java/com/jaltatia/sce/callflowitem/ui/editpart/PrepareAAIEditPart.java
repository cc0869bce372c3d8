/*
 * Shows a Prepare AAI flow item in the call-flow tree and lets its properties be edited in the
 * property sheet. addPropertyDescriptors reads the stored mode and variable choices, builds a
 * combo label provider for each variable and for that variable's fields, and keeps them in fields.
 * getItemPropertyValue and setItemPropertyValue then use those same providers to convert between
 * stored strings and combo indexes, so addPropertyDescriptors must have run for the current model
 * before any of them is called. The stored mode decides which descriptors are shown, and getText
 * turns the same properties into a one-line pseudo-call summary.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.PrepareAAI;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class PrepareAAIEditPart extends FlowItemTreeEditPart
{

    /****************************************************************************
     * 
     * Instance Data
     */
    private static final ComboBoxPropertySourceLabelProvider MODE_LABEL_PROVIDER = new ComboBoxPropertySourceLabelProvider("", PrepareAAI.AAI_MODES);

    /**
     * The providers come in pairs: one lists variables, the other lists fields of the variable
     * stored when the sheet was built. Each call to addPropertyDescriptors replaces all ten, so
     * field lists follow the latest stored variable.
     */
    private ComboBoxPropertySourceLabelProvider ucidLabelProvider;
    private ComboBoxPropertySourceLabelProvider ucidFieldLabelProvider;
    private ComboBoxPropertySourceLabelProvider vdnNameLabelProvider;
    private ComboBoxPropertySourceLabelProvider vdnNameFieldLabelProvider;
    private ComboBoxPropertySourceLabelProvider collDigitsLabelProvider;
    private ComboBoxPropertySourceLabelProvider collDigitsFieldLabelProvider;
    private ComboBoxPropertySourceLabelProvider asaiLabelProvider;
    private ComboBoxPropertySourceLabelProvider asaiFieldLabelProvider;
    private ComboBoxPropertySourceLabelProvider resultLabelProvider;
    private ComboBoxPropertySourceLabelProvider resultFieldLabelProvider;
    /****************************************************************************
     * 
     * Methods
     */

    /**************************************************************************
     * PrepareAAIEditPart (constructor)
     * 
     * @param model
     */
    public PrepareAAIEditPart(Object model)
    {
        super(model);
    }

    /**************************************************************************
     * getImagePath 
     * 
     * @return imagePath
     */
    protected String getImagePath() 
    {
        return "assign.gif";
    }

    /**************************************************************************
     * addPropertyDescriptors - creates and install all of the properties used
     *                          by this item.
     * @param list
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        IFlowItem model = (IFlowItem)getModel();
        // The mode is read once. It alone decides below whether the three Shared-only variable
        // pairs are offered.
        String mode = model.getProperty("mode");
        PropertyDescriptor descriptor = new ComboBoxPropertyDescriptor("mode", "Mode", PrepareAAI.AAI_MODES);
        descriptor.setLabelProvider(MODE_LABEL_PROVIDER);
        // An always-incompatible descriptor is left out of the property sheet when several
        // elements are selected together, so these properties are edited one item at a time; every
        // descriptor here sets it.
        descriptor.setAlwaysIncompatible(true); 
        descriptor.setDescription("AAI Mode");
        list.add(descriptor);
     
        String ucidVarId = model.getProperty("ucidVarId");
        // Each input variable combo offers every project variable. The field combo next to it
        // offers only the fields of the variable already stored on the item, so picking another
        // variable changes the field choices once the descriptors are rebuilt.
        String[] ucidVariables = getProjectVariables();
        String[] ucidFields = getVariableFields(ucidVarId);
        
        String vdnNameVarId = model.getProperty("vdnNameVarId");
        String[] vdnNameVariables = getProjectVariables();
        String[] vdnNameFields = getVariableFields(vdnNameVarId);

        String collDigitsVarId = model.getProperty("collDigitsVarId");
        String[] collDigitsVariables = getProjectVariables();
        String[] collDigitsFields = getVariableFields(collDigitsVarId);

        String asaiVarId = model.getProperty("asaiVarId");
        String[] asaiVariables = getProjectVariables();
        String[] asaiFields = getVariableFields(asaiVarId);
        
        String destVarId = model.getProperty("aairesultVarId");
        // The result is an assignment target, so it draws on the settable variants rather than the
        // plain project variables used for the four inputs.
        String[] destVariables = getSettableProjectVariables();
        String[] destVarFields = getSettableVariableFields(destVarId);

        // All five provider pairs are created whatever the mode, including the three pairs whose
        // descriptors Shared mode alone adds. This way getItemPropertyValue and
        // setItemPropertyValue always find a provider for any of these property ids.
        ucidLabelProvider = new ComboBoxPropertySourceLabelProvider("", ucidVariables);
        ucidFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", ucidFields);
        vdnNameLabelProvider = new ComboBoxPropertySourceLabelProvider("", vdnNameVariables);
        vdnNameFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", vdnNameFields);
        collDigitsLabelProvider = new ComboBoxPropertySourceLabelProvider("", collDigitsVariables);
        collDigitsFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", collDigitsFields);
        asaiLabelProvider = new ComboBoxPropertySourceLabelProvider("", asaiVariables);
        asaiFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", asaiFields);
        resultLabelProvider = new ComboBoxPropertySourceLabelProvider("", destVariables);
        resultFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", destVarFields);
        
        //The UCID, VDN name and collected digits variables and their fields are only applicable when in Shared mode
        if(mode.equals("Shared")){
	        // In Shared mode the list ends with eleven descriptors: mode, three Shared-only pairs
	        // and two pairs that are always added. In any other mode it has five.
	        descriptor = new ComboBoxPropertyDescriptor("ucidVarId", "UCID Variable", ucidVariables);
	        descriptor.setLabelProvider(ucidLabelProvider);
	        descriptor.setAlwaysIncompatible(true); 
	        descriptor.setDescription("The UCID variable");
	        list.add(descriptor);
	
	        descriptor = new ComboBoxPropertyDescriptor("ucidFieldId", "UCID Variable Field", ucidFields);
	        descriptor.setLabelProvider(ucidFieldLabelProvider);
	        descriptor.setAlwaysIncompatible(true); 
	        descriptor.setDescription("The UCID variable fields");
	        list.add(descriptor);
	        
	        descriptor = new ComboBoxPropertyDescriptor("vdnNameVarId", "VDN Name Variable", vdnNameVariables);
	        descriptor.setLabelProvider(vdnNameLabelProvider);
	        descriptor.setAlwaysIncompatible(true); 
	        descriptor.setDescription("The VDN Name variable");
	        list.add(descriptor);
	
	        descriptor = new ComboBoxPropertyDescriptor("vdnNameFieldId", "VDN Name Variable Field", vdnNameFields);
	        descriptor.setLabelProvider(vdnNameFieldLabelProvider);
	        descriptor.setAlwaysIncompatible(true); 
	        descriptor.setDescription("The VDN Name variable fields");
	        list.add(descriptor);
	        
	        descriptor = new ComboBoxPropertyDescriptor("collDigitsVarId", "Collected Digits Variable", collDigitsVariables);
	        descriptor.setLabelProvider(collDigitsLabelProvider);
	        descriptor.setAlwaysIncompatible(true); 
	        descriptor.setDescription("The Collected Digits variable");
	        list.add(descriptor);
	
	        descriptor = new ComboBoxPropertyDescriptor("collDigitsFieldId", "Collected Digits Variable Field", collDigitsFields);
	        descriptor.setLabelProvider(collDigitsFieldLabelProvider);
	        descriptor.setAlwaysIncompatible(true); 
	        descriptor.setDescription("The Collected Digits variable fields");
	        list.add(descriptor);
        }
        //In every mode, the AppData and Result variables are used
        descriptor = new ComboBoxPropertyDescriptor("asaiVarId", "Application Data Variable", asaiVariables);
        descriptor.setLabelProvider(asaiLabelProvider);
        descriptor.setAlwaysIncompatible(true); 
        descriptor.setDescription("The dpplication data variable");
        list.add(descriptor);
        
        descriptor = new ComboBoxPropertyDescriptor("asaiFieldId", "Application Data Variable Field", asaiFields);
        descriptor.setLabelProvider(asaiFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true); 
        descriptor.setDescription("The applicaiton data variable fields");
        list.add(descriptor);         
        
        descriptor = new ComboBoxPropertyDescriptor("aairesultVarId", "Result Variable", destVariables);
        descriptor.setLabelProvider(resultLabelProvider);
        descriptor.setAlwaysIncompatible(true); 
        descriptor.setDescription("The result variable");
        list.add(descriptor);
  
        descriptor = new ComboBoxPropertyDescriptor("aairesultFieldId", "Result Variable Field", destVarFields);
        descriptor.setLabelProvider(resultFieldLabelProvider);
        descriptor.setAlwaysIncompatible(true); 
        descriptor.setDescription("The result variable fields");
        list.add(descriptor);
    }

   /**************************************************************************
    * getItemPropertyValue - returns the value of the requested property by
    *                        parsing the value returned by the item's 
    *                        getProperty method and mapping it to a property 
    *                        value
    *                        the UI.
    *                        
    * @param propId
    */
    protected Object getItemPropertyValue(final String propId)
    {
       // The stored string is fetched once for every property id, including ids that end up
       // handled by the superclass.
       IFlowItem model = (IFlowItem)getModel();
       String value = model.getProperty(propId);

       // The mode is returned as its position in PrepareAAI.AAI_MODES, the same array
       // MODE_LABEL_PROVIDER and the mode combo were built from. For example a stored value equal
       // to the array's third entry gives 2, and a value found nowhere in the array gives -1.
       if(propId.equals("mode"))
       {
           //go through our list of AAI modes, then return the one that 
           //matches the property we're looking for
           for(int i=0; i< PrepareAAI.AAI_MODES.length; i++){
               if(value.equals(PrepareAAI.AAI_MODES[i]))
                   return new Integer(i);
           }
           return new Integer(-1);
       }
       if (propId.equals("ucidVarId"))
       {
          // Variable and field ids are converted by the provider built in addPropertyDescriptors,
          // so the index refers to the list that was current when the sheet was last built.
          return ucidLabelProvider.propStringToInteger(value);
       }
       if (propId.equals("ucidFieldId"))
       {

          return ucidFieldLabelProvider.propStringToInteger(value);
       }
       
       if (propId.equals("vdnNameVarId"))
       {
          return vdnNameLabelProvider.propStringToInteger(value);
       }
       if (propId.equals("vdnNameFieldId"))
       {

          return vdnNameFieldLabelProvider.propStringToInteger(value);
       }
       
       if (propId.equals("collDigitsVarId"))
       {
          return collDigitsLabelProvider.propStringToInteger(value);
       }
       if (propId.equals("collDigitsFieldId"))
       {

          return collDigitsFieldLabelProvider.propStringToInteger(value);
       }
       if (propId.equals("asaiVarId"))
       {
          return asaiLabelProvider.propStringToInteger(value);
       }
       if (propId.equals("asaiFieldId"))
       {

          return asaiFieldLabelProvider.propStringToInteger(value);
       }
       if (propId.equals("aairesultVarId"))
       {
           return resultLabelProvider.propStringToInteger(value);
       }
        if (propId.equals("aairesultFieldId"))
        {
           return resultFieldLabelProvider.propStringToInteger(value);        
        }
       // Any id not matched above, one of this item's eleven or not, is answered by the
       // superclass.
       return super.getItemPropertyValue(propId);
    }

    /**************************************************************************
     * setItemPropertyValue - assign the value of the requested property by
     *                        parsing the value returned by the item's 
     *                        setProperty method and mapping it to a property 
     *                        value
     *                        the UI.
     *                        
     * @param propId
     */
     protected void setItemPropertyValue(final String propId, final Object value)
     {
        IFlowItem model = (IFlowItem)getModel();

        if(propId.equals("mode"))
        {
            // The combo hands back an index; it is turned back into the mode name by reading the
            // same array, the inverse of the lookup in getItemPropertyValue.
            model.setProperty(propId, PrepareAAI.AAI_MODES[((Integer)value).intValue()]);
        }else if (propId.equals("ucidVarId"))
        {
            // variableSelected receives the variable provider, the field provider and the id of
            // the paired field property, so the variable and its field are handled together. The
            // last argument is null here; PromptEditPart passes its constant property Name in that
            // place.
            variableSelected(ucidLabelProvider, ucidFieldLabelProvider, propId, (Integer)value, "ucidFieldId", null);
        }
        else if (propId.equals("ucidFieldId"))
        {
            // A field index is resolved through the field provider of the same pair that
            // getItemPropertyValue used to produce it.
            variableFieldSelected(ucidFieldLabelProvider, propId, (Integer)value);
        } 
        else if (propId.equals("vdnNameVarId"))
        {
            variableSelected(vdnNameLabelProvider, vdnNameFieldLabelProvider, propId, (Integer)value, "vdnNameFieldId", null);
        }
        else if (propId.equals("vdnNameFieldId"))
        {
            variableFieldSelected(vdnNameFieldLabelProvider, propId, (Integer)value);
        }        
        else if (propId.equals("collDigitsVarId"))
        {
            variableSelected(collDigitsLabelProvider, collDigitsFieldLabelProvider, propId, (Integer)value, "collDigitsFieldId", null);
        }
        else if (propId.equals("collDigitsFieldId"))
        {
            variableFieldSelected(collDigitsFieldLabelProvider, propId, (Integer)value);
        }
       
        else if (propId.equals("asaiVarId"))
        {
            variableSelected(asaiLabelProvider, asaiFieldLabelProvider, propId, (Integer)value, "asaiFieldId", null);
        }
        else if (propId.equals("asaiFieldId"))
        {
            variableFieldSelected(asaiFieldLabelProvider, propId, (Integer)value);
        }         
        else if (propId.equals("aairesultVarId"))
        {
            // The result pair goes through the same helper as the inputs, with the providers built
            // from the settable lists.
            variableSelected(resultLabelProvider, resultFieldLabelProvider, propId, (Integer)value, "aairesultFieldId", null);
    
        } else if (propId.equals("aairesultFieldId"))
        {
            variableFieldSelected(resultFieldLabelProvider, propId, (Integer)value);
        }        
        else {
            // Ids not matched above are stored directly, and the value is expected to already be a
            // String.
            model.setProperty(propId,(String)value);
        }
     }
    
    /**************************************************************************
     * getText - returns the text to be displayed for this object.
     * 
     * @return text
     */
    public String getText()
    {
        // getText reads every property up front, whether or not the current mode uses it.
        IFlowItem model = getFlowItem();
        
        String mode = model.getProperty("mode");
        
        StringBuilder sb = new StringBuilder();
        sb.append("Prepare AAI <");
        
        String ucidVarName = model.getProperty("ucidVarId");
        String ucidFieldName = model.getProperty("ucidFieldId");
       
        String vdnNameVarName = model.getProperty("vdnNameVarId");
        String vdnNameFieldName = model.getProperty("vdnNameFieldId");
        
        String collDigitsVarName = model.getProperty("collDigitsVarId");
        String collDigitsFieldName = model.getProperty("collDigitsFieldId");
        

        String asaiVarName = model.getProperty("asaiVarId");
        String asaiFieldName = model.getProperty("asaiFieldId");
        
        String resultVarName = model.getProperty("aairesultVarId");
        String resultFieldName = model.getProperty("aairesultFieldId");
        
        // The assignment prefix and the quoted mode are written only when a result variable is
        // set. Example: result variable R with field F, mode Shared and UCID variable U gives
        // "Prepare AAI <R:F = prepareAAI( 'Shared', U) >".
        if (resultVarName != null && resultVarName.length() > 0)
        {
            sb.append(resultVarName);
            if (resultFieldName != null && resultFieldName.length() > 0)
                sb.append(":").append(resultFieldName);
            sb.append(" = prepareAAI( '");
            sb.append(mode);
            sb.append("'");
        }
        
        // The Shared-only arguments are appended whatever the result variable holds, each with a
        // leading comma and with ":field" only when a field is set.
        if(mode.equals("Shared")){
	        if (ucidVarName != null && ucidVarName.length() > 0)
	        {
	            sb.append(", ");
	            sb.append(ucidVarName);
	            if (ucidFieldName != null && ucidFieldName.length() > 0)
	                sb.append(":").append(ucidFieldName);
	        }
	        
	        if (vdnNameVarName!= null && vdnNameVarName.length() > 0)
	        {
	            sb.append(", ");
	            sb.append(vdnNameVarName);
	            if (vdnNameFieldName!= null && vdnNameFieldName.length() > 0)
	                sb.append(":").append(vdnNameFieldName);
	        }
	        
	        if (collDigitsVarName != null && collDigitsVarName.length() > 0)
	        {
	            sb.append(", ");
	            sb.append(collDigitsVarName);
	            if (collDigitsFieldName != null && collDigitsFieldName.length() > 0)
	                sb.append(":").append(collDigitsFieldName);
	        }
        }
        
        // Application data is appended in every mode, after any Shared arguments. With only
        // application data variable A set the summary is "Prepare AAI <, A) >", since the prefix
        // above was skipped.
        if (asaiVarName != null && asaiVarName.length() > 0)
        {
            sb.append(", ");
            sb.append(asaiVarName);
            if (asaiFieldName != null && asaiFieldName.length() > 0)
                sb.append(":").append(asaiFieldName);
        }
        
        // The closing parenthesis and bracket are appended unconditionally, so the summary always
        // ends in ") >".
        sb.append(") ");
        sb.append(">");

        return sb.toString();
    }
}
