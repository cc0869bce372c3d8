/*
 * Sends one session's report, breadcrumb, alarm and CDR/SDR data to a remote application-log
 * writer. When the session's "localreportlog" runtime property is on, the same data also goes to a
 * local desktop writer. The constructor builds both writers from the session. Each method then
 * forwards to them, tagging remote entries with user log info and an "app:node" name.
 */
package com.jaltatia.runtimecommon.platforms.vp.tracking;

import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.Utils;
import com.jaltatia.sce.runtimecommon.config.impl.AppInfo;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ReportWriter implements IReportInfo {
    
	private SCESession mySession;
	

	private com.jaltatia.runtimecommon.platforms.desktop.tracking.ReportWriter localWriter;
	private com.jaltatia.vp.applog.client.ReportWriter remoteWriter;

	/**
	 * 
	 * @param mySession the session whose request, servlet, VP client and AppInfo are used
	 * @throws FileNotFoundException
	 */
	public ReportWriter(SCESession mySession) throws FileNotFoundException
	{
	        this.mySession =mySession;
	        // The local writer exists only if the property is on at construction; each later local
	        // call checks the property again before using it.
	        if (mySession.getRuntimePropertyEnabled("localreportlog")) {
			localWriter = new com.jaltatia.runtimecommon.platforms.desktop.tracking.ReportWriter(mySession);
		}else {
			localWriter = null;
		}
		// A static call, so the VP client is set for the remote writer class as a whole, before
		// the remote instance below is created.
		com.jaltatia.vp.applog.client.ReportWriter.setEPMWebServicesClient(mySession.getVPClient());
		
		Map<String, String> authDetails =  new HashMap<String, String>();
		AppInfo appInfo = mySession.getAppInfo();
		if (appInfo !=null) {
		    authDetails.put("authType", appInfo.getAuthType());
		    authDetails.put("keyStorePath", appInfo.getKeystoreLocation());
		    authDetails.put("keyStorePassword", appInfo.getKeystorePassword());
		}
		
		// These entries are added after the AppInfo values, so a FIPS entry with an existing key
		// replaces that value.
		if (mySession.getAuthParamsForFIPS() != null) {
		    authDetails.putAll(mySession.getAuthParamsForFIPS());
		}
		remoteWriter = new com.jaltatia.vp.applog.client.ReportWriter(mySession.getRequest(), mySession.getServlet(), authDetails);
	}
	
  /**
   * returns application name along with servlet name e.g appName:servletName
   * @param mySession the current session
   * @return appName:servletName
   */
	private String getAppName(SCESession mySession) {
		String appName= mySession.getAppName();
		// A single leading slash is dropped, so app "/Sales" with servlet "Start" gives
		// "Sales:Start".
		if (appName.startsWith("/")){
			appName = appName.substring(1);
		}
		appName = appName + ":" + mySession.getServlet().getServletName();
		return appName;
	}  
	
        /**
         * Works like the servlet-based form but appends the given node name, so "/Sales" with
         * "Menu" gives "Sales:Menu".
         */
        private String getAppName(SCESession mySession, String nodeName) {
                String appName= mySession.getAppName();
                if (appName.startsWith("/")){
                        appName = appName.substring(1);
                }
                appName = appName + ":" + nodeName;
                return appName;
        }  

	public void report(String level, String type, String transactionName, String reason, String variableName,
			String variableData) {
		if (mySession.getRuntimePropertyEnabled("localreportlog")) {
			localWriter.report(level, type, transactionName, reason, variableName, variableData);
		}
		// Local logging above has already run even when remote reporting is disabled; only the
		// remote send is skipped.
		if (!remoteWriter.isReportingEnabled()){
			return;
		}
		remoteWriter.report(level, type, transactionName, reason, variableName, variableData, Utils.getUserLogInfo(mySession), getAppName(mySession));
	}

	public void reportBreadcrumb(String type, String reason, String variableName, String variableData) {
		// Sent remotely without checking isReportingEnabled; the breadcrumb's reason is used as
		// the node part of the app name.
		remoteWriter.reportBreadcrumb(type, reason, variableName, variableData, Utils.getUserLogInfo(mySession), getAppName(mySession, reason));
		if (mySession.getRuntimePropertyEnabled("localreportlog")) {
			localWriter.reportBreadcrumb(type, reason, variableName, variableData);
		}
	}

	public void reportAlarm(String level, String reason, String variableName, String variableData, boolean logAlarm) {
		if (mySession.getRuntimePropertyEnabled("localreportlog")) {
			localWriter.reportAlarm(level, reason, variableName, variableData, logAlarm);
		}
		remoteWriter.logAlarm(level, reason, variableName, variableData, logAlarm);
	}

	public void close() {
		remoteWriter.close();
	}

	public boolean isBreadCrumbEnabled() {
		return remoteWriter.isBreadcrumbReportingEnabled();
	}

	public void reportCDR_SDR() {
		if (mySession.getRuntimePropertyEnabled("localreportlog")){
			localWriter.reportCDR_SDR();
		}
		// Returning here leaves the CDR/SDR map as it is; it is cleared only after a remote send,
		// so local output alone does not reset it.
		if (!remoteWriter.isReportingEnabled()){
			return;
		}
		remoteWriter.report(mySession.getCDR_SDRMap().getMap());
		mySession.getCDR_SDRMap().clear();		
	}
}
