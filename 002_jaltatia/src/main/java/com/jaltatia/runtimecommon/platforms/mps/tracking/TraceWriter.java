/*
 * Sends one session's trace lines to a log4j logger named after the application. writeln prefixes
 * each line with the session id, then maps the integer trace level to the matching log4j call.
 */
package com.jaltatia.runtimecommon.platforms.mps.tracking;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.FileNotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TraceWriter implements ITraceInfo 
{
    
    private Logger log;
    private String sessionid;
    public TraceWriter(SCESession mySession) throws FileNotFoundException {
    	sessionid = mySession.getSessionId();
    	String appName = mySession.getAppName();
        // substring(1) drops the first character of the app name, so "/Shop" gives the logger
        // "Dialog.Designer.TraceWriterShop"; an empty app name throws here.
        log = LogManager.getLogger("Dialog.Designer.TraceWriter" + appName.substring(1));
        mySession.getAbsoluteLogDirPath();
    }

    public void writeln (int level, String value)
    {
    	value = sessionid + " : "+value;
    	// A level that matches none of the five constants writes nothing.
    	switch (level){
    	case TRACE_LEVEL_DEBUG:
    		log.debug(value);
    		break;
    	case TRACE_LEVEL_INFO:
    		log.info(value);
    		break;
    	case TRACE_LEVEL_WARN:
    		log.warn(value);
    		break;
    	case TRACE_LEVEL_ERROR:
    		log.error(value);
    		break;
    	case TRACE_LEVEL_FATAL:
    		log.fatal(value);
    		break;
    	}
    }

    public void close(){}
}
