package com.jaltatia.runtimecommon.platforms.other;

import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Platform Params for platforms that do not support platform parameters.
 * 
 */
public class PlatformParams implements IPlatformParams 
{

	/**
	 * Create an instance of this class.
	 */
	public PlatformParams()
	 {
	 }
	
	/**
	 * Platform parameters are not supported, so no value is available.
	 * 
	 * @param paramName param name
	 * @return always null
	 */
	public String getValue(String paramName) 
	{
		// Always null, so callers must treat every parameter as unset.
		return null;
	}

	/**
	 * Platform parameters are not supported, so the value is ignored.
	 * 
	 * @param paramName The global parameter name
	 * @param value The value to set
	 */
	public void setValue(String paramName, String value)
	{

	}
	
	/**
	 * Platform parameters are not supported, so nothing is ever loaded.
	 * 
	 * @param session keeps track of a session 
	 * @return always false
	 */
	public boolean checkForUpdate (SCESession session)
	{
		// Writes a debug trace on every call.
		LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "PlatformParams:getPlatformParams: this platform does not support platform parameters");
		return false;
	}
}
