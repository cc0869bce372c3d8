package com.jaltatia.runtimecommon.platforms.mps;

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
 * This class implements the license check for Jaltatia MPS environments.
 */
public class License implements ILicense  {
	boolean cti = false;
	boolean ic = false;
	boolean runtime = false;
	boolean bad = false;
	String serverHost;
	
	/**
	 * Reads the license server from application configuration and checks the runtime, CTI and IC
	 * licenses once; a null session only suppresses tracing and reporting.
	 */
	public License(SCESession mySession){
		if(mySession != null){
			if(mySession.isDDTraceEnabled())mySession.getTraceOutput().writeln(2,"Acquiring Jaltatia Platform runtime license");
		}
		
		//Obtain the URL of the license server
    	IApplicationConfiguration config = Toolkit.getConfig();
    	ILicenseConfig licenseConf = config.getLicenseConfig();
		serverHost = licenseConf.getLicenseServerURL();
		String host = "";
		String port = "";
		String protocol = "";
		
		// Parse out the host name, port and protocol component of the URL
		// This information is needed for the WebLM license client
		try {
			URL url = new URL(serverHost);
			host = url.getHost();
			// A URL with no explicit port yields -1 here, so the client URL then carries ":-1"
			// rather than the protocol's default port.
			port = Integer.toString(url.getPort());
			protocol = url.getProtocol();
		}catch(Exception e){
			// A malformed or null server URL stops construction here: bad is set, every feature
			// flag stays false and no proxy or client is set up.
			bad = true;
			if(mySession != null)mySession.getReportOutput().report("Error", "In Progress", null, "License server URl Error :"+e, null, null);
			return;
		}
		
		//Begin Default Proxy setup
		Proxy.setupProxy();
		
		//Create the license client
		LicenseManager lm = null;
		
		//Obtain the timeout for the WebLM client
		int timeout = licenseConf.getLicenseCheckTimeout();
		if(mySession != null){
			if(mySession.isDDTraceEnabled())mySession.getTraceOutput().writeln(2,"Using license check timeout :"+Integer.toString(timeout));
		}
		
		//Create the WebLM client
		if (timeout>0){
			lm = new LicenseManager(protocol+"://"+host+":"+port+"/WebLM/LicenseServer",timeout);
		}else{
			lm = new LicenseManager(protocol+"://"+host+":"+port+"/WebLM/LicenseServer");
		}

		// Check for the basic Runtime License
		try {
			// Only the absence of a LicenseException counts as licensed; the returned product is
			// not inspected.
			lm.getProduct("Dialog_Designer");
			runtime = true;
		} catch (LicenseException e) {
			bad = true;
			if(mySession != null)mySession.getReportOutput().report("Warning", "In Progress", null, "Runtime License Error :"+e, null, null);
		}	      
		
		// Check for CTI
		if(!bad){
		    try {
				LicensedFeature  lf = lm.getFeature("Dialog_Designer","VALUE_DD_CTI_LIBRARY");
				// Only the exact value "1", ignoring case, enables the feature; any other value
				// leaves it false without a report.
				if(lf.getValue().equalsIgnoreCase("1")) {
					cti = true;
			     }					
			} catch (LicenseException e) {
				// A CTI lookup failure is reported but does not set bad, so the runtime license
				// stays usable.
				if(mySession != null)mySession.getReportOutput().report("Warning", "In Progress", null, "CTI License Error :"+e, null, null);
			}	   
		}
		
		// Check for Intelligent Customer 
		if(!bad){ 
		    try {
				LicensedFeature  lf = lm.getFeature("Dialog_Designer","VALUE_DD_IC_LIBRARY");
				if(lf.getValue().equalsIgnoreCase("1")) {
					ic = true;
			     }					
			} catch (LicenseException e) {
				if(mySession != null)mySession.getReportOutput().report("Warning", "In Progress", null, "IC License Error :"+e, null, null);
			}   
		}
		
		//Trace the license information.
		if(mySession != null){
			if(mySession.isDDTraceEnabled()){
				mySession.getTraceOutput().writeln(2,"Runtime :"+runtime); 
				mySession.getTraceOutput().writeln(2,"IC :"+ic);
				mySession.getTraceOutput().writeln(2,"CTI :"+cti);
			}
		}
	}

	@Override
	public boolean isCTIEnabled(){
		return cti;
	}
	
	@Override
	public boolean isICEnabled(){
		return ic;
	}
	
	@Override
	public boolean isRuntimeEnabled(){
		return runtime;
	}
	
	@Override
	public boolean isBad(){
		return bad;
	}
	
	@Override
	public String getLicServerURL(){
		return serverHost;
	}
	
}
