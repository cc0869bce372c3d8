/*
 * Provides common behaviour for debug variables arranged in a parent chain. A qualified name joins
 * ancestor names with colons, and that name keys a per-target cache of leaf values used to flag
 * changes. Subclasses set the name and value first and then call updateVariableCache. Editing a
 * leaf sends an assignment to the target and updates the cache and the shown value locally.
 */
package com.jaltatia.sce.core.debug.model;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.debug.DebugListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * Generic class for variables.
 */
public abstract class FlowVariable  extends FlowDebugElement  implements IVariable {

    protected String name;
    protected FlowStackFrame frame = null;
    protected IValue value;
    protected FlowVariable parent;
    protected boolean changed = false;
    protected boolean settable = false;
    protected IProject project = null;

    public FlowVariable(FlowStackFrame frame, FlowVariable parent) {
        super((DebugListener) frame.getDebugTarget());
        this.frame = frame;
        this.parent = parent;
        this.project = frame.getProject();
    }

    /**
     * Only leaf values are cached. The changed flag is read from the cache before the current
     * value is stored under the same name. Callers must assign value first; a null value ends in
     * the logged exception rather than a throw.
     */
    public void updateVariableCache() {
        try {
            if (!value.hasVariables()) {
                String qName = getQualifiedName();
                changed = target.variableInCacheChanged(qName, value.getValueString());
                target.addToVariableCache(getQualifiedName(), value.getValueString());
            }
        } catch (Exception e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }

    public IValue getValue() throws DebugException {
        return value;
    }

    public String getName() throws DebugException {

        return name;

    }

    public boolean isSettable() {
        return settable;
    }

    public String getReferenceTypeName() throws DebugException {

        return "????";

    }

    /**
     * A structured value reports a change if any child does. Every child is queried with no
     * short-circuit, and leaves return the flag set by the cache check or by setValue.
     */
    public boolean hasValueChanged() throws DebugException {
        if (value.hasVariables()) {
            boolean wasChanged = false;

            for (IVariable var : value.getVariables()) {
                wasChanged |= var.hasValueChanged();
            }

            return wasChanged;
        }

        return changed;
    }


/* (non-Javadoc)
 * @see com.jaltatia.sce.core.debug.model.FlowVariable#setValue(java.lang.String)
 */
    public void setValue(String expression) throws DebugException {
        // the set command is sent as "<qualified name>=<expression>"
        DebugListener target = (DebugListener) getDebugTarget();
        // Setting field x of variable v to 5 sends v:x=5 and stores 5 under v:x. It also shows 5
        // at once, without waiting for new data from the target.
        String qualifiedName = getQualifiedName();
        String expr = qualifiedName + "=" + expression;
        target.addToVariableCache(qualifiedName, expression);
        target.sendSet(expr);
        // The cast relies on every value of a settable variable being a FlowValue.
        FlowValue flowValue = (FlowValue)value;
        flowValue.setValueString(expression);
        // force an update
        changed = true;
        target.contentChanged(this);
    }

    /* 
     * Should we use this less general method?
     * @see com.jaltatia.sce.core.debug.model.FlowVariable#setValue(org.eclipse.debug.core.model.IValue) 
     */
    public void setValue(IValue value) throws DebugException {
        assert (false);
    }

    public boolean supportsValueModification() {
        return settable;
    }

/* (non-Javadoc)
 * @see com.jaltatia.sce.core.debug.model.FlowVariable#verifyValue(java.lang.String)
 */
    public boolean verifyValue(String expression) throws DebugException {
        return true;
    }
    
    public boolean verifyValue(IValue value) throws DebugException {
        // this is not supposed to get called
        assert(false);  
        return true;
    }

    protected FlowStackFrame getStackFrame() {
        return frame;
    }
    
    public boolean isField() {
        if (parent != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Joins names from the root down with colons, so field f of collection item [2] of variable v
     * is named v:[2]:f.
     */
    public String getQualifiedName() throws DebugException {
        if (parent != null) {
            return parent.getQualifiedName() + ":" + name;
        }
        return name;
    }
    
    public IProject getProject() {
        return this.project;
    }
}
