package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.util.StringTokenizer;

/**
 * Reads one VOX variable of the call (for example a workflow output) and returns its value.
 */
public class GetVox extends ICCommand {

    private final static String VOX_GETVOX_CMD = "VOX.getvox";
    // This is the fixed string utilized for error messages
    private static final String ERROR_PREAMBLE = "ICGetVox:";
    String name;

    public GetVox(String name) {
        this.name = name;
    }

    /**
     * Builds, for example, [VOX.getvox("name")][reqID].
     */
    protected String getCommand(String reqID) {
        return "[" + VOX_GETVOX_CMD + "(\"" + convertVariableToICFormat(name) + "\")][" + reqID + "]";
    }

    protected String getErrorPreamble() {
        return ERROR_PREAMBLE;
    }

    /**
     * The reply echoes the name, then gives the value.
     */
    protected Object parseResponse(String response) throws SCERuntimeException {
        StringTokenizer st = new StringTokenizer(response, "[(,)]");
        String error = "";
        if (st.hasMoreTokens())
            st.nextToken();

        if (st.hasMoreTokens())
            error = st.nextToken();

        if (error.replaceAll("\"", "").compareTo(convertVariableToICFormat(name)) != 0) {
            setError(error.replaceAll("\"", ""));
            return null;
        }
        return st.hasMoreTokens() ? st.nextToken().replaceAll("\"", "") : "";
    }
}
