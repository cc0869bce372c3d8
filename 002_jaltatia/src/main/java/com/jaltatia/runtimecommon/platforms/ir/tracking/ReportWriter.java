/*
 * Writes report entries for one session to a log4j logger named after the application, turning the
 * text severity into a log4j level and joining the fields into one pipe-separated line. Breadcrumb
 * and alarm calls fill in a fixed level, type or transaction name and then go through report.
 */
package com.jaltatia.runtimecommon.platforms.ir.tracking;

import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.Utils;

import java.io.FileNotFoundException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportWriter implements IReportInfo {
	private Logger log;
	private SCESession mySession;
	
    public ReportWriter(SCESession mySession) throws FileNotFoundException {
    	this.mySession = mySession;
    	String appName = mySession.getAppName();
        // The logger name always drops the first character of the application name, whether or not
        // it is a slash.
        log = LogManager.getLogger("Dialog.Designer.ReportWriter" + appName.substring(1));
        mySession.getAbsoluteLogDirPath();
    }

    @Override
    public void close() {}

    @Override
    public void report(String level, String type, String transactionName, String reason, String variableName, String variableData)
    {
    	// Any level name other than the four handled below, such as "Debug", is logged at
    	// Level.ALL; a null level fails on the equals call.
    	Level l = Level.ALL;
        
        if (level.equals("Info")) {
            l = Level.INFO;
        } else if (level.equals("Fatal")) {
            l = Level.FATAL;
        } else if (level.equals("Error")) {
            l = Level.ERROR;
        } else if (level.equals("Warning")) {
            l = Level.WARN;
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append(type);
        sb.append(" | ");
        sb.append(Utils.getID(mySession, true));
        
        sb.append(" | ");
        String appName = mySession.getAppName();
        // Only a leading slash is stripped here, so "/MyApp" is written as "MyApp".
        if (appName.startsWith("/")) {
            appName = appName.substring(1);
        }
        sb.append(appName + ":" + mySession.getServlet().getServletName());
        sb.append(" | ");
        // StringBuffer appends a null argument as the text "null", so the License checks, which
        // pass null transaction and variable fields, produce "null" columns.
        sb.append(transactionName);
        sb.append(" | ");
        sb.append(reason);
        sb.append(" | ");
        sb.append(variableName);
        sb.append(" | ");
        sb.append(variableData);
        sb.append(" | ");
        sb.append(Utils.getUserLogInfo(mySession));
        
        log.log(l, sb.toString());
    }

    @Override
    public void reportBreadcrumb(String type, String reason, String variableName, String variableData)
    {
    	String level = "Info";
    	String transactionName = "Framework";
    	this.report(level, type, transactionName, reason, variableName, variableData);
    }

    @Override
    public void reportAlarm(String level, String reason, String variableName, String variableData, boolean logAlarm)
    {
        String type = "ALARM";
        // Alarms carry an empty transaction name, while breadcrumbs use "Framework" at "Info".
        String transactionName = "";
        this.report(level, type, transactionName, reason, variableName, variableData);
    }
    
    @Override
    public void reportCDR_SDR()
    {
    }

    @Override
    public boolean isBreadCrumbEnabled(){
    	// Breadcrumb reporting follows the session's framework trace flag.
    	return mySession.isFramweorkTraceEnabled();
    }
}
