/*
 * Defines the JSON Parser flow item and the FIELDS table that its code generator, edit part,
 * validator and event processor all iterate. It reports variable references and repairs them after
 * a paste.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonparser;

import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.pdc.oceanaservices.ui.EnablePlugin;
import com.jaltatia.sce.pdc.oceanaservices.ui.Field;

import java.util.Set;

/**
 * The FlowItem representing the JSON Parser operation
 * 
 */
public class FlowItem extends DataConnectorFlowItem {

    /**
     * Array order sets the argument order in generated code and the display order in the label and
     * property sheet.
     */
    static final Field[] FIELDS = {new Field("param1.varname", "param1.varfield", null, "JSON String", true),
        new Field("param2.varname", "param2.varfield", null, "Result", true),
        new Field("param3.varname", "param3.varfield", "param3.constant", "Path", true)};

    static final String OP_DESC = "JSON Parser";

    /**
     * Built by fixed index, so it must be kept in step with FIELDS; it drives reference reporting
     * and paste updates.
     */
    static final String VAR_PROP_IDS[] = {FIELDS[0].getVarId(), FIELDS[1].getVarId(), FIELDS[2].getVarId()};
    static final String VARFIELD_PROP_IDS[] = {FIELDS[0].getVarFieldId(), FIELDS[1].getVarFieldId(), FIELDS[2].getVarFieldId()};

    @Override
    public Set<ResourceReference> getResourceReferences() {
        return getVariableReferences(VAR_PROP_IDS);
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
        updatePostPasteVariableReferences(pasteOperation, VAR_PROP_IDS);

        // Always enable the plugin just in case.
        if ( pasteOperation != null )
        {
            EnablePlugin.enable( pasteOperation.getTargetProject() );
        }

    }
}
