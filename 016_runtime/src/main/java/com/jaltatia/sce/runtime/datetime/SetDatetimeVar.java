package com.jaltatia.sce.runtime.datetime;

import com.jaltatia.sce.runtime.varoperations.AssignmentOperation;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Splits the date object (java.util.Date) held by a variable or field into the fields of a date
 * variable and of a time variable, the form of the application's date and time variables: year,
 * monthinyear (1-12), month (its name, or its number when the variable has no monthinyear),
 * dayofmonth or day, dayofweek (its name), dayofweeknum (1 = Sunday), dayofyear; hour (0-23),
 * minute, second, millisecond, timezone. Fields the variables lack are left out.
 */
public class SetDatetimeVar extends AssignmentOperation
{
    /**
     * US names, so fields read "January" and "Sunday" whatever the server locale.
     */
    private static final DateFormatSymbols NAMES = new DateFormatSymbols(Locale.US);

    String sourceName;
    String dateVar;
    String timeVar;

    public SetDatetimeVar(String sourceName, String dateVar, String timeVar)
    {
        this.sourceName = sourceName;
        this.dateVar = dateVar;
        this.timeVar = timeVar;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        Object value = mySession.getVariableField(new VariableName(sourceName)).getObjectValue();
        // Anything but a Date, null included, is refused; the cast below needs a Date.
        if (!(value instanceof Date))
        {
            mySession.throwRTException("Variable " + sourceName + " does not hold a date object");
        }
        // The default time zone, the same one reported in the timezone field.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) value);
        if (dateVar != null)
        {
            IComplexVariable date = mySession.getVariable(dateVar).getComplexVariable();
            // Calendar months count from 0, so 0 is January: monthinyear gets 1 and getMonths()[0]
            // is "January".
            int month = calendar.get(Calendar.MONTH);
            set(date, "year", calendar.get(Calendar.YEAR));
            set(date, "monthinyear", month + 1);
            set(date, "month", date.getField("monthinyear") != null ? NAMES.getMonths()[month] : month + 1);
            set(date, "dayofmonth", calendar.get(Calendar.DAY_OF_MONTH));
            set(date, "day", calendar.get(Calendar.DAY_OF_MONTH));
            set(date, "dayofweek", NAMES.getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)]);
            set(date, "dayofweeknum", calendar.get(Calendar.DAY_OF_WEEK));
            set(date, "dayofyear", calendar.get(Calendar.DAY_OF_YEAR));
        }
        if (timeVar != null)
        {
            IComplexVariable time = mySession.getVariable(timeVar).getComplexVariable();
            set(time, "hour", calendar.get(Calendar.HOUR_OF_DAY));
            set(time, "minute", calendar.get(Calendar.MINUTE));
            set(time, "second", calendar.get(Calendar.SECOND));
            set(time, "millisecond", calendar.get(Calendar.MILLISECOND));
            set(time, "timezone", calendar.getTimeZone().getID());
        }
    }

    private void set(IComplexVariable variable, String fieldName, Object value)
    {
        IVariableField field = variable.getField(fieldName);
        if (field != null)
        {
            // Values are stored as strings; fields the variable lacks are skipped without error.
            field.setValue(String.valueOf(value));
        }
    }
}
