/*
 * Holds state shared by debug values: a display string and an optional array of child variables.
 * The debug element parent is the owning frame's debug target, cast to DebugListener. A value
 * counts as structured exactly when its child array is non-null, even if that array is empty.
 */
package com.jaltatia.sce.core.debug.model;

import com.jaltatia.sce.core.debug.DebugListener;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * Base class for variable values
 */
public abstract class FlowValue extends FlowDebugElement implements IValue {

    protected IVariable[] variables = null;
    protected String value = "";
    protected FlowStackFrame frame;


    public FlowValue(FlowStackFrame frame) {
        super((DebugListener) frame.getDebugTarget());
        this.frame = frame;
    }

    public String getReferenceTypeName() throws DebugException {
        return "???";
    }

    public String getValueString() throws DebugException {
        return value;

    }

    public void setValueString(String valueStr) throws DebugException {
        value = valueStr;
    }

    public boolean isAllocated() throws DebugException {

        return true;

    }

    public IVariable[] getVariables() throws DebugException {

        return variables;


    }


    public boolean hasVariables() throws DebugException {
        if (variables != null) {
            return true;
        }

        return false;
    }
}
