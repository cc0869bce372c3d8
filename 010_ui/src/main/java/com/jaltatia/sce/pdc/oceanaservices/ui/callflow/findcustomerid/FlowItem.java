/*
 * Defines the Find Customer ID flow item and the FIELDS table that the code generator, edit part,
 * event processor and validator all iterate. Each entry names the properties for a variable, a
 * variable field, an optional constant and a description. Its position is the argument position in
 * generated code and the index that the validator's constants refer to. Resource references and
 * post-paste updates cover only the variable-name properties. Pasting also enables the plugin on
 * the target project.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.findcustomerid;

import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.pdc.oceanaservices.ui.EnablePlugin;
import com.jaltatia.sce.pdc.oceanaservices.ui.Field;

import java.util.Set;

public class FlowItem extends DataConnectorFlowItem {

	/**
	 * Only entry 0 has a constant id, and only entries 0 and 8 are built with true as the last
	 * argument. Reordering entries changes the generated FindCustomerId argument order and breaks
	 * the index constants below.
	 */
	static final Field FIELDS[] = {
        new Field("param1.varname", "param1.varfield", "param1.isconstant", "Customer Management IP/FQDN", true),
		new Field("param2.varname", "param2.varfield", null, "Email", false), // email
		new Field("param3.varname", "param3.varfield", null, "Phone", false), // phone
		new Field("param4.varname", "param4.varfield", null, "External ID", false), // external Id
		new Field("param5.varname", "param5.varfield", null, "Account Type", false), // account type
		new Field("param6.varname", "param6.varfield", null, "Account ID", false), // account id
		new Field("param7.varname", "param7.varfield", null,  "Handle", false), // handle
		new Field("param8.varname", "param8.varfield", null, "Platform", false), // social platform
		new Field("param9.varname", "param9.varfield", null, "Result", true) // results
		};

    // Convenience for indexing fields
    static final int EMAIL_VAR = 1;
    /**
     * These must equal the positions of the Email through Platform entries in FIELDS.
     * Validator.setStatusOfInputs matches loop indexes against them.
     */
    static final int PHONE_VAR = 2;
    static final int EXTERNAL_ID_VAR = 3;
    static final int ACCOUNT_TYPE_VAR = 4;
    static final int ACCOUNT_ID_VAR = 5;
    static final int HANDLE_VAR = 6;
    static final int PLATFORM_VAR = 7;

	static final String OP_DESC = "Find Customer ID";

	/**
	 * Static initialisers run in textual order, so FIELDS must stay declared above these arrays or
	 * the references here hit a null array.
	 */
	static final String[] VAR_PROP_IDS = new String[] {
			FlowItem.FIELDS[0].getVarId(), FlowItem.FIELDS[1].getVarId(),
			FlowItem.FIELDS[2].getVarId(), FlowItem.FIELDS[3].getVarId(),
			FlowItem.FIELDS[4].getVarId(), FlowItem.FIELDS[5].getVarId(), 
			FlowItem.FIELDS[6].getVarId(), FlowItem.FIELDS[7].getVarId(), 
            FlowItem.FIELDS[8].getVarId(), };

	static final String[] VARFIELD_PROP_IDS = new String[] {
			FlowItem.FIELDS[0].getVarFieldId(),
			FlowItem.FIELDS[1].getVarFieldId(),
			FlowItem.FIELDS[2].getVarFieldId(),
			FlowItem.FIELDS[3].getVarFieldId(),
			FlowItem.FIELDS[4].getVarFieldId(),
			FlowItem.FIELDS[5].getVarFieldId(), 
			FlowItem.FIELDS[6].getVarFieldId(),
            FlowItem.FIELDS[7].getVarFieldId(),
			FlowItem.FIELDS[8].getVarFieldId(), };

    @Override
	public Set<ResourceReference> getResourceReferences() {
		return getVariableReferences(VAR_PROP_IDS);
	}

    @Override
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		updatePostPasteVariableReferences(pasteOperation, VAR_PROP_IDS);
		
        // The null check guards only the enable call; the reference update above receives
        // pasteOperation as it is.
        if (pasteOperation != null)
        {
          EnablePlugin.enable(pasteOperation.getTargetProject());
        }

	}

}
