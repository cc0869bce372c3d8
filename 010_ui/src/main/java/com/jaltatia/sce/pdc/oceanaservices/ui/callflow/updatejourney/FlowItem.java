package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.updatejourney;

import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.pdc.oceanaservices.ui.EnablePlugin;
import com.jaltatia.sce.pdc.oceanaservices.ui.Field;

import java.util.Set;

public class FlowItem extends DataConnectorFlowItem {
	
	/**
	 * Order matters: code generation, editor, validator and label all walk this array by index.
	 */
	static final Field[] FIELDS = {
		new Field ("param1.varname", "param1.varfield", "param1.isconstant", "Context Store IP/FQDN", true),
		new Field ("param2.varname", "param2.varfield", null, "Context ID", true),
		new Field ("param3.varname", "param3.varfield", "param3.constant", "Journey Element", true),
		};

	/**
	 * Indexes 0 to 2 are listed by hand and must be kept in step with FIELDS when it grows or
	 * shrinks.
	 */
	static final String[] VAR_PROP_IDS = {FIELDS[0].getVarId(), FIELDS[1].getVarId(), FIELDS[2].getVarId()};
	static final String[] VARFIELD_PROP_IDS = {FIELDS[0].getVarFieldId(), FIELDS[1].getVarFieldId(), FIELDS[2].getVarFieldId()};

	// Name of the operation, used in validation messages
	static final String OP_DESC = "Update Journey Element";

	/**
     * Return all resource references used by this flow item
     * 
     **/
    public Set<ResourceReference> getResourceReferences() {
        // Only variable names count as references; variable fields and constants are not included.
        return getVariableReferences(VAR_PROP_IDS);
    }


    /**
    *
    * Updates any resource references that were pasted in this flow object
    * 
    * @param pasteOperation
    *            Contains all information for the active paste operation
    * 
    **/
   public void updatePostPasteReferences(PasteOperation pasteOperation) {
       // Runs before the null check on the paste operation.
       updatePostPasteVariableReferences(pasteOperation, VAR_PROP_IDS);
       
       // The plugin is enabled in the target project only when there is a paste operation.
       if (pasteOperation != null) {
    	   // Enable the plugin in the project pasted into
           EnablePlugin.enable(pasteOperation.getTargetProject());   	   
       }
   }
}
