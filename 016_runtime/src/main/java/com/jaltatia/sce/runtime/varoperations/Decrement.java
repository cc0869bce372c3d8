/*
 * Lowers a variable's number by one in place.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.math.BigDecimal;

/**
 * Subtracts 1 from the destination (an empty value counts as 0).
 */
public class Decrement extends SourceOperation
{
    public Decrement(String destName)
    {
        super(destName, null, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // Subtracts exactly 1 from the destination's BigDecimal value, so 2.5 gives 1.5 and 0
        // gives -1, then stores it back.
        setField(dest(mySession), getBigDecimalValue(mySession, new VariableName(destName)).subtract(BigDecimal.ONE), true);
    }
}
