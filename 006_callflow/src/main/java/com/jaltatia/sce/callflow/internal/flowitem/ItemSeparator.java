package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * Item separator flow object
 */
public class ItemSeparator extends FlowItem {

}
