package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * RemoveConferenceParty disconnects a party from a conference call.
 */
public class RemoveConferenceParty extends ConferenceParty
{

    /**
     * @param session the current session
     * @param conferenceCallData the callid of the conference call
     * @param partyNumber the party to disconnect from the conference
     */
    public RemoveConferenceParty(SCESession session, Object conferenceCallData, Object partyNumber)
    {
        // The argument rules and handleResponse are inherited from ConferenceParty.
        super(session, conferenceCallData, partyNumber);
    }

    public void doOperation()
    {
        // Example: party 4001 is sent as "disconnectconferenceparty:4001".
        sendMessage("disconnectconferenceparty:" + getPartyNumber());
        receiveMessage();
    }
}
