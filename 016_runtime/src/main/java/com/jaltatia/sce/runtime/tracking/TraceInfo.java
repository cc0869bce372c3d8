package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Writes a message, with the exception and its stack trace, to the session's trace output.
 */
public class TraceInfo
{
    public static void trace(int level, String message, Throwable e, SCESession session)
    {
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
