package com.jaltatia.sce.callflow.internal.appflow;

/**
 * BAVL implementation of the SubFlowReturn node.
 *
 */
public class SubReturn extends FlowNode {		
		
}
