/*
 * Describes a flow item holding two variable references, one for held call info and one for active
 * call info. Reference reporting and post-paste updating both go through the same array of
 * property ids.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

public class CTITransfer extends FlowItem {

    public static final String PROP_HELD_CALLINFO_VAR_ID = "held.callid.var.id";
    public static final String PROP_ACTIVE_CALLINFO_VAR_ID = "active.callid.var.id";

    /**
     * Both getResourceReferences and updatePostPasteReferences pass this one array along, so a
     * property added here reaches both paths together.
     */
    public static final String[] VARIABLE_REF_PROP_IDS =
        new String[] { PROP_HELD_CALLINFO_VAR_ID, PROP_ACTIVE_CALLINFO_VAR_ID };

    public CTITransfer() {}

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#getResourceReferences()
     */
    @Override
    public Set<ResourceReference> getResourceReferences() {
      return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflow.IFlowItem#updatePostPasteReferences(com.jaltatia.sce.core.PasteOperation)
     */
    @Override
    public void updatePostPasteReferences(PasteOperation pasteOpns)
    {
        updatePostPasteVariableReferences(pasteOpns, VARIABLE_REF_PROP_IDS);
    }
}
