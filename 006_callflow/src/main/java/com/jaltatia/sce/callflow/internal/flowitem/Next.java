package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * Represent a container for next tag.
 * 
 */
public class Next extends LinkableFlowItem
{
}
