/*
 * Holds the three-row field table shared by this package's code generator, event processor, edit
 * part and validator, plus the variable-reference hooks. The order of FIELDS fixes the generated
 * constructor's argument order, the property sheet order and the label order. Each row is read
 * through getVarId, getVarFieldId, getConstantId, getDesc and isRequired.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcustomerjourneybycustomerid;

import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.pdc.oceanaservices.ui.EnablePlugin;
import com.jaltatia.sce.pdc.oceanaservices.ui.Field;

import java.util.Set;

public class FlowItem extends DataConnectorFlowItem {
    static final String OP_DESC = "Get Customer Journey by Customer ID";
    /**
     * Only the first row has a constant property id, so only it gets a boolean in generated code.
     */
    static final Field[] FIELDS = {
        new Field("param1.varname", "param1.varfield", "param1.isconstant", "Customer Management IP/FQDN", true),
        new Field("param2.varname", "param2.varfield", null, "Customer ID", true),
        new Field("param3.varname", "param3.varfield", null, "Result", true)
    };
    /**
     * Indexes FIELDS by hand, so any change to the number of rows also needs this array edited.
     */
    static final String[] VAR_PROP_IDS = {FIELDS[0].getVarId(), FIELDS[1].getVarId(), FIELDS[2].getVarId()};
    static final String[] VARFIELD_PROP_IDS = {FIELDS[0].getVarFieldId(), FIELDS[1].getVarFieldId(), FIELDS[2].getVarFieldId()};

    @Override
    public Set<ResourceReference> getResourceReferences() {
        return getVariableReferences(VAR_PROP_IDS);
    }

    @Override
    public void updatePostPasteReferences(PasteOperation operation) {
        updatePostPasteVariableReferences(operation, VAR_PROP_IDS);
        // References are updated even for a null operation; enabling the plugin needs the
        // operation's target project.
        if (operation != null) {
            EnablePlugin.enable(operation.getTargetProject());
        }
    }
}
