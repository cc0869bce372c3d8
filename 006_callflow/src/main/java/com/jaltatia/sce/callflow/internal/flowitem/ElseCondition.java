package com.jaltatia.sce.callflow.internal.flowitem;

public class ElseCondition extends FlowItem {

	 /**
     * A list of allowed children.
     */
    @Override
	protected Class[] getSupportedChildTypes()
    {
        // Shares the allowed child list of Data, so an else branch may hold the same items as a
        // data node.
        return Data.CHILD_TYPES;
    }
}
