/*
 * Wraps one element of a simple collection as a leaf variable named by its bracketed index,
 * caching its text value when built.
 */
package com.jaltatia.sce.core.debug.model;

/**
 * Variable representing simple collection item.
 */
public class SimpleCollectionItem extends FlowVariable {

    public SimpleCollectionItem(FlowStackFrame frame, String value, String index, FlowVariable parent, boolean isSettable) {
        super(frame, parent);
        this.name = "[" + index + "]";
        settable = isSettable;
        this.value = new SimpleFlowValue(frame, value);
        updateVariableCache();
    }

}
