package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
*  CallInfo class allows for function actions to get an agent's current call data including information on holding callers.
*/
public class CallInfo extends CTICallOperation
{
    String callId;

    /**
     * Creates a CallInfo object to result in a CallInfo event to be posted.
     *
     * @param name the attach point name
     * @param session the current session
     * @param callId the call info contains data associated with this call id
     */
    public CallInfo(String name, SCESession session, Object callId)
    {
        super(session);
        setName(name);
        // Any argument that is not a VariableName, including a String, is ignored and call id "0"
        // is requested.
        if (callId instanceof VariableName)
        {
            this.callId = VariableUtil.getVariableValue(session, (VariableName) callId);
        }
        else
        {
            this.callId = "0";
        }
    }
    
    public void doOperation()
    {
        doGetCallInfo();
    }

    /**
     * Sends the callinfo event.
     */
    public void doGetCallInfo()
    {
        // Example: a call id of 7 is sent as "callinfo:7".
        sendMessage("callinfo:" + callId);
        receiveMessage();
    }

    /**
     * Handles the response and stores the current calldata in the variable named by this operation.
     * @param msg the response from the simulator
     */
    protected void handleResponse(String msg)
    {
        // The response text is not used; the variable is filled from the session's current call
        // info.
        CallInfoData data = getCurrentCallInfo();
        setCallInfoVariableValues(getName(), data);
    }
}
