package com.jaltatia.sce.callflow.internal.appflow;

/**
 * This class models the MLServlet object.
 */
public class MLServlet extends FlowNode
{
}

// end MLServlet
