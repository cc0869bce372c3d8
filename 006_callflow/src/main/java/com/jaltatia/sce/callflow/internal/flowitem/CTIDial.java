package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * CTI dial; defines an implicit variable named by Name with the standard call fields.
 */
public class CTIDial extends FlowItem implements IImplicitVariable {

	// NOTE: The CTI Dial PROP_DIAL_xxx prop IDs MUST MATCH those used on the consultation call
	public static final String PROP_DIAL_ADDRESS_VAR_ID = "dial.address.var.id";
	/**
	 * Changing any of these strings also needs the matching constant in CTIConsultationCall
	 * changed.
	 */
	public static final String PROP_DIAL_ADDRESS_VAR_FIELD_ID = "dial.address.var.field.id";	
	public static final String PROP_DIAL_UUI_VAR_ID = "dial.uui.var.id";
	public static final String PROP_DIAL_UUI_VAR_FIELD_ID = "dial.uui.var.field.id";
	public static final String PROP_DIAL_RING_MAX_CONST = "dial.ring.max";

	/** array of all properties which may contain ResourcReferences */
	public final static String[] VARIABLE_REF_PROP_IDS = { PROP_DIAL_ADDRESS_VAR_ID, PROP_DIAL_UUI_VAR_ID };

	/** array of all properties which may contain variable fields that need to be updated on paste */ 
	public final static String[] VAR_FIELD_PROP_IDS = { PROP_DIAL_ADDRESS_VAR_FIELD_ID, PROP_DIAL_UUI_VAR_FIELD_ID };

	/** @return The variable resources used by this element */
	public Set<ResourceReference> getResourceReferences() {
		// The ring max constant is not a resource and is excluded.
		return getVariableReferences( VARIABLE_REF_PROP_IDS );
	}

	/**
	 * updates the references to variables and variable fields in this element
	 * after a paste operation.
	 * 
	 * @param pasteOp
	 *            will tell us how the resource names have changed
	 */
	public void updatePostPasteReferences(final PasteOperation pasteOp) {
		updatePostPasteVariableReferences(pasteOp, VARIABLE_REF_PROP_IDS );
		// need to also update the Name property if this is a copy paste operation
		updatePostPasteVariableReference(pasteOp, "Name");
	}
	
	public ResourceReference getImplicitVariableReference() {
		return getVariableReference( "Name" );
	}

	public String getVariableType() {
		return "com.jaltatia.sce.callflow.ui.ctiDial";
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

}
