package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.runtimecommon.platforms.desktop.PlatformParams;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.LoggerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;

/**
 * Takes the configurable variable values from the designer's simulator service (the simulation
 * profile), which answers "name|value" lines, then "bye", on the local platform parameter port.
 */
public class SimulatorClientProxy implements IClientProxy {

    private static final String HOST = "localhost";
    public static final String REQ_COMMAND = "giveme_app_variables";

    private IRuntimeSession session;

    public SimulatorClientProxy(IRuntimeSession session) {
        this.session = session;
    }

    /**
     * The simulator serves the profile being simulated, whatever the application name. Without a
     * simulator the map stays empty and only a trace is written.
     */
    public HashMap<String, String> getParams(String appName) {
        HashMap<String, String> params = new HashMap<String, String>();
        Socket client = null;
        try {
            client = new Socket(HOST, PlatformParams.DEFAULT_PORT);
            // The read timeout ends a silent simulator with SocketTimeoutException, an IOException
            // caught below.
            client.setSoTimeout(PlatformParams.DEFAULT_TIMEOUT);
            // Auto-flush sends the request line as soon as println returns. The request uses the
            // platform's default charset.
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            // Replies are decoded as UTF-8.
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            out.println(REQ_COMMAND);
            String nameValue;
            // Reading stops at end of stream or at the BYE line. Anything after BYE is ignored.
            while ((nameValue = in.readLine()) != null && !nameValue.equals(PlatformParams.BYE)) {
                // The line is split at the first '|', so "a|b|c" gives name a and value "b|c". A
                // line without '|' gives an empty value, and a repeated name keeps the later
                // value.
                int pos = nameValue.indexOf('|');
                if (pos < 0) {
                    params.put(nameValue, "");
                } else {
                    params.put(nameValue.substring(0, pos), nameValue.substring(pos + 1));
                }
            }
        } catch (IOException ex) {
            // Values read before the failure stay in the map and are returned.
            LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_WARN, "SimulatorClientProxy: problem simulating configurable variables ("
                    + ex.getMessage() + ")");
        } finally {
            // A failure on close is ignored. The values read are returned either way.
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException ioe) {
            }
        }
        return params;
    }

    /**
     * The simulation profile holds values only.
     */
    public String getType(String paramName) {
        return null;
    }
}
