package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
*  CallInfoInitialCall requests the call info of the initial call and stores it in cticallinfo.
*/
public class CallInfoInitialCall extends CTICallOperation
{
    /**
     * @param session the current session
     */
    public CallInfoInitialCall(SCESession session)
    {
        super(session);
        // The result always goes to the variable named cticallinfo.
        setName("cticallinfo");
    }
    
    public void doOperation()
    {
        doGetCallInfo();
    }

    public void doGetCallInfo()
    {
        // This request carries no argument and no ':' separator.
        sendMessage("callinfoInitialCall");
        receiveMessage();
    }

    protected void handleResponse(String msg)
    {
        CallInfoData data = getCurrentCallInfo();
        // As in CallInfo, the response text is ignored and the session's call info is copied.
        setCallInfoVariableValues(getName(), data);
    }
}
