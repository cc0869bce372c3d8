package com.jaltatia.sce.runtime.datetime;

import com.jaltatia.sce.runtime.varoperations.AssignmentOperation;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.Calendar;

/**
 * Makes a date object (a java.util.Date, the form the database connector takes for date columns)
 * from a date variable (fields year, monthinyear or month, dayofmonth or day) and a time variable
 * (fields hour, minute, second and, when it has one, millisecond), and stores it in the
 * destination variable or field. Without a date variable the date is today; without a time
 * variable the time is 12:00:00 AM.
 */
public class ConvertDatetimeVar extends AssignmentOperation
{
    String dateVar;
    String timeVar;
    String destName;

    public ConvertDatetimeVar(String dateVar, String timeVar, String destName)
    {
        this.dateVar = dateVar;
        this.timeVar = timeVar;
        this.destName = destName;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // Starts from the current date in the default time zone, cleared to midnight, so with no
        // time variable the time is 12:00:00 AM.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar is lenient by default, so out-of-range fields roll over: month 13 becomes
        // January of the next year, and day 0 becomes the last day of the previous month.
        if (dateVar != null)
        {
            // the month fields count from 1, Calendar's months from 0
            calendar.set(field(mySession, dateVar, "year"), field(mySession, dateVar, "monthinyear", "month") - 1,
                    field(mySession, dateVar, "dayofmonth", "day"));
        }
        if (timeVar != null)
        {
            calendar.set(Calendar.HOUR_OF_DAY, field(mySession, timeVar, "hour"));
            calendar.set(Calendar.MINUTE, field(mySession, timeVar, "minute"));
            calendar.set(Calendar.SECOND, field(mySession, timeVar, "second"));
            // A time variable without a millisecond field gives 0 here.
            calendar.set(Calendar.MILLISECOND, field(mySession, timeVar, "millisecond"));
        }
        mySession.getVariableField(new VariableName(destName)).setValue(calendar.getTime());
    }

    /**
     * The number in the first of the named fields the complex variable has; 0 when it has none of
     * them or the field is empty.
     */
    int field(IRuntimeSession mySession, String varName, String... fieldNames)
    {
        IComplexVariable variable = mySession.getVariable(varName).getComplexVariable();
        // The first field present wins, so a numeric "monthinyear" is taken before "month", which
        // SetDatetimeVar fills with the month name when both exist.
        for (String fieldName : fieldNames)
        {
            IVariableField field = variable.getField(fieldName);
            if (field != null)
            {
                return getIntValue(mySession, new VariableName(varName, fieldName));
            }
        }
        return 0;
    }
}
