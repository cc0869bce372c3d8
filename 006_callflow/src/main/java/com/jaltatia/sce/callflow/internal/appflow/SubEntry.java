package com.jaltatia.sce.callflow.internal.appflow;

/**
 * BAVL implementation of the subflow Entry node.
 *
 */
public class SubEntry extends FlowNode {		
	
	//--
	//-- Static Constants
	//--
	
	/** 
	 * The default name given each newly-created SubEntry node.
	 */
	public static final String SUBFLOW_ENTRY_NODE_NAME = "Begin"; //$NON-NLS-1$
	
}
