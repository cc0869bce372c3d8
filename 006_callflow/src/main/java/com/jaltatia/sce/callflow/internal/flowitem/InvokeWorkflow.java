/*
 * Declares a flow item that calls another workflow, with up to four input and four output slots.
 * Each slot is a pair of properties: a variable key and a field key inside that variable. Only the
 * variable keys are listed for reference reporting and post-paste updating; lookupField maps each
 * variable key to its matching field key. The return-immediately flag is stored as a
 * "true"/"false" string and read back with false as the default.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * InvokeWorkflow flow object
 */
public class InvokeWorkflow extends FlowItem {

	/**
	 * Matches the four numbered INPUT constant pairs below.
	 */
	public static final int    MAX_INPUTS = 4;
    /**
     * Matches the four numbered OUTPUT constant pairs below.
     */
    public static final int    MAX_OUTPUTS = 4;
    public static final String VAR = "VAR";
    public static final String FIELD = "FIELD";

    public static final String PROP_WORKFLOW = "InvokeWorkflow.WORKFLOW";
    public static final String PROP_TIMEOUT = "InvokeWorkflow.MAX_TIMEOUT";
    public static final String PROP_RETURN_IMMEDIATELY = "InvokeWorkflow.RETURN_IMMEDAITELY";
    
    public static final String PROP_INPUT = "InvokeWorkflow.INPUT";
    public static final String PROP_OUTPUT = "InvokeWorkflow.OUTPUT";
    
    public static final String PROP_INPUT1_VAR = "InvokeWorkflow.INPUT1_VAR";
    public static final String PROP_INPUT1_FIELD = "InvokeWorkflow.INPUT1_FIELD";
    public static final String PROP_INPUT2_VAR = "InvokeWorkflow.INPUT2_VAR";
    public static final String PROP_INPUT2_FIELD = "InvokeWorkflow.INPUT2_FIELD";
    public static final String PROP_INPUT3_VAR = "InvokeWorkflow.INPUT3_VAR";
    public static final String PROP_INPUT3_FIELD = "InvokeWorkflow.INPUT3_FIELD";
    public static final String PROP_INPUT4_VAR = "InvokeWorkflow.INPUT4_VAR";
    public static final String PROP_INPUT4_FIELD = "InvokeWorkflow.INPUT4_FIELD";

    public static final String PROP_OUTPUT1_VAR = "InvokeWorkflow.OUTPUT1_VAR";
    public static final String PROP_OUTPUT1_FIELD = "InvokeWorkflow.OUTPUT1_FIELD";
    public static final String PROP_OUTPUT2_VAR = "InvokeWorkflow.OUTPUT2_VAR";
    public static final String PROP_OUTPUT2_FIELD = "InvokeWorkflow.OUTPUT2_FIELD";
    public static final String PROP_OUTPUT3_VAR = "InvokeWorkflow.OUTPUT3_VAR";
    public static final String PROP_OUTPUT3_FIELD = "InvokeWorkflow.OUTPUT3_FIELD";
    public static final String PROP_OUTPUT4_VAR = "InvokeWorkflow.OUTPUT4_VAR";
    public static final String PROP_OUTPUT4_FIELD = "InvokeWorkflow.OUTPUT4_FIELD";

    /**
     * Holds only the eight VAR keys; the FIELD keys are not passed to reference reporting or
     * post-paste updating.
     */
    private static final String VARIABLE_REF_PROP_IDS[] = {
        PROP_INPUT1_VAR,
        PROP_INPUT2_VAR,
        PROP_INPUT3_VAR,
        PROP_INPUT4_VAR,

        PROP_OUTPUT1_VAR,
        PROP_OUTPUT2_VAR,
        PROP_OUTPUT3_VAR,
        PROP_OUTPUT4_VAR
    };
    
    /**
     * Util method, converts string to boolean with fall-back to provided default value
     */
    private static final boolean stringToBoolean(String val, boolean defaultVal)
    {
    	// Null and empty strings both count as unset and give the caller's default.
    	if (val == null || val.length() == 0)
    	{
    		return defaultVal;
    	}
    	else
    	{
    		// Only "true", in any letter case, parses to true. Any other non-empty text, such as
    		// "yes", gives false even when the default is true.
    		return Boolean.valueOf(val);
    	}
    }
       	
    /**
     * Returns name of the field's property for corresponding variable's property
     * @param variable name of the variable's property
     * @return name of the field's property
     */
    static public String lookupField(String variable)
    {
        // Each VAR key maps to the FIELD key with the same direction and index; for example,
        // PROP_OUTPUT3_VAR maps to PROP_OUTPUT3_FIELD. The argument must not be null, because
        // equals is called on it.
        if (variable.equals(PROP_INPUT1_VAR))
            return PROP_INPUT1_FIELD;
        if (variable.equals(PROP_INPUT2_VAR))
            return PROP_INPUT2_FIELD;
        if (variable.equals(PROP_INPUT3_VAR))
            return PROP_INPUT3_FIELD;
        if (variable.equals(PROP_INPUT4_VAR))
            return PROP_INPUT4_FIELD;

        if (variable.equals(PROP_OUTPUT1_VAR))
            return PROP_OUTPUT1_FIELD;
        if (variable.equals(PROP_OUTPUT2_VAR))
            return PROP_OUTPUT2_FIELD;
        if (variable.equals(PROP_OUTPUT3_VAR))
            return PROP_OUTPUT3_FIELD;
        if (variable.equals(PROP_OUTPUT4_VAR))
            return PROP_OUTPUT4_FIELD;
        
        // Any key outside the eight VAR constants, including a FIELD key, returns null.
        return null;
    }

    /**
     * Reports references only for the eight variable properties.
     */
    public Set<ResourceReference> getResourceReferences()
    {
    	return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }    
    
    /**
     * Updates the same eight variable properties that getResourceReferences reports.
     */
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
		updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
    }

    /**
     * Sets whether blocking/non-blocking call is made to the invoked workflow.
     */
    public void setReturnImmediately(boolean waitToComplete)
    {
    	// The argument is stored unchanged, so true is written as "true" and read back as true by
    	// isReturnImmediately.
    	setProperty(PROP_RETURN_IMMEDIATELY, String.valueOf(waitToComplete));
    }
    
    /**
     * Returns whether blocking/non-blocking call is made to the invoked workflow.
     * InvokeWorkflow step will return immediately when set.
     * 
     * @return value of PROP_RETURN_IMMEDIATELY property. Returns false if property is not set.
     */
    public boolean isReturnImmediately()
    {
		String returnImmediately = getProperty(PROP_RETURN_IMMEDIATELY);
		// An unset property gives false.
		return stringToBoolean(returnImmediately, false);

    }
}
