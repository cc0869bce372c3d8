package com.jaltatia.vp.admin.variables.runtime;

import java.util.Date;
import java.util.HashMap;

/**
 * The configurable variable values of one application, with the platform time stamp they were
 * loaded for and the values the application holds for its modules.
 */
public class AppInstanceCache {

    private String appName;
    private Date timeStamp;
    private HashMap<String, AdminParameter> paramCache;
    private HashMap<String, HashMap<String, String>> moduleParams;

    /**
     * Keeps the given maps themselves, and the getters return them too. A change made through
     * either side is seen by both.
     */
    public AppInstanceCache(String appName, Date timeStamp, HashMap<String, AdminParameter> paramCache,
            HashMap<String, HashMap<String, String>> moduleParams) {
        this.appName = appName;
        this.timeStamp = timeStamp;
        this.paramCache = paramCache;
        this.moduleParams = moduleParams;
    }

    public String getAppName() {
        return appName;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public HashMap<String, AdminParameter> getParamCache() {
        return paramCache;
    }

    public HashMap<String, HashMap<String, String>> getModuleParams() {
        return moduleParams;
    }
}
