package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * This class represents the Subdialog Flow element.
 */
public class SubFlowRef extends RootFlowItem
{
}
