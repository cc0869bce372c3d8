package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * LabelItem flow object
 */
public class LabelItem extends FlowItem {

    /**
     * Comment property
     */
    public static final String PROP_COMMENT = "comment";
}
