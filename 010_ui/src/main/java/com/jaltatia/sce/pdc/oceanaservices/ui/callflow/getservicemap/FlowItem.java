package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getservicemap;

import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.pdc.oceanaservices.ui.EnablePlugin;
import com.jaltatia.sce.pdc.oceanaservices.ui.Field;

import java.util.Set;

/**
 * Flow Item implementation class.
 * This is a simple FlowItem. It uses 2 variables to identify the inputs and 1 variable for the output.
 * The getResourceReferences and updatePostPasteReferences methods are overridden 
 * to enable the management of variable references.
 */
public class FlowItem extends DataConnectorFlowItem {
    
    
    /**
     * Only the first field has a constant id; CodeGen, EditPart and Validator all branch on that
     * null check, so adding or removing a constant id changes the generated constructor signature.
     */
    static final Field[] FIELDS = { new Field("param1.varname", "param1.varfield","param1.isconstant", "Context Store IP/FQDN", true),
        new Field("param2.varname", "param2.varfield", null, "Context ID", true),
        new Field("param3.varname", "param3.varfield", null, "Result", true)
        };

    static final String OP_DESC = "Get Service Map";
    
    
    //Property lists
    static final String[] VAR_PROP_IDS = { FIELDS[0].getVarId(), FIELDS[1].getVarId(), FIELDS[2].getVarId() };
    static final String[] VARFIELD_PROP_IDS = { FIELDS[0].getVarFieldId(), FIELDS[1].getVarFieldId(), FIELDS[2].getVarFieldId() };
    
    
    /**
     * Implementation of this method is to enable the management of variable references.
     * @return A Set of variable references.
     */
    @Override
    public Set<ResourceReference> getResourceReferences() {
        // Only variable name properties are reported as references; constant values are not.
        return getVariableReferences(VAR_PROP_IDS);
    }
    
    /**
     * Implementation of this method is to enable the management of variable references.
     */
    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
        updatePostPasteVariableReferences(pasteOperation, VAR_PROP_IDS);
        // The target project is enabled for this plugin only when a paste operation is given.
        if (pasteOperation != null) {
            EnablePlugin.enable(pasteOperation.getTargetProject());
        }
    }

}
