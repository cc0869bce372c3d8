package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * A class representing a database transaction.
 * 
 */
public class DatabaseTransaction extends FlowItem {
    /**
     * This database operations that can be children of a database transaction.
     * 
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#getSupportedChildTypes() 
     */
	private static final Class[] ALLOWED_CHILDREN = 
		new Class[] { DatabaseOperation.class, Assignment.class}; 

    /**
     * {@inheritDoc}.
     */
	@Override
	protected Class[] getSupportedChildTypes() {
		// A transaction may hold only database operations and assignments.
		return ALLOWED_CHILDREN;
	}
}
