package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Raises alarms through the session's report writer, and traces them.
 */
public class ReportInfo
{
    public static void alarm(String level, String message, SCESession session)
    {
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
            description += " : " + e;
        }
        String node = session.getServlet() != null ? session.getServlet().getServletName() : "";
        session.getReportOutput().reportAlarm(description, node, session.getAppName(), level,
                IReportInfo.ALARM_LEVEL_CRITICAL.equals(level));
        TraceInfo.trace(levelToTrace(level), level + " alarm: " + message, e, session);
    }

    private static int levelToTrace(String level)
    {
        if (IReportInfo.ALARM_LEVEL_CRITICAL.equals(level))
            return 5;
        if (IReportInfo.ALARM_LEVEL_MAJOR.equals(level))
            return 4;
        if (IReportInfo.ALARM_LEVEL_MINOR.equals(level))
            return 3;
        return 2;
    }
}
