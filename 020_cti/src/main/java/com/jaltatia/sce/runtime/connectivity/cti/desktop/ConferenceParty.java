package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * ConferenceParty adds a party to a conference call.
 */
public class ConferenceParty extends CTICallOperation
{
    private String partyNumber;

    /**
     * Creates a ConferenceParty object used for the conference party function action,
     *
     * @param session the current session
     * @param conferenceCallData the callid of the conferenced call
     * @param partyNumber the party to conference.
     */
    public ConferenceParty(SCESession session, Object conferenceCallData, Object partyNumber)
    {
        super(session);
        // With null call data the party number is never set and doOperation sends "null" as the
        // number.
        if (conferenceCallData == null)
        {
            return;
        }
        if (conferenceCallData instanceof VariableName)
        {
            // The call id is read from the callid field of the named variable, but the value is
            // not kept.
            VariableName vName = new VariableName(conferenceCallData.toString(), "callid");
            conferenceCallData = VariableUtil.getVariableValue(session, vName);
            if (partyNumber instanceof VariableName)
            {
                String number = VariableUtil.getVariableValue(session, (VariableName) partyNumber);
                // Surrounding whitespace is trimmed before the number is sent.
                setPartyNumber(number.trim());
            }
            else if (partyNumber instanceof String)
            {
                setPartyNumber(((String) partyNumber).trim());
            }
            else
            {
                // A null party number reaches this line and throws a NullPointerException from
                // getClass().
                throw new IllegalArgumentException("Illegal partynumber type " + partyNumber.getClass().getName());
            }
        }
        else
        {
            throw new IllegalArgumentException("Illegal call id type " + conferenceCallData.getClass().getName());
        }
    }

    /**
     * Handles the response and stores the returned state in the current call info.
     * @param msg the state of the call
     */
    protected void handleResponse(String msg)
    {
        CallInfoData data = getCurrentCallInfo();
        data.setState(msg);
    }

    /**
     * Example: a party 4001 is sent as "conferenceparty:4001".
     */
    public void doOperation()
    {
        sendMessage("conferenceparty:" + getPartyNumber());
        receiveMessage();
    }

    public String getPartyNumber()
    {
        return partyNumber;
    }

    public void setPartyNumber(String partyNumber)
    {
        this.partyNumber = partyNumber;

    }

}
