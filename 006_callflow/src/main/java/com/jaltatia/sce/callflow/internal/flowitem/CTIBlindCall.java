/*
 * Holds the property keys for a CTI blind-call item and implicitly creates a variable named by its
 * Name property. The lookup and paste-renaming methods both use the same three-entry property
 * list, so a variable property added there is covered by both.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

public class CTIBlindCall extends FlowItem implements IImplicitVariable {

    public static final String PROP_HOLD_CALLINFO_VAR_ID = "held.callid.var.id";
    public static final String PROP_DIAL_ADDRESS_VAR_ID = "dial.address.var.id";
    public static final String PROP_DIAL_ADDRESS_VAR_FIELD_ID = "dial.address.var.field.id";
    public static final String PROP_DIAL_UUI_VAR_ID = "dial.uui.var.id";
    public static final String PROP_DIAL_UUI_VAR_FIELD_ID = "dial.uui.var.field.id";

    /**
     * Only the variable-id properties are listed; the matching field-id properties are not.
     */
    private static final String[] VARIABLE_REF_PROP_IDS = {PROP_DIAL_ADDRESS_VAR_ID, PROP_DIAL_UUI_VAR_ID, PROP_HOLD_CALLINFO_VAR_ID};

    public Set<ResourceReference> getResourceReferences() {
        return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }

    public void updatePostPasteReferences(final PasteOperation pasteOperation) {
        updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
        // Name is handled separately because it holds the implicit variable's own name, which
        // getImplicitVariableReference also reads.
        updatePostPasteVariableReference(pasteOperation, "Name");
    }

    public ResourceReference getImplicitVariableReference() {
        return getVariableReference("Name");
    }

    public String getVariableType() {
        return "com.jaltatia.sce.callflow.ui.ctiBlindCall";
    }

    /**
     * A new array is built on each call, so callers never share one.
     */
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
