package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.IDisconnect;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
*  Disconnect realizes the {@link com.jaltatia.sce.runtime.connectivity.cti.IDisconnect} interface.
*/
public class Disconnect extends CTICallOperation implements IDisconnect
{
    private String callId;
    private VariableName disconnectCallData;

    /**
     * Creates a Disconnect object for the disconnect function action to disconnect a call.
     *
     * @param session the SCE Runtime session
     * @param callData holds the call information variable to be disconnected
     */

    public Disconnect(SCESession session, Object callData)
    {
        super(session);
        // With null call data, disconnectCallData stays null, so handleResponse throws a
        // NullPointerException when a response arrives.
        if (callData == null)
        {
            return;
        }
        if (callData instanceof VariableName)
        {
            disconnectCallData = (VariableName) callData;
            // The call id is read from the callid field of the named variable.
            VariableName vName = new VariableName(callData.toString(), "callid");
            callId = VariableUtil.getVariableValue(session, vName);
        }
        else
        {
            throw new IllegalArgumentException("Illegal call id type " + callData.getClass().getName());
        }
    }

    public void doOperation()
    {
        doDisconnect();
    }

    public void doDisconnect()
    {
        sendMessage("disconnect:" + callId);
        receiveMessage();
    }

    protected void handleResponse(String msg)
    {
        CallInfoData data = getCurrentCallInfo();
        data.setState(msg);
        // The shared call info is copied into the variable that was disconnected.
        setCallInfoVariableValues(disconnectCallData.toString(), data);
    }
}
