package com.jaltatia.runtimecommon.platforms.vp;

import com.jaltatia.sce.runtimecommon.ILicense;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.Proxy;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.ILicenseConfig;
import com.jaltatia.weblm.LicenseManager;
import com.jaltatia.weblm.LicensedFeature;
import com.jaltatia.weblm.LicensedProduct;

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
    boolean bad = false;

    String serverHost; 
    
    /**
     * Gets the license data via the license manager
     * 
     * @param mySession the current session
     */
    public License(SCESession mySession) 
    {
        if (mySession != null && mySession.isDDTraceEnabled())
            mySession.getTraceOutput().writeln(2, "Acquiring Jaltatia Platform runtime license"); //$NON-NLS-1$
        IApplicationConfiguration config = Toolkit.getConfig();
		ILicenseConfig licenseConf = config.getLicenseConfig();
		serverHost = licenseConf.getLicenseServerURL();
		// A null configured URL throws here; only an empty one falls back to the platform
		// parameter.
		if (serverHost.length() == 0)
		{
			// Not valid so get license url from VPMS.
	        IPlatformParams params = PlatformParams.getPlatformParams();
	        // Refreshes the shared parameters so the license URL taken from them is current.
	        params.checkForUpdate(mySession);
	        // If the parameter is missing, serverHost becomes null and the URL parse below fails,
	        // setting bad.
	        serverHost = params.getValue("__VPLicenseServerURL"); //$NON-NLS-1$
	        // This trace is written even when DD tracing is off.
	        if (mySession != null)
	        	mySession.getTraceOutput().writeln(1, "License: Use the license server url in VPMS instead - " + serverHost);
	        
		}
		
        if (mySession != null && mySession.isDDTraceEnabled())
        	mySession.getTraceOutput().writeln(1, "Using license server - " + serverHost);        

    	String host = "";
    	String port = "";
    	String protocol = "";
    	try{
    		URL url = new URL(serverHost);
    		host = url.getHost();
    		port = Integer.toString(url.getPort());
        	protocol = url.getProtocol();
    	}
    	catch (Exception e){
    		bad = true;
            if (mySession != null) {
                mySession.getReportOutput().report("Error", "In Progress", null, "License server URl Error :" + e, null, null); //$NON-NLS-1$
    		mySession.getReportOutput().reportAlarm("Error", "License server URl Error :" + e, null, null, true); //$NON-NLS-1$
            }
    		return;
    	}
    	Proxy.setupProxy();
    	LicenseManager lm = null;
    	int timeout = licenseConf.getLicenseCheckTimeout();
    	if ( mySession != null && mySession.isDDTraceEnabled() )
    		mySession.getTraceOutput().writeln(2, "Using license check timeout :"+Integer.toString(timeout));//$NON-NLS-1$
    	if (timeout > 0)
    		lm = new LicenseManager ( protocol+"://" + host + ":" + port + "/WebLM/LicenseServer", timeout); //$NON-NLS-1$    	
    	else
    		lm = new LicenseManager ( protocol+"://" + host + ":" + port + "/WebLM/LicenseServer"); //$NON-NLS-1$

    	//Verify the product license version
       	try{
    	    LicensedProduct lp = lm.getProduct ("Dialog_Designer"); //$NON-NLS-1$
    	    String version = lp.getVersion ();
    	    // Major version is the part before the first dot
    	    int dot = version.indexOf('.');
    	    // Only the part before the first dot is parsed, so "8.1" gives 8 and "10" gives 10. A
    	    // leading dot or non-numeric text throws, and the catch below treats that as a license
    	    // error.
    	    int versionNum = Integer.parseInt(dot > 0 ? version.substring(0, dot) : version);
    	    // A major version of 8 or above is required to enable runtime.
    	    if (versionNum >= 8) {
    		runtime = true;
    	    } else {
    		bad = true;
    		if (mySession != null) {
    		    mySession.getTraceOutput().writeln(4, "Product license version - " + version + " - is too low.");
    		    mySession.getReportOutput().reportAlarm("Error", "Runtime License Error : Product license version is too low.", null, null, true); //$NON-NLS-1$
    		} else {
    		    // With no session to report through, the low version is printed to standard
    		    // output.
    		    System.out.println ("Weblm product license version - " + version + " - is too low.");
    		}
    	    }
       	}
       	catch (Exception e)
       	{
            bad = true;
            if (mySession != null) {
                mySession.getReportOutput().report("Warning", "In Progress", null, "Runtime License Error :" + e, null, null); //$NON-NLS-1$
        	mySession.getReportOutput().reportAlarm("Error", "Runtime License Error :" + e, null, null, true); //$NON-NLS-1$
            }
       	}

        //Apply the system truststore properties
	    config.getCertificateConfig().applySystemTruststoreProperties();

	    // CTI and IC are checked only when the URL and product version checks passed, so a failure
	    // there leaves both off.
	    if (!bad)
	    {
		    //CTI enabled ?
	    	try{
	    	    LicensedFeature lf = lm.getFeature ( "Dialog_Designer", "VALUE_DD_CTI_LIBRARY"); //$NON-NLS-1$
	    	    if (lf.getValue().equalsIgnoreCase("1")) //$NON-NLS-1$
	    	    	cti = true;
		    }
	    	catch(Exception e){
	    		// Feature failures are reported but do not set bad, so CTI or IC can be off while
	    		// isBad() is false.
	    		if (mySession != null) {
	                    mySession.getReportOutput().report("Warning", "In Progress", null, "CTI License Error :" + e, null, null); //$NON-NLS-1$
	        		mySession.getReportOutput().reportAlarm("Error", "CTI License Error :" + e, null, null, true); //$NON-NLS-1$
	                }
	    	}
	    	 //IC enabled ?
	    	try{
	    	    LicensedFeature lf = lm.getFeature ( "Dialog_Designer", "VALUE_DD_IC_LIBRARY"); //$NON-NLS-1$
	    	    if (lf.getValue().equalsIgnoreCase("1")) //$NON-NLS-1$
	    	    	ic = true;
		    }
	    	catch(Exception e){
	    		if (mySession != null) {
	                    mySession.getReportOutput().report("Warning", "In Progress", null, "IC License Error :" + e, null, null); //$NON-NLS-1$
	        		mySession.getReportOutput().reportAlarm("Error", "IC License Error :" + e, null, null, true); //$NON-NLS-1$
	                }
	    	}
    	}
    	if ( mySession != null && mySession.isDDTraceEnabled() ) {
        	mySession.getTraceOutput().writeln(2, "Runtime :"+runtime);
        	mySession.getTraceOutput().writeln(2, "IC :"+ic);
        	mySession.getTraceOutput().writeln(2, "CTI :"+cti);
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
     * Indicates whether the any licensing errors occurred
     * 
     * @return returns true if there are errors in obtaining one or more licenses
     *  return false if there are no errors in obtaining any of the licenses
     */
    public boolean isBad()
    {
        // True after a URL error, a failed product lookup or a major version below 8.
        return bad;
        
    }
    
	public String getLicServerURL() {return serverHost;}

}
