package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.IConference;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Conference contains call information about when 2 calls are conferenced together.
 */
public class Conference extends Merge implements IConference
{
    /**
     * Creates a Conference object used for the conference function action,
     * where the active controlling call and held connection are conferenced
     * together.
     *
     * @param session the current session
     * @param heldCallId the callid of the held call
     * @param activeCallId the callid of the active call
     */
    public Conference(SCESession session, Object heldCallId, Object activeCallId)
    {
        super(session, heldCallId, activeCallId);
    }

    /**
     * @param session the current session
     */
    public Conference(SCESession session)
    {
        // With null call data the Merge constructor returns early, leaving both call ids null
        // until the setters are called.
        super(session, null, null);
    }

    /**
     * Not used in desktop mode.
     * @param call the active call (controller)
     * @param connection the connection we are going to conference with
     */
    protected void setController(Object call, Object connection) throws Exception
    {
    }

    /**
     * Conferences 2 calls with the ids held and active in the desktop mode
     * @param active the call to be placed in the conference
     * @param held the existing conference
     */
    protected void doMerge(Object active, Object held) throws Exception
    {
        // The held id comes first, separated by '|'; example: held 2 and active 5 give
        // "conference:2|5".
        sendMessage("conference:" + getHeldCallId() + "|" + getActiveCallId());
        receiveMessage();
    }

    /**
     * Handles the response and stores the returned state in the current call info.
     * @param msg the response from the simulator
     */
    protected void handleResponse(String msg)
    {
        // Only the shared session call info is updated; no named variable is written.
        CallInfoData data = getCurrentCallInfo();
        data.setState(msg);
    }
}
