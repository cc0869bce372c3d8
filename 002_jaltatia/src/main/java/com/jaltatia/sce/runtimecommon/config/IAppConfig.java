/*
 * Declares lookup of an application's AppInfo by name and of a HashMap copy of its module strings.
 */
package com.jaltatia.sce.runtimecommon.config;

import com.jaltatia.sce.runtimecommon.config.impl.AppInfo;

import java.util.HashMap;

public interface IAppConfig {

  public AppInfo getApplication(String mApplicationName);

  public HashMap<String, String> getModuleMapCopy(String mApplicationName);
}
