package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Sorts the destination collection, of a complex variable by the given field ("variable:field"),
 * numerically when every value is a number.
 */
public class Sort extends SourceOperation
{
    boolean descending;

    public Sort(String destName, boolean descending)
    {
        super(destName, null, false);
        this.descending = descending;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // The collection comes from the variable part of the name, and the sort key from its field
        // part.
        collection(mySession, false).sort(descending, new VariableName(destName).getFieldName(), mySession);
    }
}
