package com.jaltatia.sce.runtime.varoperations;

import java.math.BigDecimal;

/**
 * The destination gets the first operand divided by the second (to 10 decimal places).
 */
public class Divide extends MathOperation
{
    public Divide(String destName, String op1, boolean op1IsConstant, String op2, boolean op2IsConstant)
    {
        super(destName, op1, op1IsConstant, op2, op2IsConstant);
    }

    @Override
    BigDecimal compute(BigDecimal a, BigDecimal b)
    {
        // Always gives 10 places, rounding half up: 1 / 3 gives 0.3333333333 and 2 / 3 gives
        // 0.6666666667.
        return a.divide(b, 10, java.math.RoundingMode.HALF_UP);
    }
}
