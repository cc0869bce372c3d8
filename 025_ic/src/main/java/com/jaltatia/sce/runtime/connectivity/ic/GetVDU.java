package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one or more fields of the VDU named in vdu:id through VOX and copies the values into
 * vdu_cache.
 */
public class GetVDU extends ICCommand {

    private final static String VOX_GETVDU_CMD = "VOX.getvdu";
    // This is the fixed string utilized for error messages
    private static final String ERROR_PREAMBLE = "ICGetVDU:";
    List<String> names;
    String vdu_Id;

    public GetVDU(String name) {
        // A single-name list, built here so both constructors share one path.
        this.names = new ArrayList<String>();
        names.add(name);
    }

    public GetVDU(List<String> names) {
        // The list is kept as given; its order is the order of the values in the reply.
        this.names = names;
    }

    /**
     * Builds, for example, [VOX.getvdu("vdu","name1","name2")][reqID].
     */
    protected String getCommand(String reqID) {
        // Read at build time: no vdu:id field means IC is not enabled, an empty one means no VDU
        // is assigned.
        IVariableField field = session.getVariableField("vdu", "id");
        if (field != null) {
            vdu_Id = field.getStringValue();
            // Kept so parseResponse can check the echoed id against the one sent.
            if (vdu_Id.length() > 0) {
                StringBuffer sb = new StringBuffer("[" + VOX_GETVDU_CMD + "(\"" + vdu_Id + "\"");
                for (String name : names) {
                    sb.append(",\"" + convertVariableToICFormat(name) + "\"");
                }
                sb.append(")][" + reqID + "]");
                return sb.toString();
            } else {
                setError("No VDU ID");
            }
        } else {
            setError("IC is not enabled or no VDU variable exists.");
        }
        return null;
    }

    protected String getErrorPreamble() {
        return ERROR_PREAMBLE;
    }

    /**
     * The reply echoes the VDU ID, then gives the values in the order of the names. Each value
     * goes to the vdu_cache field of its name; the last one is returned.
     */
    protected Object parseResponse(String response) throws SCERuntimeException {
        // Nothing is stored when the reply does not parse.
        List<String> values = parseVoxReply(response, vdu_Id);
        if (values == null)
            return null;

        // With no names nothing is stored and "" is returned.
        String value = "";
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            // For names [a,b,c] and values [x,y]: a=x and b=y are cached, c sets the error, and
            // "y" is returned.
            if (i >= values.size()) {
                setError("No value returned for " + name);
                break;
            }
            value = values.get(i);
            IVariableField cachedField = session.getVariableField("vdu_cache", name);
            // A name with no vdu_cache field is skipped, but its value still counts as the last
            // one returned.
            if (cachedField != null) {
                cachedField.setValue(value);
            }
        }
        return value;
    }
}
