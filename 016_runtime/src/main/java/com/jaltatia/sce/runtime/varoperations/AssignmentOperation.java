package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.math.BigDecimal;

public abstract class AssignmentOperation extends Debugging implements IEvaluatable
{

//----------------------------------------------------------------------------------------------
//  Define some useful methods that can be used by derived Assignment commands
//----------------------------------------------------------------------------------------------

    /**
     * This method is used to set the value of a variable field based on a BigDecimal value. If the
     * value has a fractional part and the forceDecimalPlace flag is true, the value is set as a
     * string with at least two decimal places; otherwise it is set as a long.
     * 
     * @param field
     *            - field to be set
     * @param value
     *            - numeric to set
     * @param forceDecimalPlace
     *            - if true, make sure the value has a decimal place
     */
    public void setField(IVariableField field, BigDecimal value, boolean forceDecimalPlace)
    {
        // Fractional part from the double form; for 3.5 this is 0.5. Negative values with a
        // fraction also give a positive remainder.
        double remainder = value.doubleValue() - java.lang.Math.floor(value.doubleValue());

        // if caller wants a decimal place
        // and the value has a remainder
        if ( (remainder > 0) && forceDecimalPlace)
        {
            // Double.toString may use exponent notation for very large or small values, so the
            // result is not always plain decimal.
            String valueStr = Double.toString(value.doubleValue());
            int index = valueStr.lastIndexOf('.');
            if (index == -1)
            {
                valueStr = valueStr + ".00";
            }
            else
            {
                // 2 because the last index is the . offset
                if ( (valueStr.length() - index) == 2)
                {
                    valueStr = valueStr + "0";
                }
            }
            field.setValue(valueStr);
        }
        else
        {
            // Whole values, or any value when forceDecimalPlace is false, are truncated toward
            // zero: 3.7 becomes 3.
            field.setValue(value.longValue());
        }
    }

    /**
     * This method is used to return the string value of a variable/var field.
     * 
     * @param mySession
     *            - the runtime session interface
     * @param varName
     *            - the variable/var field name
     * @return the string value
     */
    public String getStringValue(IRuntimeSession mySession, VariableName varName)
    {
        String value;
        IVariableField field = mySession.getVariableField(varName);
        value = field.getStringValue();
        // Null and the "__DD_NULL" marker both read as an empty string.
        if ( (value == null) || value.equals("__DD_NULL"))
        {
            value = "";
        }
        return value;
    }

    /**
     * This method is used to return the big decimal value (BigDecimal) of a variable/var field.
     * 
     * @param mySession
     *            - the runtime session interface
     * @param varName
     *            - the variable/var field name
     * @return the BigDecimal value
     */
    public BigDecimal getBigDecimalValue(IRuntimeSession mySession, VariableName varName)
    {
        BigDecimal value;
        IVariableField field = mySession.getVariableField(varName);
        String valueStr = field.getStringValue();
        // Null, "__DD_NULL" and empty all read as zero; other text must be a valid BigDecimal
        // literal or the constructor throws NumberFormatException.
        if ( (valueStr == null) || valueStr.equals("__DD_NULL") || valueStr.equals(""))
        {
            value = new BigDecimal(0);
        }
        else
        {
            value = new BigDecimal(field.getStringValue());
        }
        return value;
    }

    /**
     * This method is used to return the int value of a variable/var field.
     * 
     * @param mySession
     *            - the runtime session interface
     * @param varName
     *            - the variable/var field name
     * @return the int value
     */
    public int getIntValue(IRuntimeSession mySession, VariableName varName)
    {
        int value;
        IVariableField field = mySession.getVariableField(varName);
        String valueStr = field.getStringValue();
        // Null, "__DD_NULL" and empty read as 0 before conversion; otherwise the field's own int
        // conversion decides the result.
        if ( (valueStr == null) || valueStr.equals("__DD_NULL") || valueStr.equals(""))
        {
            value = 0;
        }
        else
        {
            value = field.getIntValue();
        }
        return value;
    }

//----------------------------------------------------------------------------------------------
//  The following methods must be implemented by the assignment operation classes.
//----------------------------------------------------------------------------------------------

    /**
     * This method must be implemented by the derived class to actually execute the operation.
     * 
     * @param session
     */
    public abstract void evaluate(IRuntimeSession session);

}
