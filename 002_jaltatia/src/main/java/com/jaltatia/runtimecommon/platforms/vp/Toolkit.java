/*
 * Builds the per-session services for the vp platform from the vp tracking writers, a License
 * built on each call, and platform parameters taken from a shared singleton.
 */
package com.jaltatia.runtimecommon.platforms.vp;

import com.jaltatia.runtimecommon.platforms.vp.tracking.ReportWriter;
import com.jaltatia.runtimecommon.platforms.vp.tracking.TraceWriter;
import com.jaltatia.sce.runtimecommon.ILicense;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCESession;

public class Toolkit extends com.jaltatia.runtimecommon.platforms.Toolkit{

	public Toolkit(PlatformSettings settings) {
		super(settings);
	}

	public IReportInfo createReportOutput(SCESession mySession)throws Exception {
        return new ReportWriter(mySession);
	}

	public ITraceInfo createTraceOutput(SCESession mySession) throws Exception {
        return new TraceWriter(mySession);
	}

	public ILicense createLicense(SCESession mySession) {
		return new License(mySession);
	}
	/**
	 * Unlike the other platform, every session gets the same PlatformParams instance. Parameters
	 * loaded by checkForUpdate or set through setValue are therefore seen by all sessions.
	 */
	public IPlatformParams createPlatformParams(SCESession mySession) {
		return PlatformParams.getPlatformParams();
	}	
}
