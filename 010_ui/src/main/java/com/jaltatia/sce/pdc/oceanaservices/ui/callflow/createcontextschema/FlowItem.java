/*
 * Defines the seven parameters of the Create Context with Schema item, which the code generator,
 * edit part, validator and event processor all read. The array order is the argument order of the
 * generated call. The item reports its variable references from the variable-name properties and
 * fixes them up after a paste, which also enables the connector on the target project.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.createcontextschema;

import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.pdc.oceanaservices.ui.EnablePlugin;
import com.jaltatia.sce.pdc.oceanaservices.ui.Field;

import java.util.Set;

public class FlowItem extends DataConnectorFlowItem {
    /**
     * Order is significant: CodeGen emits arguments in this order. Entries with a null constant id
     * can only be set from a variable. The required flag makes Validator check the entry even when
     * no variable is set.
     */
    static final Field[] FIELDS = {new Field("param1.varname", 
    		                                    "param1.varfield", 
    		                                    "param1.isconstant",
    		                                    "Context Store IP/FQDN", 
    		                                    true),
                                            new Field("param2.varname", 
                                                      "param2.varfield", 
                                                      null,
                                                      "JSON Data", 
                                                      true), 
                                            new Field("param3.varname", 
                                                      "param3.varfield", 
                                                      "param3.isconstant", 
                                                      "Lease Time",
                                                      false),
                                            new Field("param4.varname", 
                                                      "param4.varfield", 
                                                      "param4.isconstant", 
                                                      "Group ID",  
                                                      false),
                                            new Field("param5.varname", 
                                                      "param5.varfield", 
                                                      "param5.isconstant", 
                                                      "Journey Element",  
                                                      false),
                                            new Field("param6.varname", 
                                                      "param6.varfield", 
                                                      "param6.isconstant", 
                                                      "Topic",  
                                                      false),
                                            new Field("param7.varname", 
                                                      "param7.varfield", 
                                                      null, 
                                                      "Result", 
                                                      true)};

    /**
     * Start of the tree label and the operation name passed to validation messages.
     */
    static final String OP_DESC = "Create Context with Schema";
    
    /**
     * Built index by index from FIELDS, so a parameter added to FIELDS has to be added here too,
     * or its variable is missing from the references and paste updates.
     */
    static final String[] VAR_PROP_IDS = {FIELDS[0].getVarId(), FIELDS[1].getVarId(), FIELDS[2].getVarId(), FIELDS[3].getVarId(), FIELDS[4].getVarId(), FIELDS[5].getVarId(), FIELDS[6].getVarId() };
    
    /**
     * Variable-field property ids of the seven parameters, in the same order as FIELDS.
     */
    static final String[] VARFIELD_PROP_IDS = {FIELDS[0].getVarFieldId(), FIELDS[1].getVarFieldId(), FIELDS[2].getVarFieldId(), FIELDS[3].getVarFieldId(), FIELDS[4].getVarFieldId(), FIELDS[5].getVarFieldId(), FIELDS[6].getVarFieldId(), };
    
    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public Set<ResourceReference> getResourceReferences() {
        // Reports the variables named in every parameter's variable-name property.
        return getVariableReferences(VAR_PROP_IDS);
    }

    /** {@inheritDoc} */
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
        // Rewrites the variable references for the target, then makes sure this connector is
        // enabled on the project the item was pasted into. A null paste operation skips the
        // enabling.
        updatePostPasteVariableReferences(pasteOperation, VAR_PROP_IDS);
        if (pasteOperation != null) {
            EnablePlugin.enable(pasteOperation.getTargetProject());
        }
    }
}
