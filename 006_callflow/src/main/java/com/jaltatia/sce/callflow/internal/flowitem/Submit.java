package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * This class represents the Submit flow element.
 */
public class Submit extends LinkableFlowItem
{
}
