package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Implements the call end operation.  This operation is meant
 * to signify the end of a CTI session.  In desktop CTI mode this
 * operation does nothing.
 */
public class CTIEnd extends CTICallOperation
{
    /**
     * Constructs a new CTIEnd oeration.
     * CTIEnd does not have to do anything in the desktop CTI mode.
     *
     * @param session The session
     * @param extension the extension 
     */
    public CTIEnd(SCESession session, String extension)
    {
        // Uses the no-session constructor, so no socket is opened and there is no session to
        // report through.
        super();
    }

    /**
     * No message is ever sent, so this is never called.
     */
    protected void handleResponse(String response)
    {
    }

    public void doOperation()
    {

    }
}
