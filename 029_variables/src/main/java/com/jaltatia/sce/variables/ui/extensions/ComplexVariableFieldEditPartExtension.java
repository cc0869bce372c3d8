package com.jaltatia.sce.variables.ui.extensions;

import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Base of the edit part a variable type contributes to the variables editor for one field of a
 * complex variable: the model is the field name, the parent's model the complex variable.
 */
public abstract class ComplexVariableFieldEditPartExtension extends SimpleVariableEditPartExtension {

    private IComplexVariableInfo getComplexVariable() {
        // The parent edit part's model must be the complex variable. Any other model fails this
        // cast.
        return (IComplexVariableInfo) getParent().getModel();
    }

    @Override
    protected IVariableInfo getVariableInfo() {
        return getComplexVariable().getFieldAsVariable((String) getModel());
    }

    @Override
    protected String getVariableName() {
        // The provider knows a field by the full name built from the complex variable's name and
        // the field name, not by the field name alone.
        return new VariableName(getComplexVariable().getName(), (String) getModel()).toString();
    }

    @Override
    public Object getAdapter(Class key) {
        // Adapters asking for IVariableInfo get the field's info, not the complex variable's.
        if (key == IVariableInfo.class) {
            return getVariableInfo();
        }
        return super.getAdapter(key);
    }
}
