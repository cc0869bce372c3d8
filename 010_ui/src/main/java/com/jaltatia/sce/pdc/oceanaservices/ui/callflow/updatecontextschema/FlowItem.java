/*
 * Defines the Update Context and Schema flow item and the FIELDS table that its code generator,
 * edit part, validator and event processor iterate. It reports variable references and fixes them
 * up after a paste, then enables the plugin on the paste target.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.updatecontextschema;

import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.pdc.oceanaservices.ui.EnablePlugin;
import com.jaltatia.sce.pdc.oceanaservices.ui.Field;

import java.util.Set;

/**
 * The FlowItem representing the Update Context and Schema operation.
 *
 */
public class FlowItem extends DataConnectorFlowItem {

    /**
     * Array order fixes the generated argument order and the order in the label and property
     * sheet.
     */
    static final Field[] FIELDS = {new Field("param1.varname", "param1.varfield", "param1.isconstant", "Context Store IP/FQDN", true),
        new Field("param2.varname", "param2.varfield", null, "Context ID", true),
        new Field("param3.varname", "param3.varfield", null, "JSON Data", true),
        new Field("param4.varname", "param4.varfield", "param4.isconstant", "Group ID", false),
        new Field("param5.varname", "param5.varfield", "param5.isconstant", "Topic", false),
        new Field("param6.varname", "param6.varfield", "param6.isconstant", "Journey Element", false)};

    static final String OP_DESC = "Update Context and Schema";

    /**
     * Built by fixed index over all six entries, so adding a field to FIELDS also means extending
     * this array; it feeds getResourceReferences and the paste update.
     */
    static final String VAR_PROP_IDS[] = {FIELDS[0].getVarId(), FIELDS[1].getVarId(), FIELDS[2].getVarId(), FIELDS[3].getVarId(), FIELDS[4].getVarId(), FIELDS[5].getVarId()};
    static final String VARFIELD_PROP_IDS[] = {FIELDS[0].getVarFieldId(), FIELDS[1].getVarFieldId(), FIELDS[2].getVarFieldId(), FIELDS[3].getVarFieldId(), FIELDS[4].getVarFieldId(), FIELDS[5].getVarFieldId()};

    @Override
    public Set<ResourceReference> getResourceReferences() {
        return getVariableReferences(VAR_PROP_IDS);
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
        // Variable references are updated before the plugin is enabled; the null check guards only
        // the enable call.
        updatePostPasteVariableReferences(pasteOperation, VAR_PROP_IDS);

        // Always enable the plugin just in case
        if (pasteOperation != null) {
            EnablePlugin.enable(pasteOperation.getTargetProject());
        }

    }
}
