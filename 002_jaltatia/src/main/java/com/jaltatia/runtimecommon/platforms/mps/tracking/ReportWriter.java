package com.jaltatia.runtimecommon.platforms.mps.tracking;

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

    /**
     * The log directory lookup result is discarded; the constructor writes no files itself.
     */
    public ReportWriter(SCESession mySession) throws FileNotFoundException {
        this.mySession = mySession; 
        String appName = mySession.getAppName();
        // Drops the first character of the app name without checking it, so an empty app name
        // throws here; report() strips only a leading "/".
        log = LogManager.getLogger("Dialog.Designer.ReportWriter" + appName.substring(1));
        mySession.getAbsoluteLogDirPath();
       
    }

    public void close() {
       
    }

    /**
     * report() method. Define the different ways of reporting various events.
     * 
     * @param level Report level name ("Info", "Fatal", "Error" or "Warning").
     * @param type Report type.
     * @param transactionName Transaction name
     * @param reason description of the status 
     * @param variableName Variable name (optional) 
     * @param variableData Variable data (optional)
    */
    public void report(String level, String type,
            String transactionName, String reason, String variableName,
            String variableData) {
    	// An unrecognised level name stays at ALL, so the message is still logged rather than
    	// dropped.
    	Level l = Level.ALL;
    	if (level.equals("Info")){
    		l = Level.INFO;
    	}
    	else if (level.equals("Fatal")){
    		l = Level.FATAL;
    	}  	
    	else if (level.equals("Error")){
    		l = Level.ERROR;
    	}  
    	else if (level.equals("Warning")){
    		l = Level.WARN;
    	}     
    	// Fields are joined with " | " in a fixed order; null arguments appear as the text "null".
    	StringBuffer sb = new StringBuffer();
        sb.append( type );
        sb.append ( " | ");
        sb.append( Utils.getID(mySession, true) );
        sb.append ( " | ");
       
        String appName = mySession.getAppName();
        // Only a single leading slash is removed, e.g. "/MyApp" becomes "MyApp".
        if (appName.startsWith("/"))
        	appName = appName.substring(1);
        sb.append(appName + ":"+mySession.getServlet().getServletName());
        sb.append ( " | ");
        sb.append ( transactionName);
        sb.append ( " | ");
        sb.append ( reason);
        sb.append ( " | ");
        sb.append ( variableName);
        sb.append ( " | ");
        sb.append ( variableData );
        sb.append ( " | ");
        sb.append(Utils.getUserLogInfo(mySession));
       
        log.log(l, sb.toString());
        
    }
    
    /**
     * This method logs the framework breadcrumb events.It is plateform specific method.
     * 
     * @param type Report type.
     * @param reason description of the status 
     * @param variableName Variable name (optional) 
     * @param variableData Variable data (optional)
    */
    public void reportBreadcrumb( String type, String reason, String variableName, String variableData){
    	String level = "Info";
    	String transactionName = "Framework";
    	// Breadcrumbs always go out at Info with the transaction name "Framework".
    	report(level, type, transactionName, reason, variableName, variableData);	

    }
    
    /**
     * This method logs the framework alarm events. It is plateform specific method.
     * 
     * @param level Report level name.
     * @param reason description of the status 
     * @param variableName Variable name (optional) 
     * @param variableData Variable data (optional)
     * @param logAlarm whether the alarm should be logged in the log file or not.
    */
    public void reportAlarm( String level, String reason, String variableName, String variableData, boolean logAlarm){
    	String type = "ALARM";
    	String transactionName = "";
    	// The logAlarm flag is not consulted; every alarm is written through report() with type
    	// "ALARM".
    	report(level, type, transactionName, reason, variableName, variableData);
    	
    }

	public boolean isBreadCrumbEnabled() {
		 // Breadcrumb reporting follows the session's framework trace setting.
		 return mySession.isFramweorkTraceEnabled();
	}

	public void reportCDR_SDR() {
		
	}

  
}
