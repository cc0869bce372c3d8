package com.jaltatia.sce.callflow.internal.appflow;

/**
 * This class models the Application Tracking object.
 */
public class ApplicationTracking extends FlowNode
{
}

// end ApplicationTracking
