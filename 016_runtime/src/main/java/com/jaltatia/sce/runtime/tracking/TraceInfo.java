package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Writes a message, with the exception and its stack trace, to the session's trace output. As a
 * tracking item of a node, it traces its text and the value of its variable.
 */
public class TraceInfo extends Trackable
{
    private int level;
    private String text;
    private String variableName;

    /**
     * @param level one of the ITraceInfo.TRACE_LEVEL values
     * @param variableName the variable whose value is traced after the text, or ""
     */
    public TraceInfo(int level, String text, String variableName)
    {
        this.level = level;
        this.text = text;
        this.variableName = variableName;
    }

    public void trackItems(SCESession session)
    {
        // With no variable named the value is null, and the text is traced alone with no trailing
        // space.
        String value = variableValue(variableName, session);
        trace(level, value == null ? text : text + " " + value, null, session);
    }

    public static void trace(int level, String message, Throwable e, SCESession session)
    {
        // Checked first, so nothing is formatted when tracing is off, not even an exception's
        // stack trace.
        if (!session.isTraceEnabled())
        {
            return;
        }
        StringBuffer sb = new StringBuffer(message);
        if (e != null)
        {
            sb.append(" : ");
            Trackable.formatException(e, sb);
        }
        session.getTraceOutput().writeln(level, sb.toString());
    }
}
