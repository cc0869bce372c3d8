package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.util.List;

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
        // The same conversion is used in parseResponse, so the echo is compared with the name as
        // sent.
        return "[" + VOX_GETVOX_CMD + "(\"" + convertVariableToICFormat(name) + "\")][" + reqID + "]";
    }

    protected String getErrorPreamble() {
        return ERROR_PREAMBLE;
    }

    /**
     * The reply echoes the name, then gives the value.
     */
    protected Object parseResponse(String response) throws SCERuntimeException {
        List<String> values = parseVoxReply(response, convertVariableToICFormat(name));
        if (values == null)
            return null;
        // A reply with nothing after the echo gives ""; a reply that does not parse gives null.
        return values.isEmpty() ? "" : values.get(0);
    }
}
