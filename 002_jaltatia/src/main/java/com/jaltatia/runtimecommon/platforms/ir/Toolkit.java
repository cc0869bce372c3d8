package com.jaltatia.runtimecommon.platforms.ir;

import com.jaltatia.runtimecommon.platforms.ir.tracking.ReportWriter;
import com.jaltatia.runtimecommon.platforms.ir.tracking.TraceWriter;
import com.jaltatia.runtimecommon.platforms.other.PlatformParams;
import com.jaltatia.sce.runtimecommon.ILicense;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * This class implements the Jaltatia Runtimes Platform class.
 */
public class Toolkit extends com.jaltatia.runtimecommon.platforms.Toolkit {
	
    /**
     * Platform toolkit that wires this platform's writers and license; shared behaviour comes from
     * the base toolkit.
     */
    public Toolkit(PlatformSettings settings) {
        super(settings);
    }

    /**
     * Create the Report Output to be used for this platform type
     * @return The Report Output Interface
     * @param mySession The dialog specific session object.
     * @exception Throws an exception if something is wrong
     */
    @Override
    public IReportInfo createReportOutput(SCESession mySession) throws Exception {
        // The writer needs a session with an application name, since its constructor reads it and
        // strips the first character.
        return new ReportWriter(mySession);
    }
    
    /**
     * Create the Trace Output to be used for this platform type
     * @return The Trace Output Interface
     * @param mySession The dialog specific session object.
     * @exception Throws an exception if something is wrong
     */
    @Override
    public ITraceInfo createTraceOutput(SCESession mySession) throws Exception {
        return new TraceWriter(mySession);
    }

    /**
     * Create the License object to be used for this platform type
     * @return The License Interface
     * @param mySession The dialog specific session object.
     */
    @Override
    public ILicense createLicense(SCESession mySession) {
        // Builds a new License per call, so each call contacts the license server again.
        return new License(mySession);
    }

    /**
     * Create the platform parameters object to be used for this platform type.
     * @param mySession The dialog specific session object.
     * @return An object implementing IPlatformParams.
     */
    @Override
    public IPlatformParams createPlatformParams(SCESession mySession) {
    	// Platform parameters come from the shared "other" platform, not one specific to this
    	// platform.
    	return new PlatformParams();
    }
    
}
