package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
*  Hold operation for the desktop CTI simulator.
*/
public class Hold extends CTICallOperation
{
    String callId; 
    VariableName holdCallData;

    /**
     * Creates a Hold object for the hold function action to simulate holding
     * a call held by the controlling call (one held directly by the agent).
     *
     * @param session the current session
     * @param holdCallData holds the callinfo variable
     */
    public Hold(SCESession session, Object holdCallData)
    {
        super(session);
        // With null data, holdCallData stays null and handleResponse fails when a response
        // arrives.
        if (holdCallData == null)
        {
            return;
        }
        if (holdCallData instanceof VariableName)
        {
            this.holdCallData = (VariableName) holdCallData;
            VariableName vName = new VariableName(holdCallData.toString(), "callid");
            callId = VariableUtil.getVariableValue(session, vName);
        }
        else
        {
            throw new IllegalArgumentException("Illegal call id type " + holdCallData.getClass().getName());
        }
    }

    public void doOperation()
    {
        doHold();
    }

    public void doHold()
    {
        // Example: call id 3 is sent as "hold:3".
        sendMessage("hold:" + callId);
        receiveMessage();
    }

    protected void handleResponse(String msg)
    {
        CallInfoData data = getCurrentCallInfo();
        data.setState(msg);
        // The variable that was held receives a copy of the shared session call info.
        setCallInfoVariableValues(holdCallData.toString(), data);
    }
}
