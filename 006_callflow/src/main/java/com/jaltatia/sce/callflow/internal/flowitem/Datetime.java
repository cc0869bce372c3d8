package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * Maintains datetime manipulation data.
 * 
 */
public class Datetime extends FlowItem {

	/** Property string to date. */
	public static final String TYPE_STRING_TO_DATE = "strToDate"; //$NON-NLS-1$
	/** Property date var to date. */
	public static final String TYPE_DATEVAR_TO_DATE = "varToDate"; //$NON-NLS-1$
	/** Property set date var. */
	public static final String TYPE_SET_DATEVAR = "setdatevar"; //$NON-NLS-1$

	/** Property function types. */
	public static final String[] FUNCTION_TYPES = {
			TYPE_DATEVAR_TO_DATE, TYPE_STRING_TO_DATE, TYPE_SET_DATEVAR };

	/** Property type. */
	public static final String PROP_TYPE = "type"; //$NON-NLS-1$

	/** Property dest var id. */
	public static final String PROP_DEST_VAR_ID = "destVarId"; //$NON-NLS-1$
	/** Property dest field id. */
	public static final String PROP_DEST_FIELD_ID = "destFieldId"; //$NON-NLS-1$

	/** Property source var id. */
	public static final String PROP_SOURCE_VAR_ID = "sourceVarId"; //$NON-NLS-1$
	/** Property source field id. */
	public static final String PROP_SOURCE_FIELD_ID = "sourceFieldId"; //$NON-NLS-1$

	/** Property source constant. */
	public static final String PROP_SOURCE_CONSTANT = "sourceConstant"; //$NON-NLS-1$

	/** Property datetime format for TYPE_STRING_TO_DATE. */
	public static final String PROP_SOURCE_DATETIME_FORMAT = "datetimeformat"; //$NON-NLS-1$

	/** Property source date variable id. */
	public static final String PROP_SOURCE_DATE_VAR_ID = "sourceDateVarId"; //$NON-NLS-1$
	/** Property source time var id. */
	public static final String PROP_SOURCE_TIME_VAR_ID = "sourceTimeVarId"; //$NON-NLS-1$

	/** Property dest date var id. */
	public static final String PROP_DEST_DATE_VAR_ID = "destDateVarId"; //$NON-NLS-1$
	/** Property dest time var id. */
	public static final String PROP_DEST_TIME_VAR_ID = "destTimeVarId"; //$NON-NLS-1$

	/** Variable property ids. */
	public static final String[] VARIABLE_REF_PROP_IDS = {
			PROP_DEST_VAR_ID, PROP_SOURCE_VAR_ID,
			PROP_SOURCE_DATE_VAR_ID, PROP_SOURCE_TIME_VAR_ID,
			PROP_DEST_DATE_VAR_ID, PROP_DEST_TIME_VAR_ID
	};

	/** Field ids */
	public static final String[] FIELD_REF_PROP_IDS = {
			PROP_DEST_FIELD_ID, PROP_SOURCE_FIELD_ID, "", "", "", ""
	};
	
	 /* (non-Javadoc)
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#getResourceReferences()
     */
    @Override
    public Set<ResourceReference> getResourceReferences() {
    	// Reports references for all six variable properties so renames and pastes reach every
    	// slot the current function type may use.
    	return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }    

    /**
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#updatePostPasteReferences(com.jaltatia.sce.core.PasteOperation)
     */
	@Override
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		// Uses the same property list as getResourceReferences, so pasted references are remapped
		// in exactly the slots that were reported.
		updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
	}
}
