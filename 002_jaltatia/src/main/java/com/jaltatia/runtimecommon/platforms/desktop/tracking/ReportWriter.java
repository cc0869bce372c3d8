package com.jaltatia.runtimecommon.platforms.desktop.tracking;

import com.jaltatia.sce.runtimecommon.CDR_SDRMap;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.Utils;

import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * This class writes the breadcrumbs through the report logger.
 * 
 * 
 */
public class ReportWriter implements IReportInfo {

	private SCESession mySession;
	private Logger log;

	/**
	 * The central breadcrumb writer
	 * @param mySession The SCESession instance.
	 * @throws FileNotFoundException
	 */
	public ReportWriter(SCESession mySession) throws FileNotFoundException {
		this.mySession = mySession;
		mySession.getAppName();
		// Every writer shares one named logger, so output goes wherever the log4j configuration
		// routes that name.
		log=LogManager.getContext().getLogger("Dialog.Designer.ReportWriter");
	}

	@Override
	public void close() {
		// Stopping all async loggers to flush the buffer
		// And prevent loss of any logged info
		LogManager.shutdown();	
	}

	@Override
	public void report(String level, String type,
			String transactionName, String reason, String variableName,
			String variableData) {


		// Any level other than Info, Fatal, Error or Warning logs at ALL.
		Level l=Level.ALL;
		if (level.equals("Info"))
			l=Level.INFO;
		else if(level.equals("Fatal"))
			l=Level.FATAL;
		else if (level.equals("Error"))
			l=Level.ERROR;
		else if(level.equals("Warning"))
			l=Level.WARN;

		StringBuffer sb=new StringBuffer();

		sb.append(type);
		sb.append(" | ");
		// Fields are joined with " | " in a fixed order; anything parsing this log depends on that
		// order.
		sb.append(Utils.getID(mySession,true));
		sb.append(" | ");
		// Initialize String appName with SCE.userApplication
		String appName = mySession.getAppName();
		// Remove the prefix "/" if exists
		if (appName.startsWith("/"))
			appName = appName.substring(1);
		// Concatenate the appName with servletName to be = ApplicationName:ServletName
		sb.append(appName + ":" + mySession.getServlet().getServletName());
		sb.append(" | ");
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
	public void reportBreadcrumb(String type, String reason,
			String variableName, String variableData) {
		report("Info",type,"Framework",reason,variableName,variableData);		
	}

	@Override
	public void reportAlarm(String levelCode, String reason,
			String variableName, String variableData, boolean logAlarm) {

		String level=levelCode;
		String type="ALARM";
		String transactionName="";


		// A trailing digit marks a level code; strip it to get the level name
		if (Character.isDigit(level.charAt(level.length()-1))){
			transactionName=levelCode;
			level= level.substring(0,level.length()-1);
		}
		report(level, type, transactionName, reason, variableName, variableData);					
	}

	@Override
	public boolean isBreadCrumbEnabled() {
		return mySession.isFramweorkTraceEnabled();
	}


	@Override
	public void reportCDR_SDR() {
		String level= "Info";
		String type="Session/Call Detail Report";

		StringBuffer sb=new StringBuffer();

		sb.append(level);
		sb.append(" | ");
		sb.append(type);
		// The separator after the type has no spaces, unlike report; each entry follows as
		// name=value|.
		sb.append("|");

		for (Map.Entry<Integer,Object> entry: mySession.getCDR_SDRMap().getMap().entrySet()) {
			// A key missing from the field-name table is written as "null".
			String name=CDR_SDRMap.CDR_SDR_FIELD_NAMES.get(entry.getKey());     
			sb.append(name).append("=").append(entry.getValue());
			sb.append("|");
		}

		log.log(Level.INFO, sb.toString());		
	}






}
