package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.Datetime;

/**
 * Component which manages the updates to the model when Datetime document objects are updated, 
 * for example when a referenced variable is renamed or deleted.
 */
public class DatetimePCEProcessor extends BaseFlowItemPCEProcessor {

	public DatetimePCEProcessor() {
		// References to variables and fields are kept in step when a variable is renamed or
		// deleted.
		enableVariableProcessing(Datetime.VARIABLE_REF_PROP_IDS, Datetime.FIELD_REF_PROP_IDS);
	}
}
