package com.jaltatia.sce.callflow.internal.flowitem;

/** 
 * This class represents the Subdialog exit point. 
 */
public class SubExitPoint extends LinkableFlowItem
{
}
