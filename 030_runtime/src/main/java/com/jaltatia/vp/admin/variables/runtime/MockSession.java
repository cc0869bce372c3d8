/*
 * Implements IRuntimeSession for code running without a live call. It holds only an application
 * name, a time stamp string and a property map. Every variable, trace, report, location, parameter
 * and project lookup answers null or false, so callers must handle null there. Errors still
 * surface, because both throwRTException forms throw SCERuntimeException. createTempFile makes a
 * real file in the system temp directory.
 */
package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtimecommon.IPerformanceTracker;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * A session outside a call (unit tests, tools): an application name, the time stamp of its
 * configurable variables and session properties. AdminVarCache then takes its values from
 * AdminVarCache.paramService. It holds no variables and writes no trace.
 */
public class MockSession implements IRuntimeSession {

    /**
     * Also returned as the session id, so two mock sessions for the same application report the
     * same id.
     */
    private String appName;
    /**
     * Kept exactly as given; nothing here parses or checks it.
     */
    private String timeStamp;
    /**
     * Setting a name again replaces its value; a name never set reads as null.
     */
    private HashMap<String, Object> properties = new HashMap<String, Object>();

    public MockSession(String appName, String timeStamp) {
        this.appName = appName;
        this.timeStamp = timeStamp;
    }

    public String getAppName() {
        return appName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * Null for every type.
     */
    public String getParameter(String type) {
        return null;
    }

    public boolean isTraceEnabled() {
        return false;
    }

    public ITraceInfo getTraceOutput() {
        return null;
    }

    public IReportInfo getReportOutput() {
        return null;
    }

    /**
     * No variables are held, so every lookup is null.
     */
    public IVariable getVariable(String name) {
        return null;
    }

    public IVariableField getVariableField(VariableName varName) {
        return null;
    }

    public IVariableField getVariableField(String varName, String fieldName) {
        return null;
    }

    /**
     * The original exception becomes the cause of the thrown SCERuntimeException.
     */
    public void throwRTException(String msg, Exception orig) {
        throw new SCERuntimeException(msg, orig);
    }

    public void throwRTException(String msg) {
        throw new SCERuntimeException(msg);
    }

    public void setupProxy() {
    }

    public String getCurrentLocationId() {
        return null;
    }

    public String getSessionId() {
        return appName;
    }

    /**
     * The file is not deleted here; a null extension gives the default .tmp suffix of
     * File.createTempFile.
     */
    public File createTempFile(String extension) throws IOException {
        return File.createTempFile("mock", extension);
    }

    public String getProjectDirectory() {
        return null;
    }

    public IPerformanceTracker getPerformanceTracker() {
        return null;
    }
}
