/*
 * Resolves held and active call ids for merging operations and runs a subclass's merge step,
 * reporting any failure through the session. The base constructor opens the simulator connection
 * first. Each id is then read from a named call-info variable, and doOperation calls doMerge,
 * which subclasses implement using the getters.
 */
package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Base class for call merging operations (conference and transfer)
 */
public abstract class Merge extends CTICallOperation
{
    String heldCallId;
    String activeCallId;

    protected abstract void setController(Object call, Object connection) throws Exception;
    protected abstract void doMerge(Object active, Object held) throws Exception;

    /**
     * Creates a Merge operation, which is a preparatory step for Conference,
     * Transfer, etc.
     *
     * @param session the current session
     * @param heldCallData the held call leg
     * @param activeCallData the active call leg
     */
    public Merge(SCESession session, Object heldCallData, Object activeCallData)
    {
        super(session);
        // A null held call returns before the active call is read, so both ids stay null unless
        // the setters fill them later.
        if (heldCallData == null)
        {
            return;
        }
        if (heldCallData instanceof VariableName)
        {
            // The id comes from the callid field of the named call-info variable, not from the
            // variable itself.
            VariableName vName = new VariableName(heldCallData.toString(), "callid");
            heldCallId = VariableUtil.getVariableValue(session, vName);
        }
        else
        {
            throw new IllegalArgumentException("Illegal call id type " + heldCallData.getClass().getName());
        }
        if (activeCallData == null)
        {
            return;
        }
        if (activeCallData instanceof VariableName)
        {
            VariableName vName = new VariableName(activeCallData.toString(), "callid");
            activeCallId = VariableUtil.getVariableValue(session, vName);
        }
        else
        {
            throw new IllegalArgumentException("Illegal call id type " + activeCallData.getClass().getName());
        }
    }

    public void doOperation()
    {
        try
        {
            // Both arguments are null; subclasses take the call ids from the fields instead.
            doMerge(null, null);
        }
        catch (Exception ex)
        {
            // Any exception from doMerge is rethrown as a runtime exception through the session.
            String msg = "Unable to execute call operation: " + ex.getMessage();
        	getSession().throwRTException(msg, ex);
        }
    }

    protected void setHeldCallId(String heldCallId)
    {
        this.heldCallId = heldCallId;
    }

    protected String getHeldCallId()
    {
        return heldCallId;
    }

    protected void setActiveCallId(String activeCallId)
    {
        this.activeCallId = activeCallId;
    }

    protected String getActiveCallId()
    {
        return activeCallId;
    }
}
