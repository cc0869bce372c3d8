/*
 * Supplies the MPS platform's per-session objects: report and trace writers from the mps tracking
 * package, an mps License, and PlatformParams shared with the "other" platform package.
 */
package com.jaltatia.runtimecommon.platforms.mps;

import com.jaltatia.runtimecommon.platforms.mps.tracking.ReportWriter;
import com.jaltatia.runtimecommon.platforms.mps.tracking.TraceWriter;
import com.jaltatia.runtimecommon.platforms.other.PlatformParams;
import com.jaltatia.sce.runtimecommon.ILicense;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * This class implements the Jaltatia MPS Platform class.
 */
public class Toolkit extends com.jaltatia.runtimecommon.platforms.Toolkit {
	
    public Toolkit(PlatformSettings settings) {
        super(settings);
    }

    @Override
    public IReportInfo createReportOutput(SCESession mySession) throws Exception {
        return new ReportWriter(mySession);
    }

    @Override
    public ITraceInfo createTraceOutput(SCESession mySession) throws Exception {
        return new TraceWriter(mySession);
    }

    @Override
    public ILicense createLicense(SCESession mySession) {
    	 // Each call builds a new License, which parses the configured server URL and queries the
    	 // license server inside its constructor; a bad URL or a failed runtime check sets isBad()
    	 // rather than throwing.
    	 return new License(mySession);
    }

    @Override
    public IPlatformParams createPlatformParams(SCESession mySession) {
    	// The session argument is not used, and a new object is returned on each call.
    	return new PlatformParams();
    }
}
