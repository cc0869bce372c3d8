package com.jaltatia.sce.callflow.internal.appflow;

/**
 * BAVL implementation of the Servlet node.
 *
 */
public class Servlet extends FlowNode {		
		
}
