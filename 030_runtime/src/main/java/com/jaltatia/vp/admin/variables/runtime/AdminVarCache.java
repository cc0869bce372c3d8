/*
 * Keeps one shared cache of administrator-set parameter values for each application, plus
 * parameter metadata read from XML. loadAdminMetaInfo fills the metadata from PageletField
 * elements. loadAdminVarCache compares the caller's timestamp with the cached one and calls init
 * when they differ or nothing is cached. init gets values through a client proxy chosen by session
 * type and platform, or, for a module, from data a main app left in the session. Keys with a dot
 * are split into module and variable name and published under a session property for later
 * modules, and getValue answers from the cached value, then the metadata default, then the empty
 * string.
 */
package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AdminVarCache {

    /**
     * Session property key for the per-module map of module name to (variable name to value),
     * written by a main app's load and read, then consumed, by modules.
     */
    private static final String MODULAR_ADMINVAR_KEY = "modular_admin_var_hidden";
    /**
     * Created lazily by getAdminVarCache and dropped by reset.
     */
    private static AdminVarCache adminVarCache = null;

    // Keyed by app name; the app may be a module.
    private HashMap<String, AppInstanceCache> appInstances = new HashMap<String, AppInstanceCache>();
    // Store all parameters' meta info.
    private HashMap<String, ParameterMetaInfo> paramMetaInfo = new HashMap<String, ParameterMetaInfo>();

    /**
     * Used as the proxy only when a main app is loaded with a MockSession; while it is null, such
     * a load finds no proxy and stores nothing.
     */
    public static IClientProxy paramService;

    private AdminVarCache() {
    }

    /**
     * Resolves in three steps: the app's cached value, then the metadata default, then "".
     * Example: "limit" is not cached but its metadata default is "5", so "5" is returned. A name
     * known to neither gives "".
     */
    public String getValue(IRuntimeSession session, String paramName) {
        String appName = getAppName(session);
        LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "get param for app: " + appName);
        // For an app with no stored cache this is a fresh empty map, so every lookup falls through
        // to the defaults.
        HashMap<String, AdminParameter> paramCache = getAppInstanceCache(appName).getParamCache();

        AdminParameter adminParam = paramCache.get(paramName);
        if (adminParam == null) {
            ParameterMetaInfo metaInfo = paramMetaInfo.get(paramName);
            if (metaInfo != null) {
                return metaInfo.getDefaultValue();
            } else {
                return "";
            }
        } else {
            return adminParam.getValue();
        }
    }

	/**
	 * The timeStamp is only recorded with the cache when at least one app-level parameter is
	 * found, so an empty load is retried on the next call with the same timestamp.
	 */
	private void init(String appName, boolean isMainApp, Date timeStamp, IRuntimeSession session) {
        LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "AdminVarCache:init: Timestamp is different; Load parameters....");

        IClientProxy proxy = null;

        LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "AdminVarCache:init: Module? " + !isMainApp);
        // A main app picks its proxy from the session type and platform name. A module gets a
        // proxy only on the desktop platform, and only when the session holds no data for it.
        if (isMainApp) {
			
			// The platform is chosen by exact string comparison; an unlisted platform leaves proxy
			// null, and nothing is loaded.
			if (session instanceof SCESession) {   
                if (((SCESession) session).getPlatformSettings().getPlatform().equals("Desktop")) {
                    LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "AdminVarCache:init: loading simulation data...");
                    proxy = new SimulatorClientProxy(session);

				} else if (((SCESession) session).getPlatformSettings().getPlatform().equals(
						"Voice Portal")
						|| ((SCESession) session).getPlatformSettings().getPlatform().equals(
								"Experience Portal")) {
                    LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG,
                            "AdminVarCache:init: load data from the Voice Portal/Experience Portal platform");
                    proxy = new VPClientProxy(appName, (SCESession) session);
                } else {
                    LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG,
                            "AdminVarCache:init: platform not supported for admin variables.");
                }

            } else if (session instanceof MockSession) {
                LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "AdminVarCache:init: loading unit test data...");
                if (paramService != null) {
                    proxy = paramService;
                }
            }

		} else if ((session instanceof SCESession)
				&& ((SCESession) session).getPlatformSettings().getPlatform().equals("Desktop")) {
			// Only for desktop, check if the setup module profile has been
            // triggered by the app. If not, load the module profile data.

			boolean loadModuleProfData = false;
			// The session map is what an earlier main-app load published. Only when it is missing,
			// or has no entry for this module, does the simulator profile get read.
			HashMap<String, HashMap<String, String>> modules = (HashMap<String, HashMap<String, String>>) ((SCESession) session)
					.getProperty(MODULAR_ADMINVAR_KEY);
            if (modules == null) {
                loadModuleProfData = true;
            }
            if (modules != null) {
                // The module key is the session's app name without its first character, matching
                // the prefix used for dotted keys.
                String moduleName = getPhysicalAppName(session);
                HashMap<String, String> moduleParams = modules.get(moduleName);
                if (moduleParams == null) {
                    loadModuleProfData = true;
                }
            }
            if (loadModuleProfData) {
                LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG,
                        "AdminVarCache:init: loading simulation data from module profile...");
                proxy = new SimulatorClientProxy(session);
            }

        }

		// appParams collects plain names for this app, and modules collects dotted names grouped
		// by the text before the first dot.
		HashMap<String, String> appParams = new HashMap<String, String>();
        HashMap<String, HashMap<String, String>> modules = new HashMap<String, HashMap<String, String>>();

		if (proxy != null) {
			HashMap<String, String> proxyParams = proxy.getParams(appName);
			if (proxyParams.size() > 0) {
				Iterator<Map.Entry<String, String>> ite = proxyParams.entrySet().iterator();

                while (ite.hasNext()) {
                    Entry<String, String> entry = ite.next();
                    // Split example: "billing.limit"="7" goes to modules as billing → {limit → 7},
                    // while "limit"="7" stays in appParams. Only the first dot splits, so "a.b.c"
                    // becomes module "a" with variable "b.c".
                    if (entry.getKey().indexOf(".") < 0) {
                        appParams.put(entry.getKey(), entry.getValue());
                    } else {
                        int pos = entry.getKey().indexOf(".");
                        if (pos > -1) {
                            String moduleName = entry.getKey().substring(0, pos);
                            String varName = entry.getKey().substring(pos + 1);
                            HashMap<String, String> moduleParams = modules.get(moduleName);
                            if (moduleParams == null) {
                                moduleParams = new HashMap<String, String>();
                                modules.put(moduleName, moduleParams);
                            }
                            moduleParams.put(varName, entry.getValue());
                        }
                    }
                }

                // If there's module, the entry data would be dump in the SCE
                // session.
                if (modules.size() > 0) {
                    // The session property is replaced only when this load found module data;
                    // otherwise any map already there is left alone.
                    LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "Dump module var cache: " + modules);
                    if (session instanceof SCESession) {
                        ((SCESession) session).setProperty(MODULAR_ADMINVAR_KEY, modules);
                    } else if (session instanceof MockSession) {
                        ((MockSession) session).setProperty(MODULAR_ADMINVAR_KEY, modules);
                    }
                }
            } else {
                LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "AdminVarCache:init: no data comes back from proxy.");
            }
        } else {
            if (isMainApp) {
                LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "AdminVarCache:init: No data loaded.");
            } else {
                LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "AdminVarCache:init: Load data from module...");
                // If the session property holds something that is not a HashMap, the cast fails,
                // the error is traced, and the module loads nothing.
                HashMap<String, HashMap<String, String>> modulesData = null;
                try {
                    if (session instanceof SCESession) {
                        modulesData = (HashMap<String, HashMap<String, String>>) ((SCESession) session)
                                .getProperty(MODULAR_ADMINVAR_KEY);
                    } else if (session instanceof MockSession) {
                        modulesData = (HashMap<String, HashMap<String, String>>) ((MockSession) session)
                                .getProperty(MODULAR_ADMINVAR_KEY);
                    }
                } catch (Exception ex) {
                    LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_ERROR,
                            "AdminVarCache:init: modular data has been hampered.");
                }

                LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "modules: " + modulesData);
                String moduleName = getPhysicalAppName(session);
                if (modulesData != null) {
                    HashMap<String, String> moduleParams = modulesData.get(moduleName);
                    if (moduleParams != null) {
                        // The module's entry is copied and then removed from the shared session
                        // map, so each published entry is used once. On desktop, a later load of
                        // the same module then finds no entry and reads the simulator profile
                        // instead.
                        appParams = (HashMap<String, String>) moduleParams.clone();
                        modulesData.remove(moduleName);
                    }
                }

            }
        }

        LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "app params: " + appParams);
        // When the app has no stored cache, getAppInstanceCache returns a new map that is not yet
        // stored.
        HashMap<String, AdminParameter> paramCache = getAppInstanceCache(appName).getParamCache();
        // With nothing loaded, the existing cache, its values and its timestamp are left as they
        // were. Otherwise the same map object is cleared, handed to a new AppInstanceCache with
        // this timestamp and module map, and filled by the loop below.
        if (appParams.size() > 0) {
            paramCache.clear();
            storeAppInstanceCache(new AppInstanceCache(appName, timeStamp, paramCache, modules));
        }

        Iterator<Map.Entry<String, String>> ite = appParams.entrySet().iterator();
        while (ite.hasNext()) {

            Entry<String, String> entry = ite.next();

            String paramName = entry.getKey();
            String value = entry.getValue();

            // Parameters the metadata does not define are still cached; they only produce a
            // warning.
            if (paramMetaInfo.get(paramName) == null) {
                LoggerUtil
                        .writeTrace(
                                session,
                                ITraceInfo.TRACE_LEVEL_WARN,
                                "AdminVarCache:init: parameter "
                                        + paramName
                                        + " is not defined in the application but loaded from platform.");
            } else {
                ParameterMetaInfo parameterInfo = paramMetaInfo.get(paramName);
                String typeInApp = parameterInfo.getType().getType();
                if (proxy != null) {
                    // A type mismatch only warns and the value is stored anyway; a null remote
                    // type skips the check. This runs only when a proxy was used, not for module
                    // data taken from the session.
                    String typeRemote = proxy.getType(paramName);
                    if (typeRemote != null && !typeInApp.equals(typeRemote)) {
                        LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_WARN, "AdminVarCache:init: parameter " + paramName
                                + " type \"" + typeRemote + "\" from plateform and type \"" + typeInApp
                                + "\" from the application are not the same.");
                    }
                }
            }

            LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "load param: " + paramName);
            AdminParameter parameter = new AdminParameter(paramName, value);
            paramCache.put(entry.getKey(), parameter);
        }

        LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "AdminVarCache:init: Finish loading.");
    }

	/**
	 * Clearing first makes the map reflect only the latest document. A later field with the same
	 * name overwrites an earlier one. On a parse or field error the map keeps whatever was added
	 * before the failure, and the error is rethrown as SCERuntimeException.
	 */
	private void loadMetaInfo(InputStream inputStream) {
        paramMetaInfo.clear();
        try {
            Document doc = XML.getDocument(inputStream);
            NodeList nodeList = doc.getElementsByTagName("PageletField");

            for (int i = 0; i < nodeList.getLength(); i++) {
                ParameterMetaInfo metaInfo = new ParameterMetaInfo(nodeList.item(i));
                paramMetaInfo.put(metaInfo.getName(), metaInfo);
            }

        } catch (Exception e) {
            throw new SCERuntimeException("Error loading meta info" + e);
        }
    }

    /**
     * Never returns null; an unknown app gets a new, empty, unstored cache with a null timestamp.
     */
    private AppInstanceCache getAppInstanceCache(String appName) {
        AppInstanceCache cache = appInstances.get(appName);
        if (cache == null) {
            cache = new AppInstanceCache(appName, null, new HashMap<String, AdminParameter>(), null);
        }
        return cache;
    }

    private void storeAppInstanceCache(AppInstanceCache cache) {
        appInstances.put(cache.getAppName(), cache);
    }

    /**
     * Synchronized on the class, like loadAdminVarCache, so loading metadata and loading values do
     * not overlap.
     */
    public synchronized static void loadAdminMetaInfo(InputStream inputStream) {
        getAdminVarCache().loadMetaInfo(inputStream);
    }

	/**
	 * Example: cached stamp t1 and caller stamp t1 reuse the cache; caller stamp t2 reloads
	 * through init. A null cached stamp, as for an app never stored, always reloads.
	 */
	public synchronized static void loadAdminVarCache(String vpAppName, boolean isMainApp, Date timeStamp,
			IRuntimeSession session) {
        getAdminVarCache();
        Date cacheTimeStamp = null;
        AppInstanceCache appCache = adminVarCache.getAppInstanceCache(vpAppName);

		if (appCache != null) {
            cacheTimeStamp = appCache.getTimeStamp();
        }

		// On a cache hit, a main app republishes the stored module map into this session (cast to
		// SCESession), so its modules can read their values in this session without a reload.
		if (cacheTimeStamp != null && cacheTimeStamp.compareTo(timeStamp) == 0) {
            if (isMainApp) {
                ((SCESession) session).setProperty(MODULAR_ADMINVAR_KEY, appCache.getModuleParams());
            }
        } else {
            adminVarCache.init(vpAppName, isMainApp, timeStamp, session);
        }

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static AdminVarCache getAdminVarCache() {

        if (adminVarCache == null) {
            adminVarCache = new AdminVarCache();
        }

        return adminVarCache;
    }
	
	/**
	 * Reads the "__VPappname" session property for an SCESession or the mock's name for a
	 * MockSession, and returns "NO_APPNAME" for any other session type.
	 */
	public static String getAppName(boolean mainApp, IRuntimeSession session) {
        if (session instanceof SCESession) {
            SCESession sceSession = (SCESession) session;
            return (String) sceSession.getProperty("__VPappname");
        } else if (session instanceof MockSession) {
            return ((MockSession) session).getAppName();
        } else {
            return "NO_APPNAME";
        }
    }

    /**
     * Reads the same property as the overload above, but has no fallback name: any session that is
     * not an SCESession is treated as a MockSession.
     */
    public static String getAppName(IRuntimeSession session) {
        if (session instanceof SCESession) {
            SCESession sceSession = (SCESession) session;
            return (String) sceSession.getProperty("__VPappname");
        }
        return ((MockSession) session).getAppName();
    }

    /**
     * For an SCESession, returns the "__VPVarAppDate" property, or the current time in
     * milliseconds as text when it is absent; a MockSession supplies its own value.
     */
    public static String getTimeStamp(boolean mainApp, IRuntimeSession session) {
        if (session instanceof SCESession) {
            String dateString = (String) ((SCESession) session)
                    .getProperty("__VPVarAppDate");
			if (dateString == null) {
                dateString = "" + new Date().getTime();
            }
            return dateString;
        } else if (session instanceof MockSession) {
            return ((MockSession) session).getTimeStamp();
        } {
            return null;
        }
    }

    /**
     * Example: an app name of "xshop" gives "shop". An empty SCESession app name makes substring
     * throw, and other session types give null.
     */
    private String getPhysicalAppName(IRuntimeSession session) {
        if (session instanceof SCESession) {
            SCESession sceSession = (SCESession) session;
            // Skip the first character of the session's app name
            return sceSession.getAppName().substring(1);
        } else if (session instanceof MockSession) {
            return ((MockSession) session).getAppName();
        }
        return null;
    }
	
	// Drops the shared instance
    public static void reset() {
        // The next getAdminVarCache call creates a new instance with empty app caches and no
        // metadata, so the metadata has to be loaded again.
        adminVarCache = null;
    }
}
