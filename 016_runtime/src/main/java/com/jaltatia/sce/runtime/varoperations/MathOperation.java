/*
 * Resolves both operands to BigDecimal and hands them to the subclass's compute, then writes the
 * result to the destination through setField. A constant operand is trimmed and parsed, and a
 * variable operand is read through getBigDecimalValue. Subclasses supply only compute. An
 * ArithmeticException thrown by compute is turned into a session runtime error.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.math.BigDecimal;

/**
 * Base of the arithmetic operations: the destination gets the result of two operands, each a
 * constant number or a variable (an empty variable counts as 0).
 */
abstract class MathOperation extends AssignmentOperation
{
    String destName;
    String op1;
    boolean op1IsConstant;
    String op2;
    boolean op2IsConstant;

    MathOperation(String destName, String op1, boolean op1IsConstant, String op2, boolean op2IsConstant)
    {
        this.destName = destName;
        this.op1 = op1;
        this.op1IsConstant = op1IsConstant;
        this.op2 = op2;
        this.op2IsConstant = op2IsConstant;
    }

    abstract BigDecimal compute(BigDecimal a, BigDecimal b);

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // Trimming lets a constant such as " 5 " parse as 5. The second operand is resolved the
        // same way on the next line.
        BigDecimal a = op1IsConstant ? new BigDecimal(op1.trim()) : getBigDecimalValue(mySession, new VariableName(op1));
        BigDecimal b = op2IsConstant ? new BigDecimal(op2.trim()) : getBigDecimalValue(mySession, new VariableName(op2));
        BigDecimal result = null;
        try
        {
            result = compute(a, b);
        }
        catch (ArithmeticException e)
        {
            // For example, Mod with a divisor of 0 makes remainder throw. The message names both
            // operands and the destination.
            mySession.throwRTException("Invalid operation on [" + a + "] and [" + b + "] for " + destName, e);
        }
        setField(mySession.getVariableField(new VariableName(destName)), result, true);
    }
}
