/*
 * Shows an input field flow item in the call-flow tree and maps its settings to and from
 * property-sheet descriptors. addPropertyDescriptors uses the project nature to choose between
 * speech-input settings and a message recognition target. It also creates the two combo label
 * providers that getItemPropertyValue and setItemPropertyValue later use to turn stored variable
 * names into combo indexes and back. Boolean settings appear as combo index 0 or 1 and are stored
 * as "false"/"true" strings. Turning record-utterance or collect-mark on or off also adds or
 * removes fields on the field's implicit variable through edit-policy requests, and addNotify
 * names a new field and makes sure its implicit variable exists.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.Field;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.GrammarSlotsEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.ImplicitVariableFieldRequest;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.Channel;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The class <code>FieldEditPart</code> is the EditPart for the Field flow
 * item.
 *
 */
public class FieldEditPart extends FlowItemTreeEditPart {

	/**
	 * addNotify passes this prefix to getUniqueItemName when a field arrives with an empty name.
	 */
	private static final String NEW_FIELD_NAME_PREFIX = "untitledInput";
	/**
	 * Each of these arrays lists "false" at index 0 and "true" at index 1, so a stored boolean
	 * maps to index 1 when true and 0 when false.
	 */
	private static final String[] MODAL_SETTINGS = new String[]{"false", "true"};
	private static final String[] RECORD_UTTERANCE = new String[]{"false", "true"};
	private static final String[] COLLECT_MARK = new String[]{"false", "true"};
	private static final String[] BIND_NAME_TO_NODE = new String[]{"false", "true"};
	
	/**
	 * These are assigned only in the non-message-flow branch of addPropertyDescriptors, which is
	 * the only branch that adds the N-Best variable descriptors that read them.
	 */
	private ComboBoxPropertySourceLabelProvider variableLabelProvider;
	private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider;
    
    /**
     * When the project channel's nature class string contains this text, the email
     * recognition-target list is used; otherwise the SMS list is used.
     */
    private static final String EMAIL = "email"; //$NON-NLS-1$

	/**
	 * The field constructor.
	 * @param model The field model
	 */
	public FieldEditPart(Object model) {
		super(model);
	}

	/**
	 * Creates field edit policies.
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		// These are installed after the superclass call, so any policy the superclass placed under
		// one of these role keys is replaced.
		installEditPolicy("ComponentEditPolicy", new ImplicitVariableComponentEditPolicy());
		installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());
		installEditPolicy("implicitVariableField", new GrammarSlotsEditPolicy("com.jaltatia.sce.callflow.field"));
	}
	
	/**
	 * Returns field's description image path.
	 */
	protected String getImagePath(){
		return "field.gif";
	}
	
