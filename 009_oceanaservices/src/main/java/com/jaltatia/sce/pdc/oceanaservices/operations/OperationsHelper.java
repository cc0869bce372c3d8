/*
 * Helpers shared by the operation elements in this package. getOceanaServices picks the
 * IOceanaServices implementation a call goes to. It uses the one from Utils.getService on the
 * Experience Portal platform or when the __VPEDContextStore platform parameter is set, and a new
 * Simulation for the session otherwise. The trace helpers write debug or info lines only when
 * tracing is enabled on the session. Callers use them around the service call and end with
 * traceOperationSuccess once it returns.
 */
package com.jaltatia.sce.pdc.oceanaservices.operations;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.pdc.oceanaservices.DataUtility;
import com.jaltatia.sce.pdc.oceanaservices.IOceanaServices;
import com.jaltatia.sce.pdc.oceanaservices.Simulation;
import com.jaltatia.sce.pdc.oceanaservices.Utils;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

final class OperationsHelper {

    private OperationsHelper() {
        super();
    }

    /**
     * Determines whether we are running in Simulated mode or are calling down to a Context Store and returns the appropriate Provider.
     */
    static IOceanaServices getOceanaServices(SCESession mySession, String data, String operation) {
        // Platform parameters are resolved before the branch, but they are read only when the
        // platform is not Experience Portal.
        IPlatformParams params = Toolkit.getToolkit(mySession.getPlatformSettings()).getPlatformParamsObject(mySession);
        IOceanaServices oas;
        // The platform name is matched ignoring case, and on this platform the real service is
        // used whatever __VPEDContextStore holds.
        if (mySession.getPlatformSettings().getPlatform().equalsIgnoreCase("Experience Portal")) {
            if (mySession.isTraceEnabled()) {
                ITraceInfo tr = mySession.getTraceOutput();
                tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Platform:" + operation + " -> ");
            }
            oas = Utils.getService(mySession);
        } else {
            // A null and an empty __VPEDContextStore both count as unset and send the call to the
            // simulation.
            if (params.getValue("__VPEDContextStore") != null && !"".equals(params.getValue("__VPEDContextStore"))) {
                if (mySession.isTraceEnabled()) {
                    ITraceInfo tr = mySession.getTraceOutput();
                    tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Platform:" + operation + " -> ");
                    tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG,
                               "__VPEDContextStore:\"" + params.getValue("__VPEDContextStore")
                               + "\", the PDC will runs against that URL to the existing Oceana environment. ");
                }
                oas = Utils.getService(mySession);
            } else {
                oas = new Simulation(mySession);
                if (mySession.isTraceEnabled()) {
                    ITraceInfo tr = mySession.getTraceOutput();
                    tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Simulation:" + operation + " -> ");
                    // Only the simulation path traces the payload, and DataUtility masks it before
                    // it is written.
                    if (data != null) {
                        tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "        data: " + DataUtility.maskSensitiveDataJsonString(data, tr));
                    }
                }
            }
        }
        return oas;
    }

    static void traceContextId(SCESession mySession, String contextId) {
        if (mySession.isTraceEnabled()) {
            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "    contextId: " + contextId);
        }
    }

    static void traceCustomerId(SCESession mySession, String customerId) {
        if (mySession.isTraceEnabled()) {
            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "    customerId: " + customerId);
        }
    }

    static void traceOperationSuccess(SCESession mySession, String operation) {
        traceOperationSuccess(mySession, operation, null);
    }

    static void traceOperationSuccess(SCESession mySession, String operation, String id) {
        if (mySession.isTraceEnabled()) {
            // The id is appended after a space when given, so "Okay Update Journey Element"
            // becomes "Okay Update Journey Element c1" for id c1; the two-argument overload passes
            // null.
            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Okay " + operation + (id != null ? " " + id : ""));
        }
    }

    public static void setFieldsToNull(String variable) {
        if (variable != null && variable.equals("")) {
            variable = null;
        }

    }
}
