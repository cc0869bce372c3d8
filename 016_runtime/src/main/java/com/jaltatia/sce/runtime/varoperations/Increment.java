/*
 * Reads the destination's numeric value, adds one with BigDecimal arithmetic and stores the sum
 * back into the same variable.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.math.BigDecimal;

/**
 * Adds 1 to the destination (an empty value counts as 0).
 */
public class Increment extends SourceOperation
{
    public Increment(String destName)
    {
        // No source is given, because evaluate reads the destination itself.
        super(destName, null, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        setField(dest(mySession), getBigDecimalValue(mySession, new VariableName(destName)).add(BigDecimal.ONE), true);
    }
}
