package com.jaltatia.runtimecommon.platforms.other;

import com.jaltatia.sce.runtimecommon.ILicense;
import com.jaltatia.sce.runtimecommon.Proxy;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.ILicenseConfig;
import com.jaltatia.weblm.LicenseException;
import com.jaltatia.weblm.LicenseManager;
import com.jaltatia.weblm.LicensedFeature;

import java.net.URL;

/**
 * Contains license information
 */
public class License implements ILicense
{
    /** flag to determine whether the CTI functionality is enabled or disabled  */
    boolean cti = false;
    /** flag to determine whether the IC functionality is enabled or disabled */
    boolean ic = false;
    /** flag to determine whether the Runtime functionality is enabled or disabled */
    boolean runtime = false;
    /**
     * Set on URL, IC or runtime failures, but isBad() on this platform ignores it.
     */
    boolean bad = false;

    String serverHost;

    /**
     * Gets the license data via the license manager
     * 
     * @param mySession the current session
     */
    public License(SCESession mySession)
    {
    	// Unlike the later timeout trace, this line and the failure reports assume a non-null
    	// session.
    	if (mySession.isDDTraceEnabled())
    		mySession.getTraceOutput().writeln(2, "Acquiring non Jaltatia runtime license"); 
    	IApplicationConfiguration config = Toolkit.getConfig();
		ILicenseConfig licenseConf = config.getLicenseConfig();
		serverHost = licenseConf.getLicenseServerURL();
    	String host = "";
    	String port = "";
    	String protocol = "";
    	try{
    		// A malformed URL sets bad and returns early, leaving every feature disabled.
    		URL url = new URL(serverHost);
    		host = url.getHost();
    		// getPort() gives -1 when the URL names no port, so the server address becomes
    		// "host:-1".
    		port = Integer.toString(url.getPort());
        	protocol = url.getProtocol();
    	}
    	catch (Exception e){
    		bad = true;
    		mySession.getReportOutput().report("Error", "In Progress", null, "License server URl Error :"+ e, null, null); //$NON-NLS-1$ 
    		return;
    	}
    	Proxy.setupProxy();
    	LicenseManager lm = null;
    	int timeout = licenseConf.getLicenseCheckTimeout();
    	if ( mySession != null && mySession.isDDTraceEnabled() )
    		mySession.getTraceOutput().writeln(2, "Using license check timeout :"+Integer.toString(timeout));
    	// A timeout of zero or less uses the manager's default timeout.
    	if (timeout > 0)
    		lm = new LicenseManager ( protocol+"://" + host + ":" + port + "/WebLM/LicenseServer", timeout); 	
    	else
    		lm = new LicenseManager ( protocol+"://" + host + ":" + port + "/WebLM/LicenseServer"); 	
    	//CTI enabled ?
    	try{
	        LicensedFeature lf = lm.getFeature ( "Dialog_Designer", "VALUE_DD_CTI_LIBRARY_UNIVERSAL" ); //$NON-NLS-1$
	        // A feature is on only when its value is "1", ignoring case; any other value leaves it
	        // off.
	        if (lf.getValue().equalsIgnoreCase("1"))
	        	cti = true;
		    }
    	catch(LicenseException e){
    		mySession.getReportOutput().report("Warning", "In Progress", null, "CTI License Error :"+ e, null, null); //$NON-NLS-1$ 
    	}
    	 //IC enabled ?
    	try{
	        LicensedFeature lf = lm.getFeature ( "Dialog_Designer", "VALUE_DD_IC_LIBRARY_UNIVERSAL" ); //$NON-NLS-1$
	        if (lf.getValue().equalsIgnoreCase("1"))
	        	ic = true;
		    }
    	catch(LicenseException e){
    		// An IC failure sets bad, but a CTI failure does not.
    		bad = true;
    		mySession.getReportOutput().report("Warning", "In Progress", null, "IC License Error :"+ e, null, null); //$NON-NLS-1$ 
    	}
    	 //Runtime enabled ?
    	try{
	        LicensedFeature lf = lm.getFeature ( "Dialog_Designer", "VALUE_DD_UNIVERSAL"); //$NON-NLS-1$
	        if (lf.getValue().equalsIgnoreCase("1"))
	        	runtime = true;
		    }
    	catch(LicenseException e){
    		bad = true;
    		mySession.getReportOutput().report("Warning", "In Progress", null, "Runtime License Error :"+ e, null, null); //$NON-NLS-1$ 
    	}
    	if ( mySession.isDDTraceEnabled() ){
    		mySession.getTraceOutput().writeln(2, "Runtime :"+runtime); //$NON-NLS-1$
    		mySession.getTraceOutput().writeln(2, "IC :"+ic); //$NON-NLS-1$
    		mySession.getTraceOutput().writeln(2, "CTI :"+cti); //$NON-NLS-1$
    	}
     }

    /**
     * Indicates whether the CTI functionality is enabled or disabled
     * 
     * @return returns true if the CTI functionality is enabled,
     *  returns false if the CTI functionality is disabled 
     */
    public boolean isCTIEnabled()
    {
        return cti;
    }

    /**
     * Indicates whether the IC functionality is enabled or disabled
     * 
     * @return returns true if the IC functionality is enabled,
     *  returns false if the IC functionality is disabled 
     */
    public boolean isICEnabled()
    {
        return ic;
    }

    /**
     * Indicates whether the Runtime functionality is enabled or disabled
     * 
     * @return returns true if the Runtime functionality is enabled,
     *  returns false if the Runtime functionality is disabled 
     */
    public boolean isRuntimeEnabled()
    {
        return runtime;
    }

    /**
     * Indicates whether the any licensing errors occurred.
     * On this platform licensing errors are not reported.
     * 
     * @return always false
     */
    public boolean isBad()
    {
    	// Always false here, whatever the constructor recorded in bad.
    	return false;
        
    }
    
	public String getLicServerURL() {return serverHost;}

}
