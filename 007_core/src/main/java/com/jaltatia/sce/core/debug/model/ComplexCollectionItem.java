/*
 * Wraps one element of a complex collection as a variable. Its name is the element's index in
 * brackets. Its value is a ComplexFlowValue built from the same element, and the leaf cache is
 * updated once the variable is built.
 */
package com.jaltatia.sce.core.debug.model;

import com.jaltatia.sce.runtimecommon.debug.DebugInfo.DebugConst;

import org.w3c.dom.Element;

/**
 * Variable representing complex collection item
 */
public class ComplexCollectionItem extends FlowVariable {

    public ComplexCollectionItem(FlowStackFrame frame, Element item, FlowVariable parent, boolean isSettable)  {
        super(frame, parent);
        this.name = "[" + item.getAttribute(DebugConst.INDEX.toString()) + "]";
        value = new ComplexFlowValue(frame, item, this, isSettable);
        settable = isSettable;
        updateVariableCache();

    }
}
