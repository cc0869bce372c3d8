/*
 * Builds the per-session services for this platform. The report and trace writers discard
 * everything, the License queries the configured license server, and PlatformParams holds no
 * parameters; the settings go to the shared base toolkit.
 */
package com.jaltatia.runtimecommon.platforms.other;

import com.jaltatia.runtimecommon.platforms.other.tracking.ReportWriter;
import com.jaltatia.runtimecommon.platforms.other.tracking.TraceWriter;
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

	/**
	 * Each call builds a new License, so the license lookup runs again for every session.
	 */
	public ILicense createLicense(SCESession mySession) {
		return new License(mySession);
	}
	public IPlatformParams createPlatformParams(SCESession mySession) {
		return new PlatformParams();
	}	
}
