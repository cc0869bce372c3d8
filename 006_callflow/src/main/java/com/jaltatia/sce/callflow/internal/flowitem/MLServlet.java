package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * 
 * Root flow object
 *
 */
public class MLServlet extends RootFlowItem {

}
