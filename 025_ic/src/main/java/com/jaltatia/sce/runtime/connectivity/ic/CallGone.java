package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;

/**
 * Tells IC that the call of the given VDU is gone (sent when the application exits).
 */
public class CallGone extends ICCommand {

    private final static String VOX_CALLGONE_CMD = "VOX.callgone";
    // This is the fixed string utilized for error messages
    private static final String ERROR_PREAMBLE = "ICCallGone:";
    String vdu_Id;

    public CallGone(String vduId) {
        this.vdu_Id = vduId;
    }

    /**
     * Builds, for example, [VOX.callgone("vdu")][reqID].
     */
    protected String getCommand(String reqID) {
        // A null or empty VDU id sets the error and builds no command.
        if (vdu_Id == null || vdu_Id.length() == 0) {
            setError("No VDU ID");
            return null;
        }
        return "[" + VOX_CALLGONE_CMD + "(\"" + vdu_Id + "\")][" + reqID + "]";
    }

    protected String getErrorPreamble() {
        return ERROR_PREAMBLE;
    }

    /**
     * A successful reply echoes the VDU ID.
     */
    protected Object parseResponse(String response) throws SCERuntimeException {
        // The reply is parsed only to check it; its values are discarded.
        parseVoxReply(response, vdu_Id);
        return null;
    }
}
