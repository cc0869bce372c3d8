package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A tracking item of a node that raises an alarm through the session's report writer.
 */
public class ReportAlarmInfo extends Trackable
{
    private String level;
    private String message;
    private String variableName;
    private boolean log;

    /**
     * @param level one of the IReportInfo.ALARM_LEVEL values
     * @param variableName the variable whose value goes with the alarm, or ""
     * @param log true to log the alarm as well
     */
    public ReportAlarmInfo(String level, String message, String variableName, boolean log)
    {
        this.level = level;
        this.message = message;
        this.variableName = variableName;
        this.log = log;
    }

    public void trackItems(SCESession session)
    {
        // The variable value is read each time the item is tracked, not when it is built.
        session.getReportOutput().reportAlarm(level, message, variableName,
                variableValue(variableName, session), log);
    }
}
