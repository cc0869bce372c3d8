package com.jaltatia.sce.callflow.internal.appflow;

/**
 * This node models the Data Access object.
 */
public class Data extends FlowNode
{
} //end class
