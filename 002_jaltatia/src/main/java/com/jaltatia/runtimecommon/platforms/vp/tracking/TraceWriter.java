/*
 * Writes session trace lines to the log4j logger "Dialog.Designer.TraceWriter". Each line is
 * prefixed with the session id, and its numeric priority is mapped to a log level.
 */
package com.jaltatia.runtimecommon.platforms.vp.tracking;

import com.jaltatia.ade.common.utils.security.BreezeUtil;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.FileNotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TraceWriter implements ITraceInfo {

	private Logger log;
	private String sessionid;

	public TraceWriter(SCESession mySession) throws FileNotFoundException {
		sessionid = mySession.getSessionId();
		String appName = null;
		if (BreezeUtil.isBreezeHosted()) {
			appName = mySession.getServiceName();
		} else {
			appName = mySession.getAppName().substring(1);
		}

		log = LogManager.getContext().getLogger("Dialog.Designer.TraceWriter");
		mySession.getAbsoluteLogDirPath();
	}

	@Override
	public void writeln(int prio, String value) {
		// The prefix is added before the level check, so session id "abc" with "start" logs "abc :
		// start", and a priority that matches no case logs nothing.
		value = sessionid + " : " + value;

		// 1 = debug ... 5 = fatal; other levels are ignored
		switch (prio) {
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

	@Override
	public void close() {
	}
}
