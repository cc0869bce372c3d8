/*
 * Declares a flow item that adds no behaviour beyond the base type.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

public class FlushPromptQueue extends FlowItem {
}
