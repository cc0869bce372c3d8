package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * Conference party item whose party number comes from one variable and field.
 */
public class CTIConferenceParty extends FlowItem {

    public static final String PROP_PARTY_NUMBER_VAR_ID = "party.number.var.id";
    public static final String PROP_PARTY_NUMBER_VAR_FIELD_ID = "party.number.var.field.id";

    public final static String[] VARIABLE_REF_PROP_IDS = { PROP_PARTY_NUMBER_VAR_ID };
    /**
     * Lines up by index with VARIABLE_REF_PROP_IDS; only the variable list is passed to the paste
     * update.
     */
    public final static String[] VARFIELD_REF_PROP_IDS = { PROP_PARTY_NUMBER_VAR_FIELD_ID };

    /** @return The variable resources used by this element */
    public Set<ResourceReference> getResourceReferences() {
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
        // Unlike the call items there is no implicit variable, so Name is not renamed.
        updatePostPasteVariableReferences( pasteOp, VARIABLE_REF_PROP_IDS );
    }
}
