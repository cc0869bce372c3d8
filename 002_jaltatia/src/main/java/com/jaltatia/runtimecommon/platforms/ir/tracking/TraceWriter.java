/*
 * Writes trace lines for one session to a log4j logger named after the application, prefixing each
 * line with the session id and picking the log method from the numeric level.
 */
package com.jaltatia.runtimecommon.platforms.ir.tracking;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.FileNotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TraceWriter implements ITraceInfo {
    private Logger log;
    private String sessionid;

    public TraceWriter(SCESession mySession) throws FileNotFoundException {
        // The session id is read once here, so later lines keep this value.
        sessionid=mySession.getSessionId();
    	String appName = mySession.getAppName();
        log = LogManager.getLogger("Dialog.Designer.TraceWriter" + appName.substring(1));
        mySession.getAbsoluteLogDirPath();
    }

    @Override
    public void writeln(int level, String value) {
    	// For session "abc", writeln(2, "x") logs "abc : x".
    	value = sessionid + " : " + value;
    	
        // Trace levels: 1 debug, 2 info, 3 warn, 4 error, 5 fatal
        switch (level)
        {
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
	        // A level that matches none of the constants writes nothing at all.
	        default:
	            break;
        }
    }
    
    @Override
    public void close() {
    }
}
