/*
 * Holds the field table and the property-id arrays that this package's editor, validator, event
 * processor and code generator read. It reports the item's variable references and updates them
 * after a paste.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcontextschema;

import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.pdc.oceanaservices.ui.EnablePlugin;
import com.jaltatia.sce.pdc.oceanaservices.ui.Field;

import java.util.Set;

public class FlowItem extends DataConnectorFlowItem {

    /**
     * The order here fixes the argument order in the generated code; only the first entry has a
     * non-null third argument.
     */
    static final Field[] FIELDS = {new Field("param1.varname", "param1.varfield",
            "param1.isconstant", "Context Store IP/FQDN", true),
            new Field("param2.varname", "param2.varfield", null, "Context ID", true),
            new Field("param3.varname", "param3.varfield", null, "Result", true)};

    static final String OP_DESC = "Get Context and Schema";

    /**
     * Variable property ids in field order. Constant property ids are not listed, so they are
     * never reported or remapped on paste.
     */
    static final String[] VAR_PROP_IDS = new String[] {FIELDS[0].getVarId(), FIELDS[1].getVarId(),
            FIELDS[2].getVarId()};

    static final String[] VARFIELD_PROP_IDS = new String[] {FIELDS[0].getVarFieldId(),
            FIELDS[1].getVarFieldId(), FIELDS[2].getVarFieldId()};

    @Override
    public Set<ResourceReference> getResourceReferences() {
        return getVariableReferences(VAR_PROP_IDS);
    }


    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
        updatePostPasteVariableReferences(pasteOperation, VAR_PROP_IDS);
        // References are updated even when pasteOperation is null; this check only guards reading
        // its target project.
        if (pasteOperation != null) {
            EnablePlugin.enable(pasteOperation.getTargetProject());
        }
    }
}
