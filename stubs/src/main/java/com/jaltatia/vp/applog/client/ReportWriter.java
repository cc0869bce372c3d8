/*
 * Stand-in for the voice platform's application log client (com.jaltatia.vp.applog.client.ReportWriter),
 * which sends reports, breadcrumbs, alarms and call detail records to the platform's application log.
 * This one writes them to the java.util.logging logger "com.jaltatia.vp.applog". Reporting is on when
 * the platform passed its report address with the call (request parameter session___vpreporturl).
 */
package com.jaltatia.vp.applog.client;

import com.jaltatia.vp.ws.EPMWebServicesClientBase;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ReportWriter {

	private static final Logger log = Logger.getLogger("com.jaltatia.vp.applog");

	private final String reportUrl;
	private final String application;

	/** The platform's own web-services client; this stand-in writes to its logger instead. */
	public static void setEPMWebServicesClient(EPMWebServicesClientBase wsClient) {
	}

	public ReportWriter(HttpServletRequest request, HttpServlet servlet, Map<String, String> authDetails) {
		reportUrl = request.getParameter("session___vpreporturl");
		application = request.getContextPath();
	}

	public boolean isReportingEnabled() {
		return reportUrl != null && reportUrl.length() > 0;
	}

	public boolean isBreadcrumbReportingEnabled() {
		return isReportingEnabled();
	}

	private void write(Level level, String record) {
		if (isReportingEnabled()) {
			log.log(level, application + " -> " + reportUrl + " | " + record);
		}
	}

	public void report(String level, String type, String transactionName, String reason, String variableName,
			String variableData, String userLogInfo, String appName) {
		write(Level.INFO, level + " | " + type + " | " + appName + " | " + transactionName + " | " + reason + " | "
				+ variableName + " | " + variableData + " | " + userLogInfo);
	}

	public void reportBreadcrumb(String type, String reason, String variableName, String variableData,
			String userLogInfo, String appName) {
		write(Level.INFO, "Breadcrumb | " + type + " | " + appName + " | " + reason + " | " + variableName + " | "
				+ variableData + " | " + userLogInfo);
	}

	public void logAlarm(String level, String reason, String variableName, String variableData, boolean logAlarm) {
		write(Level.WARNING, "Alarm | " + level + " | " + reason + " | " + variableName + " | " + variableData);
	}

	public void report(Map<Integer, Object> cdrSdr) {
		write(Level.INFO, "CDR/SDR | " + cdrSdr);
	}

	public void close() {
	}
}
