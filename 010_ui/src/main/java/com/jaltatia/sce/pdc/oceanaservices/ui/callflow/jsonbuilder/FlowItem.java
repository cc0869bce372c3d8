package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonbuilder;

import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.pdc.oceanaservices.ui.EnablePlugin;
import com.jaltatia.sce.pdc.oceanaservices.ui.Field;

import java.util.Set;

/**
 * Flow Item implementation class.
 * This is a simple FlowItem with three variable fields.
 * The getResourceReferences and updatePostPasteReferences methods are overridden 
 * to enable the management of variable references.
 */
public class FlowItem extends DataConnectorFlowItem {
    
    //Json Builder fields
    static final Field[] FIELDS = { new Field("param1.varname", "param1.varfield", null, "JSON String", true),
        new Field("param2.varname", "param2.varfield", "param2.constant", "Path", true),
        new Field("param3.varname", "param3.varfield", "param3.constant", "Value", true),
        };

    /**
     * This property is read by CodeGen and EditPart but not listed with the variable properties,
     * so it is not treated as a variable reference.
     */
    static final String PROP_FORCEARRAY = "jsonbuilder.force.array";
    static final String OP_DESC = "JSON Builder";
    
    
    //Property lists
    static final String[] VAR_PROP_IDS = { FIELDS[0].getVarId(), FIELDS[1].getVarId(), FIELDS[2].getVarId() };
    /**
     * Both arrays index FIELDS 0 to 2 directly and must match FIELDS if fields change.
     */
    static final String[] VARFIELD_PROP_IDS = { FIELDS[0].getVarFieldId(), FIELDS[1].getVarFieldId(), FIELDS[2].getVarFieldId() };
    
    
    /**
     * Implementation of this method is to enable the management of variable references.
     * @return A Set of variable references.
     */
    @Override
    public Set<ResourceReference> getResourceReferences() {
        // Reports only variable name properties as references, never constant values or force
        // array.
        return getVariableReferences(VAR_PROP_IDS);
    }
    
    /**
     * Implementation of this method is to enable the management of variable references.
     */
    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
        updatePostPasteVariableReferences(pasteOperation, VAR_PROP_IDS);
        // The target project is enabled for this plugin only when a paste operation is present.
        if (pasteOperation != null) {
            EnablePlugin.enable(pasteOperation.getTargetProject());
        }
    }

}
