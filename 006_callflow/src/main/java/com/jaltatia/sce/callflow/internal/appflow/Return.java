package com.jaltatia.sce.callflow.internal.appflow;

/**
 * BAVL implementation of the Return node.
 *
 */
public class Return extends FlowNode {		
		
}
