package com.jaltatia.sce.runtimecommon.config.impl.breeze;

import com.jaltatia.sce.runtimecommon.config.IAppConfig;
import com.jaltatia.sce.runtimecommon.config.impl.AppInfo;

import java.util.HashMap;

/**
 * 	This class represents the application configuration of the SCE Runtime on breeze
 */

public class AppImpl implements IAppConfig{			

	/**
	 * Always returns null on Breeze, so callers must handle null.
	 */
	@Override
	public AppInfo getApplication(String applicationName) {
		return null;
	}

	/**
	 * Always returns null rather than an empty map.
	 */
	@Override
	public HashMap<String, String> getModuleMapCopy(String applicationName) {
		return null;
	}
}
