/*
 * Presents an invoke-workflow flow item in the tree editor and exposes its settings in the
 * property sheet: a workflow name, a timeout, a return-immediately flag, and four input and four
 * output slots that each pair a variable with an optional field of that variable.
 * addPropertyDescriptors builds the descriptors and fills four lists of combo label providers, one
 * provider per slot. getItemPropertyValue and setItemPropertyValue then find those providers by
 * slot through getIndex and use them to convert between stored strings and combo indexes. The
 * lists are filled only in addPropertyDescriptors, so it must have run before any slot property is
 * read or written. Changing a variable or the return-immediately flag also rewrites the choices of
 * the dependent providers, which keeps the combos in step with the model.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.InvokeWorkflow;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class InvokeWorkflowEditPart extends FlowItemTreeEditPart {
	
	/**
	 * Index 0 means false and index 1 means true, which matches the 1 : 0 mapping in
	 * getItemPropertyValue and the == 1 test in setItemPropertyValue.
	 */
	private static final String [] BOOLEAN_CHOICES = {"false", "true"};
	
    /**
     * Holds one provider per input slot, where index 0 to 3 stands for slots 1 to 4. The list is
     * cleared and refilled each time addPropertyDescriptors runs, and each provider is built from
     * the same choice array as its slot's combo descriptor.
     */
    private ArrayList<ComboBoxPropertySourceLabelProvider> inputVariableLabelProvider = 
        new ArrayList<ComboBoxPropertySourceLabelProvider>();
    /**
     * Holds one provider per output slot, indexed like the input list. Its choices are emptied
     * when return immediately is turned on.
     */
    private ArrayList<ComboBoxPropertySourceLabelProvider> outputVariableLabelProvider = 
        new ArrayList<ComboBoxPropertySourceLabelProvider>();
    /**
     * Holds one provider per input slot for the field combo. setItemPropertyValue replaces its
     * choices through setValues whenever the slot's variable changes.
     */
    private ArrayList<ComboBoxPropertySourceLabelProvider> inputVariableFieldLabelProvider = 
        new ArrayList<ComboBoxPropertySourceLabelProvider>();
    /**
     * Holds one provider per output slot for the field combo, and its choices follow the output
     * variable chosen in that slot.
     */
    private ArrayList<ComboBoxPropertySourceLabelProvider> outputVariableFieldLabelProvider = 
        new ArrayList<ComboBoxPropertySourceLabelProvider>();
	
	public InvokeWorkflowEditPart(Object model) {
		super(model);
	}

	@Override
	protected String getImagePath() {
		return "ICinvoke.gif";
	}

	@Override
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        String propDisplay = "Workflow Name";
        PropertyDescriptor descriptor = new TextPropertyDescriptor("InvokeWorkflow.WORKFLOW", propDisplay);
        // An always-incompatible descriptor is left out of the property sheet when several items
        // are selected at once. Every descriptor in this method sets the flag.
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Workflow name to invoke.");
        list.add(descriptor);  

        propDisplay = "Max Timeout in ms";
        descriptor = new TextPropertyDescriptor("InvokeWorkflow.MAX_TIMEOUT", propDisplay);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Maximum time to allow workflow to execute.");
        list.add(descriptor);  

        propDisplay = "Return Immediately";
        // The combo value is an index into BOOLEAN_CHOICES rather than the string, so the get and
        // set methods convert it to and from the model's boolean.
        descriptor = new ComboBoxPropertyDescriptor("InvokeWorkflow.RETURN_IMMEDAITELY", propDisplay, BOOLEAN_CHOICES);
        descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider("InvokeWorkflow.RETURN_IMMEDAITELY", 
                BOOLEAN_CHOICES));
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("If true, will not wait for workflow to complete.");
        list.add(descriptor);  

        String [] outputCombovariables;
        // With return immediately off, the output choices are a blank entry followed by the
        // project variables, so variables {"a", "b"} give {"", "a", "b"}. With it on, the output
        // variable combos get no choices at all.
        if (!((InvokeWorkflow)this.getModel()).isReturnImmediately()) {
            String [] tmp = getProjectVariables();
            outputCombovariables = new String[tmp.length + 1];
        	outputCombovariables[0] = "";
        	System.arraycopy(tmp, 0, outputCombovariables, 1, tmp.length);
        } else
        	outputCombovariables = EMPTY_STRING_ARRAY;
        
    	// Input choices always get the blank entry at index 0. Index 0 therefore selects no
    	// variable, and each project variable sits one position later than in getProjectVariables.
    	String [] tmp = getProjectVariables();
    	String [] inputCombovariables = new String[tmp.length + 1];    	
    	inputCombovariables[0] = "";
    	System.arraycopy(tmp, 0, inputCombovariables, 1, tmp.length);
    	
    	// Clearing before refilling keeps exactly four providers in each list even when the
    	// descriptors are rebuilt, so getIndex results 0 to 3 stay aligned with slots 1 to 4.
    	inputVariableLabelProvider.clear();
    	inputVariableFieldLabelProvider.clear();
        for(int cnt = 0; cnt < 4; cnt++) {
            inputVariableLabelProvider.add(new ComboBoxPropertySourceLabelProvider("", inputCombovariables));
            // For cnt 0 the ids built here are "InvokeWorkflow.INPUT1_VAR" and
            // "InvokeWorkflow.INPUT1_FIELD", up to INPUT4 for cnt 3. These strings must match the
            // literals tested in the get and set methods and in getIndex.
            propDisplay = new StringBuilder("Input Variable").append(Integer.toString(cnt+1)).toString();
            descriptor = new ComboBoxPropertyDescriptor(new StringBuilder("InvokeWorkflow.INPUT").append(
                    Integer.toString(cnt+1)).append("_").append("VAR").toString(), 
                    propDisplay, inputCombovariables);
            descriptor.setLabelProvider(inputVariableLabelProvider.get(cnt));
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("IC Workflow input parameter");
            list.add(descriptor);              
    		// The field choices come from the variable already stored in this slot, so a saved
    		// item reopens with that variable's fields listed. A blank entry at index 0 selects no
    		// field.
    		tmp = getVariableFields(getFlowItem().getProperty(new StringBuilder("InvokeWorkflow.INPUT").
    				append(Integer.toString(cnt+1)).append("_").append("VAR").toString()));
        	String[] varfields = new String [tmp.length + 1];
        	varfields[0] = "";
        	System.arraycopy(tmp, 0, varfields, 1, tmp.length);
            this.inputVariableFieldLabelProvider.add(new ComboBoxPropertySourceLabelProvider("", varfields));
            propDisplay = new StringBuilder("Input Variable Field").append(Integer.toString(cnt+1)).toString();
            descriptor = new ComboBoxPropertyDescriptor(new StringBuilder("InvokeWorkflow.INPUT").append(
            		Integer.toString(cnt+1)).append("_").append("FIELD").toString(), 
            		propDisplay, varfields);
            descriptor.setLabelProvider(inputVariableFieldLabelProvider.get(cnt));
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the variable field that contains the value for the input parameter if the variable is a complex variable.");
            list.add(descriptor);
        }
        
    	this.outputVariableLabelProvider.clear();
    	this.outputVariableFieldLabelProvider.clear();
        // This loop mirrors the input loop but uses outputCombovariables, which is empty while
        // return immediately is set.
        for(int cnt = 0; cnt < 4; cnt++) {
            outputVariableLabelProvider.add(new ComboBoxPropertySourceLabelProvider("", outputCombovariables));
            propDisplay = new StringBuilder("Output Variable").append(Integer.toString(cnt+1)).toString();
            descriptor = new ComboBoxPropertyDescriptor(new StringBuilder("InvokeWorkflow.OUTPUT").append(
                    Integer.toString(cnt+1)).append("_").append("VAR").toString(), 
                    propDisplay, outputCombovariables);
            descriptor.setLabelProvider(outputVariableLabelProvider.get(cnt));
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("IC Workflow output parameter");
            list.add(descriptor);
    		tmp = getVariableFields(getFlowItem().getProperty(new StringBuilder("InvokeWorkflow.OUTPUT").
    				append(Integer.toString(cnt+1)).append("_").append("VAR").toString()));
        	String[] varfields = new String [tmp.length + 1];
        	varfields[0] = "";
        	System.arraycopy(tmp, 0, varfields, 1, tmp.length);
            this.outputVariableFieldLabelProvider.add(new ComboBoxPropertySourceLabelProvider("", varfields));
            propDisplay = new StringBuilder("Output Variable Field").append(Integer.toString(cnt+1)).toString();
            descriptor = new ComboBoxPropertyDescriptor(new StringBuilder("InvokeWorkflow.OUTPUT").append(
            		Integer.toString(cnt+1)).append("_").append("FIELD").toString(), 
            		propDisplay, varfields);
            descriptor.setLabelProvider(outputVariableFieldLabelProvider.get(cnt));
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the variable field that contains the value for the output parameter if the variable is a complex variable.");
            list.add(descriptor);
        }
	}

	@Override
	public String getText() {
        // Yields text such as Invoke Workflow <workflow name="Billing">. When the name is empty it
        // yields Invoke Workflow <workflow name="not set">.
        StringBuffer sb = new StringBuffer("Invoke Workflow <workflow name=\"");
        InvokeWorkflow item = (InvokeWorkflow)this.getModel();
        if (item.getProperty("InvokeWorkflow.WORKFLOW").length() != 0) {
            sb.append(item.getProperty("InvokeWorkflow.WORKFLOW"));
        } else {
            sb.append("not set");
        }
        sb.append("\">");
        
		return sb.toString();
	}

	@Override
	protected Object getItemPropertyValue(String propId) {
		InvokeWorkflow flowItem = (InvokeWorkflow)getModel();
		if (propId.equals("InvokeWorkflow.WORKFLOW")) {
			return ((InvokeWorkflow)this.getModel()).getProperty("InvokeWorkflow.WORKFLOW");
		}
		else if (propId.equals("InvokeWorkflow.MAX_TIMEOUT")) {
			return ((InvokeWorkflow)this.getModel()).getProperty("InvokeWorkflow.MAX_TIMEOUT");
		}
		else if (propId.equals("InvokeWorkflow.RETURN_IMMEDAITELY")) {
			// The combo index 1 stands for true and 0 for false, their positions in
			// BOOLEAN_CHOICES.
			return new Integer(((InvokeWorkflow)this.getModel()).isReturnImmediately() ? 1 : 0);
		}
		else if (propId.equals("InvokeWorkflow.INPUT1_VAR") || propId.equals("InvokeWorkflow.INPUT2_VAR") || 
				 propId.equals("InvokeWorkflow.INPUT3_VAR") || propId.equals("InvokeWorkflow.INPUT4_VAR")) {
			// The slot's provider turns the stored variable name into the index the combo shows.
			// getIndex maps INPUTn_VAR to provider n-1.
			return inputVariableLabelProvider.get(getIndex(propId)).propStringToInteger(flowItem.getProperty(propId));
		}
		else if (propId.equals("InvokeWorkflow.OUTPUT1_VAR") || propId.equals("InvokeWorkflow.OUTPUT2_VAR") || 
				 propId.equals("InvokeWorkflow.OUTPUT3_VAR") || propId.equals("InvokeWorkflow.OUTPUT4_VAR")) {
			return outputVariableLabelProvider.get(getIndex(propId)).propStringToInteger(flowItem.getProperty(propId));
		}
		else if (propId.equals("InvokeWorkflow.INPUT1_FIELD") || propId.equals("InvokeWorkflow.INPUT2_FIELD") || 
				 propId.equals("InvokeWorkflow.INPUT3_FIELD") || propId.equals("InvokeWorkflow.INPUT4_FIELD")) {
	        // Field slots work the same way with their own providers, whose choices follow the
	        // variable in the same slot.
	        String fieldName = flowItem.getProperty(propId);
	        return inputVariableFieldLabelProvider.get(getIndex(propId)).propStringToInteger(fieldName);
		}
		else if (propId.equals("InvokeWorkflow.OUTPUT1_FIELD") || propId.equals("InvokeWorkflow.OUTPUT2_FIELD") || 
				 propId.equals("InvokeWorkflow.OUTPUT3_FIELD") || propId.equals("InvokeWorkflow.OUTPUT4_FIELD")) {
	        String fieldName = flowItem.getProperty(propId);
	        return outputVariableFieldLabelProvider.get(getIndex(propId)).propStringToInteger(fieldName);
		}
		else
			return null;

	}

	@Override
	protected void setItemPropertyValue(String propId, Object value) {
		String fieldName;
		InvokeWorkflow flowItem = (InvokeWorkflow)this.getModel();
		if (propId.equals("InvokeWorkflow.WORKFLOW")) {
			((InvokeWorkflow)this.getModel()).setProperty("InvokeWorkflow.WORKFLOW", (String)value);
		}
		else if (propId.equals("InvokeWorkflow.MAX_TIMEOUT")) {
			((InvokeWorkflow)this.getModel()).setProperty    ("InvokeWorkflow.MAX_TIMEOUT", (String)value);
		}
		else if (propId.equals("InvokeWorkflow.RETURN_IMMEDAITELY")) {
			// Combo descriptors hand back an Integer index, so 1 selects the second entry, "true".
			boolean isSet = ((Integer)value).intValue() == 1;
			((InvokeWorkflow)this.getModel()).setReturnImmediately(isSet);
			// Turning return immediately on discards the timeout and every output variable and
			// field, and it empties the output variable choices. No stale output mapping remains
			// for a call that does not wait.
			if (isSet) {
				flowItem.setProperty    ("InvokeWorkflow.MAX_TIMEOUT", "");
				flowItem.setProperty    ("InvokeWorkflow.OUTPUT1_VAR", "");
				flowItem.setProperty    ("InvokeWorkflow.OUTPUT1_FIELD", "");
				outputVariableLabelProvider.get(getIndex("InvokeWorkflow.OUTPUT1_VAR")).setValues(EMPTY_STRING_ARRAY);
				flowItem.setProperty    ("InvokeWorkflow.OUTPUT2_VAR", "");
				flowItem.setProperty    ("InvokeWorkflow.OUTPUT2_FIELD", "");
				outputVariableLabelProvider.get(getIndex("InvokeWorkflow.OUTPUT2_VAR")).setValues(EMPTY_STRING_ARRAY);
				flowItem.setProperty    ("InvokeWorkflow.OUTPUT3_VAR", "");
				flowItem.setProperty    ("InvokeWorkflow.OUTPUT3_FIELD", "");
				outputVariableLabelProvider.get(getIndex("InvokeWorkflow.OUTPUT3_VAR")).setValues(EMPTY_STRING_ARRAY);
				flowItem.setProperty    ("InvokeWorkflow.OUTPUT4_VAR", "");
				flowItem.setProperty    ("InvokeWorkflow.OUTPUT4_FIELD", "");
				outputVariableLabelProvider.get(getIndex("InvokeWorkflow.OUTPUT4_VAR")).setValues(EMPTY_STRING_ARRAY);
			}
		}
		else if (propId.equals("InvokeWorkflow.INPUT1_VAR") || 
				 propId.equals("InvokeWorkflow.INPUT2_VAR") || 
				 propId.equals("InvokeWorkflow.INPUT3_VAR") || 
				 propId.equals("InvokeWorkflow.INPUT4_VAR") ) {
			// The combo index is turned back into a name through the same provider. For example,
			// index 2 with choices {"", "a", "b"} stores "b".
			String varName = inputVariableLabelProvider.get(getIndex(propId)).propIntToString(((Integer)value).intValue());
			flowItem.setProperty(propId, varName);
			// The field chosen before belonged to the old variable, so it is cleared before the
			// new field list is built.
			flowItem.setProperty(InvokeWorkflow.lookupField(propId), "");
			// The field choices are recomputed from the newly chosen variable, again with a blank
			// entry first.
			String [] tmp = getVariableFields(varName);
			String [] fields = new String [tmp.length + 1];
			fields[0] = "";
			System.arraycopy(tmp, 0, fields, 1, tmp.length);
			// Derives the paired field id. "InvokeWorkflow.INPUT2_VAR".split("VAR") yields
			// "InvokeWorkflow.INPUT2_", appending FIELD gives "InvokeWorkflow.INPUT2_FIELD", and
			// getIndex maps that id to provider 1.
			String[] nStrings = propId.split("VAR");
			fieldName = new StringBuilder(nStrings[0]).append("FIELD").toString();
			inputVariableFieldLabelProvider.get(getIndex(fieldName)).setValues(fields);
		}
		else if (propId.equals("InvokeWorkflow.OUTPUT1_VAR") || 
				 propId.equals("InvokeWorkflow.OUTPUT2_VAR") || 
				 propId.equals("InvokeWorkflow.OUTPUT3_VAR") || 
				 propId.equals("InvokeWorkflow.OUTPUT4_VAR") ) {
			String varName = outputVariableLabelProvider.get(getIndex(propId)).propIntToString(((Integer)value).intValue());
			flowItem.setProperty(propId, varName);
			flowItem.setProperty(InvokeWorkflow.lookupField(propId), "");

	        String [] fields;
			// While return immediately is set, the output field combo gets no choices, which
			// matches the empty output variable list.
			if (!flowItem.isReturnImmediately()) {
				String [] tmp = getVariableFields(varName);
				fields = new String [tmp.length + 1];
				fields[0] = "";
				System.arraycopy(tmp, 0, fields, 1, tmp.length);
			} else
				fields = EMPTY_STRING_ARRAY;
			String[] nStrings = propId.split("VAR");
			fieldName = new StringBuilder(nStrings[0]).append("FIELD").toString();
	        outputVariableFieldLabelProvider.get(getIndex(fieldName)).setValues(fields);
		}
		else if (propId.equals("InvokeWorkflow.INPUT1_FIELD") || 
				 propId.equals("InvokeWorkflow.INPUT2_FIELD") || 
				 propId.equals("InvokeWorkflow.INPUT3_FIELD") || 
				 propId.equals("InvokeWorkflow.INPUT4_FIELD") ) {
			// A field selection only stores the chosen name, and no other provider depends on it.
			String fName = inputVariableFieldLabelProvider.get(getIndex(propId)).propIntToString(((Integer)value).intValue());
			flowItem.setProperty(propId, fName);
		}
		else if (propId.equals("InvokeWorkflow.OUTPUT1_FIELD") || 
				 propId.equals("InvokeWorkflow.OUTPUT2_FIELD") || 
				 propId.equals("InvokeWorkflow.OUTPUT3_FIELD") || 
				 propId.equals("InvokeWorkflow.OUTPUT4_FIELD") ) {
			String fName = outputVariableFieldLabelProvider.get(getIndex(propId)).propIntToString(((Integer)value).intValue());
			flowItem.setProperty(propId, fName);
		}
	}
	
	/**
	 * Supplies a default when the item has no return-immediately value yet. An empty property is
	 * set to false and the visuals are refreshed, so the combo and the output choices start from a
	 * defined state.
	 */
	public void addNotify() {
		super.addNotify();
		InvokeWorkflow flowItem = (InvokeWorkflow)this.getModel();
        String value = flowItem.getProperty("InvokeWorkflow.RETURN_IMMEDAITELY");
        if (value.length() == 0 ) {	        	
        	((InvokeWorkflow)this.getModel()).setReturnImmediately(false);
        	refreshVisuals();
        }
	}
	
	/**
	 * Calculate the array index of the label provider.
	 */
	public static int getIndex (String variable) {
		// Input and output slots share indexes 0 to 3 because they index separate provider lists.
		// A VAR id and its FIELD id map to the same slot.
		if (variable.equals("InvokeWorkflow.INPUT1_VAR"))
			return 0;
		else if (variable.equals("InvokeWorkflow.INPUT1_FIELD"))
			return 0;
		else if (variable.equals("InvokeWorkflow.INPUT2_VAR"))
			return 1;
		else if (variable.equals("InvokeWorkflow.INPUT2_FIELD"))
			return 1;
		else if (variable.equals("InvokeWorkflow.INPUT3_VAR"))
			return 2;
		else if (variable.equals("InvokeWorkflow.INPUT3_FIELD"))
			return 2;
		else if (variable.equals("InvokeWorkflow.INPUT4_VAR"))
			return 3;
		else if (variable.equals("InvokeWorkflow.INPUT4_FIELD"))
			return 3;
		else if (variable.equals("InvokeWorkflow.OUTPUT1_VAR"))
			return 0;
		else if (variable.equals("InvokeWorkflow.OUTPUT1_FIELD"))
			return 0;
		else if (variable.equals("InvokeWorkflow.OUTPUT2_VAR"))
			return 1;
		else if (variable.equals("InvokeWorkflow.OUTPUT2_FIELD"))
			return 1;
		else if (variable.equals("InvokeWorkflow.OUTPUT3_VAR"))
			return 2;
		else if (variable.equals("InvokeWorkflow.OUTPUT3_FIELD"))
			return 2;
		else if (variable.equals("InvokeWorkflow.OUTPUT4_VAR"))
			return 3;
		else if (variable.equals("InvokeWorkflow.OUTPUT4_FIELD"))
			return 3;
		// Any other id falls back to 0, the first slot.
		return 0;
	}	
}