	/**
	 * Adds edit pane properties of field.
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list){
		String propDisplay = null;
		PropertyDescriptor descriptor = null;
        boolean isMessageFlow = false;

		// If the nature check throws, the exception is logged and isMessageFlow stays false, so
		// the speech-input descriptors are shown.
		try {
			if (getProject().hasNature("com.jaltatia.sce.core.messageflownature")) {
				isMessageFlow = true;
			}
		} catch (Exception e) {
			Log.logException(e, CallflowPlugin.getPluginId());
		}
        
		// Name property
		propDisplay = "Name";
		descriptor = new TextPropertyDescriptor(propDisplay, propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the input field");
		list.add(descriptor);
        
        if(!isMessageFlow){
			propDisplay = "N-Best Constant";
			descriptor = new TextPropertyDescriptor("numNBest", propDisplay);
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("The maximum number of N-Best results to return for the recognized speech input.  For best results choose a number between 1 and 5");
			list.add(descriptor);

			// The field choices come from the variable currently stored under NBestVariableId, so
			// they only update when descriptors are rebuilt.
			String[] variables = getProjectVariables();
			String[] varFields = getVariableFields(getFlowItem().getProperty("NBestVariableId"));
			variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
			variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varFields);
			// N-Best variable property
			propDisplay = "N-Best Variable";
			descriptor = new ComboBoxPropertyDescriptor("NBestVariableId", propDisplay, variables);
			descriptor.setLabelProvider(variableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("The name of the variable that contains the N-Best value");
			list.add(descriptor);
			// N-Best variable field property
			propDisplay = "N-Best Variable Field";
			descriptor = new ComboBoxPropertyDescriptor("NBestVariableFieldId", propDisplay, varFields);
			descriptor.setLabelProvider(variableFieldLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("The name of the complex variable field that contains the N-Best value");
			list.add(descriptor);
			// Modal property
			propDisplay = "Modal";
			// The stored modal setting is read back by getItemPropertyValue as index 1 for true
			// and 0 for false, which matches MODAL_SETTINGS.
			descriptor = new ComboBoxPropertyDescriptor("Modal", propDisplay, FieldEditPart.MODAL_SETTINGS); 
			descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(FieldEditPart.MODAL_SETTINGS));
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("To enable/disable active grammars while collecting the field.  If true, only the fields grammars will be active."); //$NON-NLS-1$
			list.add(descriptor);  
			// Property to enable/disable recording of utterances
			
			propDisplay = "Record Utterance";
			descriptor = new ComboBoxPropertyDescriptor("recordUtterance", propDisplay, FieldEditPart.RECORD_UTTERANCE);
			descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(FieldEditPart.RECORD_UTTERANCE));
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("Records the utterance to an audio file."); //$NON-NLS-1$
			list.add(descriptor);
			// Property to enable/disable collection of SSMl mark data
			
			propDisplay = "Collect Mark Data";
			descriptor = new ComboBoxPropertyDescriptor("collectMark", propDisplay, FieldEditPart.COLLECT_MARK);
			descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(FieldEditPart.COLLECT_MARK));
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("Saves the name of the last encountered SSML Mark and elapsed time since it was encountered."); //$NON-NLS-1$
			list.add(descriptor);
        }
		
		// Added for both message and non-message projects.
		propDisplay = "Bind Name to Node";
		descriptor = new ComboBoxPropertyDescriptor("name.bound", propDisplay, FieldEditPart.BIND_NAME_TO_NODE);
		descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(FieldEditPart.BIND_NAME_TO_NODE));
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("Binds the name of this field variable with the name of the node; renaming the node will rename the field.");
		list.add(descriptor);
		
		// Add the recognition target setting (message applications only) as the
		// last property in the list.
		if (isMessageFlow) {

			propDisplay = "Recognition Target";
            Channel ch = Channel.getChannelForProject(getProject());
            // The same channel test is repeated in getItemPropertyValue and setItemPropertyValue,
            // so all three use the same display list.
            if(ch.getNatureClassString().contains(EMAIL))
            {
    			descriptor = new ComboBoxPropertyDescriptor("recognitionTarget", propDisplay, SCERT.RECOGNITION_TARGET_SETTINGS_EMAIL_DISPLAY);
    			descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(SCERT.RECOGNITION_TARGET_SETTINGS_EMAIL_DISPLAY));
            }
			else
			{
				descriptor = new ComboBoxPropertyDescriptor("recognitionTarget", propDisplay, SCERT.RECOGNITION_TARGET_SETTINGS_SMS_DISPLAY);
    			descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(SCERT.RECOGNITION_TARGET_SETTINGS_SMS_DISPLAY));				
			}
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("Specifies the recognition target for message applications, default is body-text");
			list.add(descriptor);  
		}

	}
	
	/**
	 * Returns edit pane propert value for the propId key.
	 */
	protected Object getItemPropertyValue(String propId){
		if(propId.equals("Modal")){
			// Modal goes through the Field accessor rather than a string property.
			return new Integer(((Field)getModel()).getModal() ? 1 : 0);
		}else if(propId.equals("Name")){
			return ((Field)getModel()).getName();
		}else if(propId.equals("numNBest")){
			// With no N-Best variable, an empty constant is shown as "1"; with a variable set, the
			// stored constant is returned as it is, even if empty.
			String varName = ((Field)getModel()).getProperty("NBestVariableId");
			String nBest = ((Field)getModel()).getProperty("numNBest");
			if(varName.length() == 0)
				return nBest.length() != 0 ? nBest : "1";
			return nBest;
		}else if(propId.equals("NBestVariableId")){
			String varName = ((Field)getModel()).getProperty(propId);
			return variableLabelProvider.propStringToInteger(varName);
		}else if(propId.equals("NBestVariableFieldId")){
			String fieldName = ((Field)getModel()).getProperty(propId);
			return variableFieldLabelProvider.propStringToInteger(fieldName);
		}else if(propId.equals("recordUtterance")) {
			// A missing value counts as false, which shows index 0.
			return new Integer(((Field)getModel()).getBooleanProperty("recordUtterance", false) ? 1 : 0);
		}else if(propId.equals("collectMark")){
			return new Integer(((Field)getModel()).getBooleanProperty("collectMark", false) ? 1 : 0);
		}else if(propId.equals("name.bound")){
			return new Integer(((Field)getModel()).getBooleanProperty("name.bound", false) ? 1 : 0);			
		}else if (propId.equals("recognitionTarget")) {
			// The stored value is the display string itself, so it is found by searching the same
			// list that setItemPropertyValue indexed into.
			String value = ((Field)getModel()).getProperty(propId);
			String[] tempSettingsDisplay = SCERT.RECOGNITION_TARGET_SETTINGS_SMS_DISPLAY;
            // Fallback index used when the stored string matches no entry: 2 for the SMS list and
            // 3 for the email list.
            int defIndex = 2;
			Channel ch = Channel.getChannelForProject(getProject());
            if(ch.getNatureClassString().contains(EMAIL))
            {
            	defIndex = 3;
            	tempSettingsDisplay = SCERT.RECOGNITION_TARGET_SETTINGS_EMAIL_DISPLAY;
            }
            	
			for (int i =0; i < tempSettingsDisplay.length; i++) {
				if (value.equals(tempSettingsDisplay[i])) {
					return new Integer(i);
				}
			}
			return new Integer(defIndex);
		}
		// Ids not listed here return null.
		return null;
	}
	
