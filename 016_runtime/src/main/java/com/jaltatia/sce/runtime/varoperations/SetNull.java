/*
 * Stores IVariableField's null marker value in the destination field. The source name is null
 * because nothing is read, and every other field is left untouched.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;

/**
 * Sets the destination to the null value (see Condition.IS_NULL).
 */
public class SetNull extends SourceOperation
{
    public SetNull(String destName)
    {
        super(destName, null, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        dest(mySession).setValue(IVariableField.DD_NULL_VARIABLE_VALUE);
    }
}
