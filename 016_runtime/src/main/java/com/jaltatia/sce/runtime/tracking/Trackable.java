package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A tracking (reporting) item of a node.
 */
public abstract class Trackable extends Debugging
{
    public abstract void trackItems(SCESession session);

    /**
     * The value of the named variable, or null when no variable is named.
     */
    static String variableValue(String variableName, SCESession session)
    {
        // Both null and "" mean no variable is named, and the caller then traces the text alone.
        if (variableName == null || variableName.length() == 0)
            return null;
        return session.getVariableField(new VariableName(variableName)).getStringValue();
    }

    /**
     * Appends the exception and, after a "**** Root Cause" line (where error documents cut the
     * text short), its stack trace to the buffer.
     */
    public static void formatException(Throwable e, StringBuffer sb)
    {
        StringWriter writer = new StringWriter();
        // The printed trace starts with the exception's own text, so that text appears again after
        // the marker.
        e.printStackTrace(new PrintWriter(writer));
        sb.append(e.toString());
        // The exception's text comes before this marker, so it is kept even where the text is cut
        // at the marker.
        sb.append("\r\n**** Root Cause \r\n");
        sb.append(writer.toString());
    }
}
