package com.jaltatia.runtimecommon.platforms.desktop;

import com.jaltatia.runtimecommon.platforms.desktop.tracking.ReportWriter;
import com.jaltatia.runtimecommon.platforms.desktop.tracking.TraceWriter;
import com.jaltatia.sce.runtimecommon.ILicense;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * This class constructs all the platform specific
 * objects for the desktop platform: report and trace
 * writers, the license and the IPlatformParams.
 * 
 *
 */
public class Toolkit extends com.jaltatia.runtimecommon.platforms.Toolkit {

	public Toolkit(PlatformSettings settings) {
		super(settings);
	}
	
	@Override
	public IReportInfo createReportOutput(SCESession mySession) throws Exception{
		return new ReportWriter(mySession);
	}

	@Override
	public ITraceInfo createTraceOutput(SCESession mySession) throws Exception{
		return new TraceWriter(mySession);
	}

	@Override
	public ILicense createLicense(SCESession mySession) {
		return new License(mySession); 
	}
	
	 


	/**
	 * Desktop specific platform parameters
	 */
	@Override
	public IPlatformParams createPlatformParams(SCESession mySession) {
		// A new, empty object; its values come only from checkForUpdate or setValue.
		return new PlatformParams();
	}
	

}
