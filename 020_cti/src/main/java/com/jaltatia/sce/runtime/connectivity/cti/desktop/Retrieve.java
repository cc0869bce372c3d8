package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.IRetrieve;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Retrieves a held call.
*/
public class Retrieve extends CTICallOperation implements IRetrieve {

    /** The id of the call */
    private String callId;

    /** Stores the full name of the callinfo variable to be retrieved. */
    private VariableName retrieveCallData;

    /** The call data */
    private VariableName callData;

    /**
     * constructor for Retrieve
     *
     * @param session the session
     * @param callData variable name which holds the callinfo data containing the call id for the call to be retrieved
     */
    public Retrieve(SCESession session, Object callData) {
        super(session);
        // With null call data, retrieveCallData stays null and handleResponse fails when a
        // response arrives.
        if (callData == null)
        {
            return;
        }
        if (callData instanceof VariableName)
        {
            retrieveCallData = (VariableName) callData;
            VariableName vName = new VariableName(callData.toString(), "callid");
            callId = VariableUtil.getVariableValue(session, vName);
        }
        else
        {
            throw new IllegalArgumentException("Illegal call id type " + callData.getClass().getName());
        }
    }

    /**
     * Perform the operation, which is doRetrieve in this case.
     */
    public void doOperation() {
        doRetrieve();
    }

    /**
     * Perform the retrieve action
     */
    public void doRetrieve() {
        sendMessage("retrieve:" + callId);
        receiveMessage();
    }

    protected void handleResponse(String msg) {
        CallInfoData data = getCurrentCallInfo();
        data.setState(msg);
        // The shared call info is copied into the variable that was retrieved.
        setCallInfoVariableValues(retrieveCallData.toString(), data);
    }

    protected VariableName getRetrieveCallId() {
        // This returns the separate callData field set by setRetrieveCallId, not the variable
        // given to the constructor.
        return callData;
    }

    protected void setRetrieveCallId(VariableName callData) {
        this.callData = callData;
    }
}
