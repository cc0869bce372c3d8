package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Raises alarms through the session's report writer, and traces them. As a tracking item of a
 * node, it writes a report of a transaction.
 */
public class ReportInfo extends Trackable
{
    private String type;
    private String level;
    private String transactionName;
    private String reason;
    private String variableName;

    /**
     * @param type one of the IReportInfo.REPORT_TYPE values
     * @param level one of the IReportInfo.ALARM_LEVEL values
     * @param variableName the variable whose value is reported, or ""
     */
    public ReportInfo(String type, String level, String transactionName, String reason, String variableName)
    {
        this.type = type;
        this.level = level;
        this.transactionName = transactionName;
        this.reason = reason;
        this.variableName = variableName;
    }

    public void trackItems(SCESession session)
    {
        // The report writer takes the level before the type, the reverse of this constructor.
        session.getReportOutput().report(level, type, transactionName, reason, variableName,
                variableValue(variableName, session));
    }

    public static void alarm(String level, String message, SCESession session)
    {
        // No throwable, so the description is the message alone.
        alarm(level, message, null, session);
    }

    /**
     * @param level one of the IReportInfo.ALARM_LEVEL values
     */
    public static void alarm(String level, String message, Throwable e, SCESession session)
    {
        String description = message;
        if (e != null)
        {
            // The report gets the exception's text; the trace gets the message with the throwable
            // itself.
            description += " : " + e;
        }
        // the report writers take the level first, then the reason
        session.getReportOutput().reportAlarm(level, description, null, null, true);
        TraceInfo.trace(levelToTrace(level), level + " alarm: " + message, e, session);
    }

    /**
     * An unknown or null level traces at INFO.
     */
    private static int levelToTrace(String level)
    {
        if (IReportInfo.ALARM_LEVEL_CRITICAL.equals(level))
            return ITraceInfo.TRACE_LEVEL_FATAL;
        if (IReportInfo.ALARM_LEVEL_MAJOR.equals(level))
            return ITraceInfo.TRACE_LEVEL_ERROR;
        if (IReportInfo.ALARM_LEVEL_MINOR.equals(level))
            return ITraceInfo.TRACE_LEVEL_WARN;
        return ITraceInfo.TRACE_LEVEL_INFO;
    }
}
