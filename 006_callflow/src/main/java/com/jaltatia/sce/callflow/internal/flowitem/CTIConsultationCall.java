/*
 * Holds the property keys for a CTI consultation-call item and implicitly creates a variable named
 * by its Name property, with seven fixed call fields. The lookup and paste-renaming methods both
 * work from one three-entry property list, so a variable property added there is covered by both.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

public class CTIConsultationCall extends FlowItem implements IImplicitVariable {

    /**
     * These dial keys are the same strings CTIDial uses; its note says they must match.
     */
    public static final String PROP_HOLD_CALLINFO_VAR_ID = "held.callid.var.id";
    public static final String PROP_DIAL_ADDRESS_VAR_ID = "dial.address.var.id";
    public static final String PROP_DIAL_ADDRESS_VAR_FIELD_ID = "dial.address.var.field.id";
    public static final String PROP_DIAL_UUI_VAR_ID = "dial.uui.var.id";
    public static final String PROP_DIAL_UUI_VAR_FIELD_ID = "dial.uui.var.field.id";
    /**
     * The ring limit can come from a constant, a variable or a variable field, but the variable
     * key is absent from VARIABLE_REF_PROP_IDS, so it is neither reported nor renamed.
     */
    public static final String PROP_DIAL_RING_MAX_CONST = "dial.ring.max";
    public static final String PROP_DIAL_RING_MAX_VAR = "dial.ring.variable.max";
    public static final String PROP_DIAL_RING_MAX_FIELD = "dial.ring.field.max";
    public static final String PROP_DIAL_TRANSFER_ON_RING = "dial.transfer.on.ring";

    private static final String[] VARIABLE_REF_PROP_IDS = {PROP_DIAL_ADDRESS_VAR_ID, PROP_DIAL_UUI_VAR_ID, PROP_HOLD_CALLINFO_VAR_ID};

    public Set<ResourceReference> getResourceReferences() {
        return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }

    public void updatePostPasteReferences(final PasteOperation pasteOperation) {
        updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
        // Renames Name too, since it holds the implicit variable's name.
        updatePostPasteVariableReference(pasteOperation, "Name");
    }

    public ResourceReference getImplicitVariableReference() {
        return getVariableReference("Name");
    }

    public String getVariableType() {
        return "com.jaltatia.sce.callflow.ui.ctiConsultationCall";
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
