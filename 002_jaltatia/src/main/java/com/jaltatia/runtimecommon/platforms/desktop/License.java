package com.jaltatia.runtimecommon.platforms.desktop;

import com.jaltatia.sce.runtimecommon.ILicense;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * This class contain the logic to handle all
 * the runtime licensing actions. 
 * On the desktop platform every feature is enabled.
 * 
 *
 */
public class License implements ILicense{
	
	
	
	/**
	 * Writes the grant to the trace only when DD tracing is on; the license itself never depends
	 * on the session.
	 */
	public License(SCESession mySession){
		if (mySession.isDDTraceEnabled()){
			mySession.getTraceOutput().writeln(2,"Acquiring Desktop runtime license");
			mySession.getTraceOutput().writeln(2,"Runtime :" + isRuntimeEnabled());
			mySession.getTraceOutput().writeln(2,"IC :" + isICEnabled());
			mySession.getTraceOutput().writeln(2,"CTI :" + isCTIEnabled());
		}
	}
	
	
	@Override
	public boolean isCTIEnabled() {
		return true;
	}

	@Override
	public boolean isICEnabled() {
		return true;
	}

	@Override
	public boolean isRuntimeEnabled() {
		return true;
	}
	
	/**
	 * Never reports a bad license and has no license server, so the URL is empty.
	 */
	@Override
	public boolean isBad(){return false;}
	
	@Override
	public String getLicServerURL(){return "";}

   
}
