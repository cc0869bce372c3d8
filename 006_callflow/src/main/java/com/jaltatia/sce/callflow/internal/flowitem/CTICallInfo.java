package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Call info item with a single call id variable; also defines an implicit variable named by Name.
 */
public class CTICallInfo extends FlowItem implements IImplicitVariable {

	public static final String PROP_CALLINFO_CALLID_VAR_ID = "callid.callid.var.id";
	public static final String PROP_CALLINFO_CALLID_VAR_FIELD_ID = "callid.callid.var.field.id";
	/**
	 * Stored as a string; read back through stringToBoolean.
	 */
	public static final String PROP_INITIAL_CALL = "callid.RETURN_INITIAL_CALL";

	/** @return The variable resource used by this element */
	public ResourceReference getResourceReference() {
		// Exposes a single reference rather than a set of resource references.
		return getVariableReference( PROP_CALLINFO_CALLID_VAR_ID );
	}

	/**
	 * updates the references to variables and variable fields in this element
	 * after a paste operation.
	 * 
	 * @param pasteOp
	 *            will tell us how the resource names have changed
	 */
	public void updatePostPasteReferences(final PasteOperation pasteOp) {
		updatePostPasteVariableReference(pasteOp, PROP_CALLINFO_CALLID_VAR_ID );
		// need to also update the Name property if this is a copy paste operation
		updatePostPasteVariableReference(pasteOp, "Name");
	}
	
    public ResourceReference getImplicitVariableReference() {
        return getVariableReference( "Name" );
    }

    public String getVariableType() {
        return "com.jaltatia.sce.callflow.ui.ctiCallInfo";
    }

    public String[] getFields() {
        return new String[]{ "callid",
                             "ani",
                             "dnis",
                             "stationextension",
                             "state",
                             "ucid",
                             "uui" };
    }

    public String getVariableName() {
        return getName();
    }
    
    /**
     * @return true if a string can be interpreted as a boolean true value, 
     * false if not, or the passed in default value if the string is undefined
     * @param val a string which my represent a boolean
     * @param defaultVal the value to return if \c val is undefined
     */
    private static final boolean stringToBoolean(String val, boolean defaultVal) {
        boolean result = defaultVal;
        // Null or empty gives the default; any other text that is not "true", ignoring case, gives
        // false.
        if (val != null && val.length() != 0) {
            result = Boolean.valueOf(val).booleanValue();
        }
        return result;
    }

    /**
     * @return return whether the received call is the initial call of the VDN
     */
    public boolean isInitialCall() {
        // An unset property means false.
        return stringToBoolean(getProperty(PROP_INITIAL_CALL), false);
    }

    /**
     * Set the boolean value whether the received call is the initial call of the VDN
     * 
     * @param isIntialCall
     */
    public void setInitialCall(boolean isIntialCall) {
        setProperty(PROP_INITIAL_CALL, String.valueOf(isIntialCall));
    }
}
