package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Raises an IC alarm through VOX; the description is either literal text or the name of a
 * variable holding it.
 */
public class Alarm extends ICCommand {
    private static final String VOX_ALARM_CMD = "VOX.alarm";
    // This is the fixed string utilized for error messages
    private static final String ERROR_PREAMBLE = "ICAlarm:";

    String alarmName;
    String alarmDescription;
    boolean isDescVar;
    String alarmType;

    public Alarm(String alarmName, String alarmDescription, boolean isDescVar, String alarmType) {
        this.alarmName = alarmName;
        this.alarmDescription = alarmDescription;
        this.isDescVar = isDescVar;
        this.alarmType = alarmType;
    }

    /**
     * Builds, for example, [VOX.alarm("name","type","description")][reqID].
     */
    protected String getCommand(String reqID) {
        String value = alarmDescription;
        if (isDescVar) {
            // When isDescVar is set, alarmDescription names a variable; if it does not exist the
            // error is set and no command is built.
            IVariableField descriptionVar = session.getVariableField(new VariableName(alarmDescription));
            if (descriptionVar == null) {
                setError("variable: " + alarmDescription + " does not exist");
                return null;
            }
            value = descriptionVar.getStringValue();
        }
        // For name "Low", type "2", description "disk" and reqID 7:
        // [VOX.alarm("Low","2","disk")][7].
        return "[" + VOX_ALARM_CMD + "(\"" + alarmName + "\",\"" + alarmType + "\",\"" + value + "\")][" + reqID + "]";
    }

    protected String getErrorPreamble() {
        return ERROR_PREAMBLE;
    }

    /**
     * The alarm reply carries nothing to store.
     */
    protected Object parseResponse(String response) throws SCERuntimeException {
        return null;
    }
}
