package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * Represents a flow element whose four variable properties are tracked as resource references and
 * rewritten on paste.
 */
public class ReplaceAAIData extends FlowItem
{
    /** The name of the property to reference the original AAI variable. */
    public static final String PROP_ORIG_AAI_VAR_ID = "orgiaaivarid";    //$NON-NLS-1$

    /**
     * The name of the property to reference the field in the original
     * AAI variable.
     */
    public static final String PROP_ORIG_AAI_FIELD_ID = "origaaifieldid";//$NON-NLS-1$

    /** The name of the property to reference the collected digits variable. */
    public static final String PROP_COLLDIGITS_VAR_ID = "collDigitsVarId";    //$NON-NLS-1$

    /**
     * The name of the property to reference the field in the collected
     * digits variable.
     */
    public static final String PROP_COLLDIGITS_FIELD_ID = "collDigitsFieldId"; //$NON-NLS-1$

    /** The name of the property to reference the results ASAI variable. */
    public static final String PROP_ASAI_VAR_ID = "asaiVarId";    //$NON-NLS-1$

    /** The name of the property to reference field in the results ASAI variable. */
    public static final String PROP_ASAI_FIELD_ID = "asaiFieldId"; //$NON-NLS-1$

    /** The name of the property to reference the results AAI variable. */
    public static final String PROP_AAIRESULT_VAR_ID = "aairesultVarId";    //$NON-NLS-1$

    /** The name of the property to reference field in the results AAI variable. */
    public static final String PROP_AAIRESULT_FIELD_ID = "aairesultFieldId"; //$NON-NLS-1$


    /**
     * The complete array of property ID's that contain a Variable property.
     */
    public static final String[] VARIABLE_REF_PROP_IDS =
    { PROP_ORIG_AAI_VAR_ID, PROP_ASAI_VAR_ID, PROP_AAIRESULT_VAR_ID, PROP_COLLDIGITS_VAR_ID };

    /**
     * The complete array of property ID's that contain a VariableField property.
     */
    public static final String[] FIELD_REF_PROP_IDS =
    { PROP_ORIG_AAI_FIELD_ID, PROP_ASAI_FIELD_ID, PROP_AAIRESULT_FIELD_ID, PROP_COLLDIGITS_FIELD_ID };

    @Override
    public Set<ResourceReference> getResourceReferences()
    {
        // Only the variable IDs are reported; the matching field properties in FIELD_REF_PROP_IDS
        // are not resource references.
        return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
        // The same property list is used for reporting and for paste rewriting, so a variable
        // property added to one must be in VARIABLE_REF_PROP_IDS to be kept consistent.
        updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
    }
}
