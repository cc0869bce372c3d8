package com.jaltatia.sce.core.debug.model;

import com.jaltatia.sce.core.debug.DebugListener;
import com.jaltatia.sce.core.debug.IFlowDebugConstants;

import org.eclipse.debug.core.model.DebugElement;

/**
 * Base class of the elements of the flow debug model.
 */
public abstract class FlowDebugElement extends DebugElement {

    /**
     * The debug target this element belongs to.
     */
    protected DebugListener target;

    public FlowDebugElement(DebugListener target) {
        // The shared listener is handed to DebugElement as the debug target of every model
        // element.
        super(target);
        this.target = target;
    }

    public String getModelIdentifier() {
        return IFlowDebugConstants.ID_DEBUG_MODEL;
    }
}