	/**
	 * Sets edit pane propert value for the propId key to the value value.
	 */
	protected void setItemPropertyValue(String propId, Object value){
		Field field = (Field)getModel();
		if(propId.equals("Modal")){
			field.setModal(((Integer)value).intValue() == 1);
		}else if(propId.equals("Name")){
			// The name goes through renameImplicitVariable rather than a direct setProperty, so
			// the implicit variable follows the new name.
			renameImplicitVariable((String)value, true);
		}else if(propId.equals("numNBest")){
			String newValue = (String) value;
			// Input that fails either inherited check is dropped without any message, leaving the
			// old value in place.
			if(!isNumber(newValue, true, true)){
				return;
			}
			if(!isGreaterThanOneInteger(newValue)){
				return;
			}
			field.setProperty(propId, newValue);
			// Called after the constant is stored, with both N-Best variable ids passed to the
			// inherited helper.
			constantSelected(propId, newValue, "NBestVariableId", "NBestVariableFieldId");
		}else if(propId.equals("NBestVariableId")){
			// value is the chosen combo index; NBestVariableFieldId and numNBest are passed to the
			// helper as the dependent ids.
			variableSelected(variableLabelProvider, variableFieldLabelProvider, propId, (Integer)value, 
				"NBestVariableFieldId", "numNBest");
		}else if(propId.equals("NBestVariableFieldId")){
			variableFieldSelected(variableFieldLabelProvider, propId, (Integer)value);
		}else if(propId.equals("recordUtterance")){
			// Example: index 1 stores "true" and asks for every name in
			// SCE.VAR_FIELDS_RECORD_UTTERANCE to be added; index 0 stores "false" and asks for
			// them to be deleted.
			boolean recUtterance = ((Integer)value).intValue() == 1;
			field.setProperty(propId, String.valueOf(recUtterance));
			syncVarFields(recUtterance, SCE.VAR_FIELDS_RECORD_UTTERANCE);
		}else if(propId.equals("collectMark")){
			boolean colMark = ((Integer)value).intValue() == 1;
			field.setProperty(propId, String.valueOf(colMark));
			syncVarFields(colMark, SCE.VAR_FIELDS_COLLECT_MARK);
		}else if(propId.equals("name.bound")){
			boolean bound = ((Integer)value).intValue() == 1;
			field.setProperty("name.bound", String.valueOf(bound));
		}else if (propId.equals("recognitionTarget")) {
			//store data from ComboBox.
			String[] tempSettingsDisplay = SCERT.RECOGNITION_TARGET_SETTINGS_SMS_DISPLAY;
			Channel ch = Channel.getChannelForProject(getProject());
            if(ch.getNatureClassString().contains(EMAIL))
            {
            	tempSettingsDisplay = SCERT.RECOGNITION_TARGET_SETTINGS_EMAIL_DISPLAY;
            }
			// The combo index is turned back into its display string, so the index must be within
			// the list chosen just above.
			field.setProperty(propId, tempSettingsDisplay[((Integer)value).intValue()]);
		}
	}
	
	/**
	 * Gives an unnamed field a unique name starting with NEW_FIELD_NAME_PREFIX
	 * and makes sure its implicit variable exists.
	 */
	public void addNotify(){
		super.addNotify();
		IFlowItem flowItem = getFlowItem();
		// A new, unnamed field gets a unique name and its implicit variable is requested right
		// away; refreshVisuals runs first so the tree label shows the new name.
		if(flowItem.getProperty("Name").length() == 0){
			flowItem.setProperty("Name", getUniqueItemName(NEW_FIELD_NAME_PREFIX));
			refreshVisuals();
			performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable)getModel()));
		}else if(!implicitVariableExists()){
			// For a named field, the add request is sent only when no implicit variable exists
			// yet, so a second add is not requested.
			performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable)getModel()));
		}
	}
	
	/** Returns field description
	 * @see org.eclipse.gef.editparts.AbstractTreeEditPart#getText()
	 */
	public String getText() {
		// Example: a field named "age" gives Input <name="age">, and an empty name gives Input
		// <name="not set">.
		StringBuffer sb = new StringBuffer("Input <name=\"");	
		Field item = (Field)getModel();
		if(item.getName().length() != 0)
			sb.append(item.getName());
		else
			sb.append("not set");
		sb.append("\">");
		return sb.toString();
	}
	
	private void syncVarFields(boolean addFields, String[] fields){

		// Each field's request becomes one child of this GEF CompoundCommand, so all additions or
		// removals run as a single command.
		CompoundCommand cmd = new CompoundCommand("Add/Remove Fields");
		Field field = (Field)getModel();
		for(String fieldName : fields){
			// The same request type is used for every field in one call, so a call only adds or
			// only deletes.
			String reqType = addFields ? "implicitVariableField.add" : "implicitVariableField.delete";
			ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest(reqType);
			req.setFieldName(fieldName);
			// Each request carries the field's variable type and name, so the edit policy can
			// locate the implicit variable whose fields change.
			req.setVariableType(field.getVariableType());
			req.setVariableName(field.getVariableName());
			cmd.add(getCommand(req));
		}
		// Execution happens once, after all child commands are collected.
		executeCommand(cmd);
	}
	
}
