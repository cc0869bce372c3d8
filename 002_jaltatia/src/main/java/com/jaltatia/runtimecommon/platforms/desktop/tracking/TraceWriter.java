package com.jaltatia.runtimecommon.platforms.desktop.tracking;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.FileNotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * This class writes the traces through the trace logger,
 * controlled by the log4j library.
 * 
 * 
 */
public class TraceWriter implements ITraceInfo{	
	private String sessionid;
	private Logger log;
	/**
	 * A central trace writer.  
	 * @param mySession The SCESession instance.
	 * @throws FileNotFoundException
	 */
	public TraceWriter(SCESession mySession) throws FileNotFoundException{		
		sessionid= mySession.getSessionId();		
		mySession.getAppName();		
		log =LogManager.getContext().getLogger("Dialog.Designer.TraceWriter");
	}

	@Override
	public void writeln(int level,String value) {
		// Each line is prefixed with the session id taken at construction.
		value= sessionid + " : "  + value;
		// Levels 1 to 5 map to debug through fatal; any other level is silently dropped.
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
	
	/**
	 * Flush all file buffers before closing.
	 */
	@Override
	public void close(){
		// Stopping all async loggers to flush the buffer
		// And prevent loss of any logged info
		LogManager.shutdown();
	}
	
}
