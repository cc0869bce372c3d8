package com.jaltatia.sce.runtime.datetime;

import com.jaltatia.sce.runtime.varoperations.AssignmentOperation;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Reads a date string, from a variable or field or else a constant, in the given format (a
 * java.text.SimpleDateFormat pattern such as "yyyy-MM-dd HH:mm") into a date object
 * (java.util.Date) stored in the destination, or in the source variable when there is no
 * destination.
 */
public class ConvertDatetimeString extends AssignmentOperation
{
    String sourceName;
    String constant;
    String format;
    String destName;

    public ConvertDatetimeString(String sourceName, String constant, String format, String destName)
    {
        this.sourceName = sourceName;
        this.constant = constant;
        this.format = format;
        this.destName = destName;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // A source variable wins over the constant.
        String text = sourceName != null ? getStringValue(mySession, new VariableName(sourceName)) : constant;
        try
        {
            SimpleDateFormat parser = new SimpleDateFormat(format);
            // Non-lenient: month 13 or the 30th of February throws instead of rolling over. Text
            // left over after a full match is still ignored.
            parser.setLenient(false);
            // Without a destination, the date replaces the string in the source variable.
            mySession.getVariableField(new VariableName(destName != null ? destName : sourceName))
                    .setValue(parser.parse(text));
        }
        catch (ParseException e)
        {
            // A mismatch is reported as a runtime exception of the session, with the text and the
            // pattern.
            mySession.throwRTException("Date string [" + text + "] does not match the format [" + format + "]", e);
        }
    }
}
