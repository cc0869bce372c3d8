/*
 * Sum step of a math operation whose two operands may each be a variable or a constant.
 */
package com.jaltatia.sce.runtime.varoperations;

import java.math.BigDecimal;

/**
 * The destination gets the sum of the operands.
 */
public class Add extends MathOperation
{
    public Add(String destName, String op1, boolean op1IsConstant, String op2, boolean op2IsConstant)
    {
        super(destName, op1, op1IsConstant, op2, op2IsConstant);
    }

    @Override
    BigDecimal compute(BigDecimal a, BigDecimal b)
    {
        // Exact, with no rounding: 0.1 + 0.2 gives 0.3.
        return a.add(b);
    }
}
