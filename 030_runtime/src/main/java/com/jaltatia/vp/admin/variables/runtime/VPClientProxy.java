package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.vp.appruntimevars.AppRuntimeVarsEntry;
import com.jaltatia.vp.appruntimevars.AppRuntimeVarsResponse;
import com.jaltatia.vp.appruntimevars.VPAppRuntimeVars;

import java.util.HashMap;

/**
 * Takes the configurable variable values of an application from the Voice Portal / Experience
 * Portal application runtime variables service.
 */
public class VPClientProxy implements IClientProxy {

    private String appName;
    private SCESession session;

    public VPClientProxy(String appName, SCESession session) {
        this.appName = appName;
        this.session = session;
    }

    /**
     * Values are taken only from a successful reply; otherwise the map is empty.
     */
    public HashMap<String, String> getParams(String appName) {
        HashMap<String, String> params = new HashMap<String, String>();
        VPAppRuntimeVars vpVarsRequest = new VPAppRuntimeVars(session.getRequest(), session.getServlet(), null);
        vpVarsRequest.setEPMCAVWebServicesClient(session.getVPClient());
        // A null argument falls back to the application name given at construction.
        AppRuntimeVarsResponse vpResponse = vpVarsRequest.getAppRuntimeVars(appName != null ? appName : this.appName);
        if (vpResponse == null) {
            LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_WARN, "VPClientProxy: no reply for application " + appName);
            return params;
        }
        LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "VPClientProxy: getAppRuntimeVars returns status - " + vpResponse.getStatus());
        AppRuntimeVarsEntry[] entries = vpResponse.getEntries();
        // The status must equal "success" exactly, and the reply must carry entries. Any other
        // status, or a reply without entries, leaves the map empty.
        if (entries != null && "success".equals(vpResponse.getStatus())) {
            for (AppRuntimeVarsEntry entry : entries) {
                // A name that appears twice keeps the value of its last entry.
                params.put(entry.getName(), entry.getValue());
            }
        }
        return params;
    }

    /**
     * The platform reply carries names and values only.
     */
    public String getType(String paramName) {
        return null;
    }
}
