package com.jaltatia.sce.callflow.internal.appflow;

import com.jaltatia.sce.callflow.ICacheablePage;

/**
 * This object is used to model the Application Root object.
 */
public class AppRoot extends FlowNode implements ICacheablePage {
    /**
     * The name of the root node in the application flow.
     */
    public final static String ROOT_NODE_NAME = "AppRoot";
}
