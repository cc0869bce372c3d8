package com.jaltatia.runtimecommon.platforms.vp;

import com.jaltatia.ade.common.utils.security.CertificateUtil;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.vp.appruntimevars.AppRuntimeVarsEntry;
import com.jaltatia.vp.appruntimevars.AppRuntimeVarsResponse;
import com.jaltatia.vp.appruntimevars.VPAppRuntimeVars;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * VP class related to Platform Params. This is a singleton class.
 * 
 */
public class PlatformParams implements IPlatformParams 
{
	/**
	 * Request parameter holding the platform's global-variable timestamp, in epoch milliseconds.
	 */
	private static final String TIMESTAMP = "__VPVarGlobalDate";
	private static IPlatformParams instance;
	/**
	 * Shared by every session through the singleton; getValue and setValue synchronize with
	 * checkForUpdate on this instance.
	 */
	private HashMap<String, String> params;
	private Date lastUpdated;

	/**
	 * Create a singleton instance of this class.
	 */
	private PlatformParams()
	{
		this.params = new HashMap<String, String>();
		this.lastUpdated = null;
	}

	
	/**
	 * This method returns the value for a specific global parameter
	 * 
	 * @param paramName param name
	 * @return the parameter value, or null if it is not set
	 */
	public String getValue(String paramName) 
	{
		synchronized (this) {
			return this.params.get(paramName);
		}
	}

	/**
	 * This method checks if the global parameters need to be updated.  If so,
	 * all of the parameters are loaded from the platform.
	 * 
	 * @param session keeps track of a session 
	 * @return true if the parameters were reloaded, false if they are up to date
	 */
	public synchronized boolean checkForUpdate (SCESession session)
	{
        // Needs a session with a live request; a null session throws here.
        String sTimeStamp = session.getRequest().getParameter(TIMESTAMP);
        LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "PlatformParams:getPlatformParams: " + TIMESTAMP + " is " + sTimeStamp);
	// A missing timestamp is treated as 0, so repeated requests without it reload only once.
	if (sTimeStamp == null)
	    sTimeStamp = "0";
        Date dTimeStamp = null;
        // Because null was replaced above, an empty string is the only value that skips parsing;
        // dTimeStamp is then null, and the compare below throws. Non-numeric text throws
        // NumberFormatException.
        if (sTimeStamp != null && sTimeStamp.length() > 0) {
	    dTimeStamp = new Date (Long.parseLong(sTimeStamp));
	    SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd/yy H:mm:ss");
	    LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "PlatformParams:getPlatformParams:Timestamp is " + sdf.format(dTimeStamp));
	}
        // Reloading happens only when the timestamp differs from the one recorded at the last
        // load.
        if (this.lastUpdated != null && this.lastUpdated.compareTo(dTimeStamp) == 0)
	{
	    return false;
	}
	else
	{
	    LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "PlatformParams: get global parameters from VPMS...");

	    Map<String, String> authDetails = null;
	    // In FIPS mode the platform call is given a BCFIPS provider and a BCFKS trust store taken
	    // from the certificate configuration.
	    if ( CertificateUtil.isFIPSEnabled() ) {
		    IApplicationConfiguration config = Toolkit.getConfig();
	    	    authDetails = new HashMap<String, String>();
	    	    authDetails.put("securityProvider", "BCFIPS");
	    	    authDetails.put("trustStoreType", "BCFKS");
	    	    authDetails.put("trustStorePath", config.getCertificateConfig().getKeystoreLocation());
	    	    authDetails.put("trustStorePassword", config.getCertificateConfig().getKeystorePassword());
	    	    LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "FIPS enabled. Use certificate from...");
	    	    LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, authDetails.get("trustStorePath"));
	    }
	    VPAppRuntimeVars vpVarsRequest = new VPAppRuntimeVars(session.getRequest(), session.getServlet(), authDetails);
	    vpVarsRequest.setEPMCAVWebServicesClient(session.getVPClient());
	    AppRuntimeVarsResponse vpResponse = vpVarsRequest.getGlobalAppRuntimeVars();
	    if (vpResponse != null)
	    {
		LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "PlatformParams: AppRuntimeVarsResponse.getGlobalAppRuntimeVars returns status - " + vpResponse.getStatus());
		AppRuntimeVarsEntry[] parameters = vpResponse.getEntries();
		// Old parameters are kept unless the call succeeds with entries; an empty success clears
		// them all.
		if (parameters != null && vpResponse.getStatus().equals("success"))
		   {
		        this.params.clear();
			for (AppRuntimeVarsEntry parameter : parameters) {
			        String paramName = parameter.getName();
			        String paramValue = parameter.getValue();
				this.params.put(paramName, paramValue);
				LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "PlatformParams: get parameter|value - " + paramName + "|" + paramValue);
			}
		}
	    }
	    else
	    {
		LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_WARN, "PlatformParams: AppRuntimeVarsResponse.getGlobalAppRuntimeVars returns null");
	    }
	    // The timestamp is recorded even when the fetch failed, so a failed load is not retried
	    // until the timestamp changes.
	    this.lastUpdated = dTimeStamp;
	}
	// Returns true after any reload attempt, whether or not parameters actually changed.
	return true;
	}
	
	/**
	 * Ensure that only one instance of this class has been created.
	 * @return instace of this class.
	 */
	public synchronized static IPlatformParams getPlatformParams()
	{
		// Lazily created; the class-level lock makes creation happen once.
		if (instance == null)
			instance = new PlatformParams();
		return instance;
	}
	
	/**
	 * This method sets the value of a global parameter
	 * 
	 * @param paramName The global parameter name
	 * @param value The value to set
	 */
	public void setValue(String paramName, String value)
	{
		// Local changes last only until the next reload, which clears the map.
		synchronized (this) {
			this.params.put(paramName, value);
		}
	}
}
