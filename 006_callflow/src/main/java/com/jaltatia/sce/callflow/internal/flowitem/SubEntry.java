package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * This class represents a subdialog start point that can have its own private mini-flow.
 */
public class SubEntry extends RootFlowItem
{
}
