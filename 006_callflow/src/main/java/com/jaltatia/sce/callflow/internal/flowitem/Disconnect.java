/*
 * Disconnect is a root flow item that accepts prompts, OnDisconnect handlers, output parameters
 * and trace, report and alarm items. Of these, the OnDisconnect handler is limited to a single
 * child.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * This class represents a disconnect state of the call flow item. 
 * 
 */
public class Disconnect extends RootFlowItem {
	/**
	 * This class's allowed children.
	 */
	private static final Class[] DISCONNECT_CHILD_TYPES =
		new Class[] { Prompt.class, OnDisconnect.class, OutputParameter.class, Trace.class, Report.class, ReportAlarm.class};
	
    /**
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#getSupportedChildTypes()
     */
	@Override
	protected Class[] getSupportedChildTypes() {
		return DISCONNECT_CHILD_TYPES;
	}
	
	@Override
	public boolean acceptChild(Class childClass) {
		// The supported-type check runs first; afterwards only OnDisconnect is limited to one, and
		// other allowed types may repeat.
		if (super.acceptChild(childClass)) {
			if (childClass.equals(OnDisconnect.class)) {
				int[] count = childCountByType(new Class[] {childClass}, false);
				if (count[0] == 0) {
					return true;
				}
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}
}
