package com.jaltatia.runtimecommon.platforms;

import com.jaltatia.ade.common.utils.security.BreezeUtil;
import com.jaltatia.sce.runtimecommon.ILicense;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.impl.ApplicationConfigurationImpl;

/**
 * This class is the interface to be implemented by
 * any platform specific object. 
  *
 */
public abstract class Toolkit {
	
	private PlatformSettings settings;
	
	/**
	 * Shared by every toolkit and every session; set once by either getConfig overload and
	 * replaced only by reloadConfig.
	 */
	private static IApplicationConfiguration applicationConfiguration = null;
	
	/**
	 * Static, so the first IPlatformParams created by any toolkit instance is the one every later
	 * caller gets.
	 */
	private static IPlatformParams platFormParams = null;
	
	/**
	 * Platform names must match exactly and case-sensitively; "Voice Portal" and "Experience
	 * Portal" share one toolkit, and any other name, including an empty one, yields null.
	 */
	public static Toolkit getToolkit(PlatformSettings settings){
		if(settings.getPlatform().equals("Desktop")){
			return new com.jaltatia.runtimecommon.platforms.desktop.Toolkit(settings);
		}
		else if (settings.getPlatform().equals("IR")){
			return new com.jaltatia.runtimecommon.platforms.ir.Toolkit(settings);
		}
		else if (settings.getPlatform().equals("Voice Portal")){
			return new com.jaltatia.runtimecommon.platforms.vp.Toolkit(settings);
		}
		else if (settings.getPlatform().equals("Experience Portal")){
			return new com.jaltatia.runtimecommon.platforms.vp.Toolkit(settings);
		}
		else if (settings.getPlatform().equals("Other")){
			return new com.jaltatia.runtimecommon.platforms.other.Toolkit(settings);
		} 
		else if (settings.getPlatform().equals("MPS")) {
			return new com.jaltatia.runtimecommon.platforms.mps.Toolkit(settings);
		}
		else return null;
	}
	
	public Toolkit(PlatformSettings settings){
		this.settings=settings;
	}
	
	/**
	 * <p>
	 * Create platform specific report output object
	 * to handle breadcrumbs, alarms and other platform
	 * specifics.
	 * </p>
	 * 
	 */
	public abstract IReportInfo createReportOutput(SCESession mySession) throws Exception;
	
	
	/**
	 * <p>
	 * Create platform specific trace output object
	 * to handle debug traces and other platform
	 * specifics.
	 * </p>
	 * 
	 */
	public abstract ITraceInfo createTraceOutput(SCESession mySession) throws Exception;
	
	/**
	 * Platform specific system license object
	 */
	public abstract ILicense createLicense(SCESession mySession);
	
	
	/**
	 * Returns an object that represents the application's configuration
	 * 
	 * @return a concrete implementation of {@link IApplicationConfiguration}
	 * bound to the system where the application is running.
	 */
	public static IApplicationConfiguration getConfig() {
		// This check is not synchronized, so two first callers can each build a configuration and
		// the last assignment wins.
		if (applicationConfiguration == null) {
			try {
				
				if (!BreezeUtil.isBreezeHosted()) {
					applicationConfiguration = new ApplicationConfigurationImpl("");
				} else {
					applicationConfiguration = new com.jaltatia.sce.runtimecommon.config.impl.breeze.ApplicationConfigurationImpl("");
				}
			
			} catch (Exception e) {
				// A failed construction leaves the field null, so this returns null and the next
				// call tries again.
				e.printStackTrace(System.out);
				e.printStackTrace(System.err);
			}
		}
		return applicationConfiguration;
	}
	
	/**
	 * Returns an object that represents the application's configuration
	 * 
	 * @param path the value passed to the configuration implementation
	 * 
	 * @return a concrete implementation of {@link IApplicationConfiguration}
	 * bound to the system where the application is running.
	 */
	public static IApplicationConfiguration getConfig(String path) {
		// The path is used only when nothing has been built yet; once either overload has run, a
		// different path is ignored until reloadConfig.
		if (applicationConfiguration == null) {
			try {
				
				if (!BreezeUtil.isBreezeHosted()) {
					applicationConfiguration = new ApplicationConfigurationImpl(path);
				} else {
					applicationConfiguration = new com.jaltatia.sce.runtimecommon.config.impl.breeze.ApplicationConfigurationImpl(path);
				}
			
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
		return applicationConfiguration;
	}
	
	/**
	 * Recreates the application configuration object
	 */
	public static void reloadConfig(String path) {
		// Always builds a new object; if construction fails, the previous configuration stays in
		// place.
		try {
			
			if (!BreezeUtil.isBreezeHosted()) {
				applicationConfiguration = new ApplicationConfigurationImpl(path);
			} else {
				applicationConfiguration = new com.jaltatia.sce.runtimecommon.config.impl.breeze.ApplicationConfigurationImpl(path);
			}
	
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * @return the PlatformSettings object this toolkit was created with
	 */
	public PlatformSettings getSettings() {
		return this.settings;
	}
	
	/**
	 * Creates a platform's specific IPlatformParams object.
	 * @return IPlatformParams object.
	 */
	public abstract IPlatformParams createPlatformParams(SCESession mySession) ;
	
	/**
	 * Get the current IPlatformParams object for the specific platform
	 * @return IPlatformParams
	 */
	public synchronized IPlatformParams getPlatformParamsObject(SCESession mySession) {
		// Synchronized on this toolkit instance while the field is static, so separate toolkit
		// instances do not exclude each other.
		if (platFormParams == null) {
			platFormParams = createPlatformParams(mySession);
		}
		return platFormParams;
	}
	
	/**
	 * Gets a platform's specific IPlatformParams object.
	 * @param mySession the current session
	 * @return the IPlatformParams object of the session's platform
	 */
	public static IPlatformParams getPlatformParams(SCESession mySession) {
		// Builds a fresh toolkit on every call and throws NullPointerException when the platform
		// name is not one that getToolkit recognizes.
		return getToolkit(mySession.getPlatformSettings()).getPlatformParamsObject(mySession);
	}
	
}
