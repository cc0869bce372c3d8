/*
 * Hooks the IC connector into the runtime's application life cycle. For the main application it
 * builds a UUI string from shareduui or session.uui, and if characters 6 to 37 pass isEDUID it
 * writes them into vdu.id and vdu_cache.id. If a SIP call ID or channel exists and no
 * NewCallPlaced variable does, it adds that marker, runs NewCall on the VOX or web path chosen by
 * sage.ic.useVOX unless the identifier was found, then resets the other vdu fields. On exit it
 * sends CallGone with vdu.id unless that parameter is false, and on re-entry it only traces.
 */
package com.jaltatia.sce.runtime.connectivity.ic.pdc;

import com.jaltatia.sce.runtime.IPluggableConnectorLifeCycle;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.VDUVariableField;
import com.jaltatia.sce.runtime.connectivity.ic.CallGone;
import com.jaltatia.sce.runtime.varoperations.CaptureException;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

public class ICConnectorInit implements IPluggableConnectorLifeCycle {

    /**
     * Nothing is done at start; the connector's setup is in initialVariablesPosted.
     */
    @Override
    public void applicationStarted(IRuntimeSession session, boolean isMainApplication) {
    }
    
    private static final boolean DEBUG_SANITY_CHECKS = true;

    /** Checks whether the 32 character string looks like an EDUID. */
    private boolean isEDUID(String eduid) {
        /* All characters must be hex digits and the last   */
        /* two must be "02".                                */

        /* At least one non-zero digit is required in each  */
        /* of these ranges:                                 */
        /*     0-7   (timestamp section)                    */
        /*     16-23 (IP section)                           */
        /*     24-27 (port section)                         */
        if (   eduid.charAt(30) != '0'
            || eduid.charAt(31) != '2')
        {
            // The input needs at least 32 characters, because these reads and the loop below throw
            // StringIndexOutOfBoundsException on a shorter string; the only caller passes exactly
            // 32.
            return false;
        }

        /* parse to see if it indeed is an eduid */
        int iSection = 1;
        // iSection moves forward: 1 covers indices 0-7, 2 covers 16-23, 3 covers 24-27, and 4
        // means done. A section hands over at its first non-zero digit or at its last index even
        // when all its digits are zero, which leaves its flag false. Indices 8-15 and 28-31 only
        // face the hex check.
        boolean timeStampOk = false, IPOk = false, portOk = false;
        for (int i = 0; i < 32; ++i) {
            char ch = eduid.charAt(i);

            /* check if each character is in hex digits         */
            if ("0123456789abcdefABCDEF".indexOf(ch) == -1)
            {
                return false;
            }

            switch(iSection) {
            case 1:
                /* timestamp section, 8 characters, at least one  */
                /* number to be non-zero.                         */
                if (i < 0 || i > 7) {
                    break;
                }
                if (7 == i)
                {
                    iSection = 2;
                }

                if (ch != '0') {
                    timeStampOk = true;
                    iSection = 2;
                }
                break;
            case 2:
                /* IP section, at least one number to be non-zero */
                if (i < 16 || i > 23) {
                    break;
                }
                if (23 == i)
                {
                    iSection = 3;
                }

                if (ch != '0') {
                    IPOk = true;
                    iSection = 3;
                }
                break;
            case 3:
                /* port section, at least one number to be        */
                /* non-zero.                                      */
                if (i < 24 || i > 27) {
                    break;
                }
                if (   27 == i
                    && iSection < 4)
                {
                    iSection = 3;
                }

                if (ch != '0') {
                    portOk = true;
                    iSection = 4;
                }
                break;
            default:
                break;
            }
        }

        // Example: 00000001 00000000 0000000a 0001 00 02 (spaces only for reading) returns true;
        // changing the a to 0 leaves IPOk false, so the result is false.
        if (!(timeStampOk && IPOk && portOk)) {
            return false;
        }

        return true;
    }
    
    @Override
    public void initialVariablesPosted(IRuntimeSession session, boolean isMainApplication) {
        boolean eduInUUI = false;

        if (!isMainApplication) {
            return;
        }
        SCESession mySession = (SCESession) session;
        if (mySession.isRunmodule())
        {
            throw new IllegalStateException("ICC Connector init was called in a module.");
        }

        // A missing vdu.id field stops setup with IllegalStateException, before any session
        // variable is read or written.
        IVariableField VDUfield = mySession.getVariableField(
                "vdu", "id");
        if (VDUfield == null) {
            throw new IllegalStateException("ICC connector init was "
                    + "called but project variables do not exist!");
        }
        
        String eduId = "";
        
        IVariable shareduui = mySession.getVariable("shareduui");
      
        IVariableField sharedMode = mySession.getVariableField("session", 
            "sharedmode");
     
        // In shared mode (matched ignoring case) the text comes from shareduui.value; otherwise it
        // comes from session.uui, and it stays empty when that field is missing.
        if (  sharedMode != null 
            && sharedMode.getStringValue().equalsIgnoreCase("shared"))
        {
            IVariableField value = mySession.getVariableField(new VariableName("shareduui", "value"));
          
            // reset() makes the join start at the first item, and the value field is read after
            // each next() and appended with no separator.
            if (shareduui.isCollection()) 
            {
                shareduui.getCollection().reset();
                while (shareduui.getCollection().hasMore())
                {
                    shareduui.getCollection().next();
                    eduId += value.getStringValue();
                }              
            }
            else 
            {
                eduId = value.getStringValue();
            }
        } else {
            IVariableField UUI = mySession.getVariableField(
                "session", "uui");
            if (UUI != null)
            {
                eduId = UUI.getStringValue();
            }
        }
        
        // The identifier occupies indices 6 to 37, so a 40-character UUI yields 32 characters
        // starting at index 6, and a string shorter than 38 characters is not examined.
        if (eduId.length() >= 38)
        {
            String eduid = eduId.substring(6, 38);

            if (isEDUID(eduid))
            {
                IVariableField VDU = mySession.getVariableField("vdu", "id");
                if (VDU != null)
                {                   
                        VDU.setValue(eduid);
                }

                VDU = mySession.getVariableField("vdu_cache", "id");
                if (VDU != null)
                {                   
                        VDU.setValue(eduid);
                }
                eduInUUI = true;
            }
        }
        
        
        IVariableField channel = mySession.getVariableField(
                "session", "channel");
        IVariableField sipcallid = mySession.getVariableField(
                "_sipcallid");
        IVariableField newCallPlaced = mySession.getVariableField(new VariableName(
                "NewCallPlaced"));
        // Here's where we'll make the NewCall switch.
        boolean hasSip = (   sipcallid != null
                          && sipcallid.getStringValue().length() > 0
                          && ! sipcallid.getStringValue().equalsIgnoreCase("unknown"));
        boolean hasChannel = (   channel != null
                              && channel.getStringValue().length() > 0);
        // The NewCall branch runs only when there is a SIP call ID (non-empty and not "unknown" in
        // any case) or a non-empty channel, and NewCallPlaced is not yet in the session. Otherwise
        // the same warning is traced, including when NewCallPlaced already exists.
        if (   (! hasSip && ! hasChannel)
            || null != newCallPlaced)
        {
            session.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "IC connector init - No SIP call ID or channel found in session data");
        }
        else
        {
            // Marks that NewCall handling has been started for this session.
            IVariable ncp = SimpleVariable.createSimpleVariable(
                    "NewCallPlaced", false, null, mySession, false, false);
            // The marker is stored before the command runs, so a later call finds it even if
            // NewCall throws.
            mySession.putVariable(ncp);

            try {
                // Here null or "true" in any case picks the VOX NewCall and every other value
                // picks the web one. ICOpFactory.isVoxServer picks VOX for anything except exactly
                // "false", so a value like "yes" sends the two different ways.
                String useVOX = mySession.getParameter("sage.ic.useVOX");
                if (   useVOX == null 
                    || useVOX.equalsIgnoreCase("true"))
                {
                    if (!eduInUUI)
                    {
                        com.jaltatia.sce.runtime.connectivity.ic.NewCall 
                        newCall = new com.jaltatia.sce.runtime.connectivity.ic.NewCall();
                        newCall.executeCommand(mySession);
                    }
                }
                else
                {
                    if (!eduInUUI)
                    {
                    com.jaltatia.sce.runtime.connectivity.ic.web.NewCall 
                        newCall = new com.jaltatia.sce.runtime.connectivity.ic.web.NewCall();
                    newCall.executeCommand(mySession);
                    }
                }
            }
            catch (SCERuntimeException e)
            {
                // Only SCERuntimeException is recorded and rethrown; other exceptions pass
                // straight through after the finally block.
                CaptureException ce = new CaptureException(e);
                ce.evaluate(mySession);
                throw e; // Record the error, then throw it to indicate a failure on the start
            }
            finally 
            {
                // Set even on failure so that the call is not retried.
                ncp.getSimpleVariable().setValue(true);
            }
            
            // Reached only when no exception was thrown, even if no NewCall was sent. Every vdu
            // field except id is reset with InitializeValue, and each field must be a
            // VDUVariableField or the cast throws ClassCastException.
            IVariable vduVariable = mySession.getVariable("vdu");
 
            if (vduVariable != null)
            {
                 String[] fields = vduVariable.getComplexVariable().getFieldNames();
               
                for (int i=0; i < fields.length; i++) 
                    {
                    VDUVariableField field = (VDUVariableField)vduVariable.getComplexVariable().getField(fields[i]);
                    if (0 != fields[i].compareTo("id")) field.InitializeValue();
                }
            }
        }
    }

    @Override
    public void sentApplicationExit(IRuntimeSession session) {
        // Only "false" in any case skips the exit notice; a missing parameter still sends it.
        String useVOX = session.getParameter("sage.ic.useVOX");

        if(   useVOX != null 
           && useVOX.equalsIgnoreCase("false"))
        {
            return;
        }
        
        SCESession mySession = (SCESession) session;
        try 
        {
            // Take the VDUID from the runtime's VDU variable.
            String VDUID;
            // A missing vdu.id raises IllegalStateException, which the catch below does not
            // handle, so it reaches the caller.
            IVariableField VDUfield = session.getVariableField("vdu", "id");
            if (VDUfield != null) 
            {
                VDUID = VDUfield.getStringValue();
            } else {
                throw new IllegalStateException("ICC connector sentApplicationExit was"
                        + " called but VDU variable does not exist!");
        
            }
            CallGone cg = new CallGone(VDUID);
            cg.executeCommand(mySession);
        }
        catch (SCERuntimeException e)
        {
            // Unlike in initialVariablesPosted, the error is recorded but not rethrown, so exit
            // continues.
            CaptureException ce = new CaptureException(e);
            ce.evaluate(mySession);
        }
    }

    @Override
    public void applicationReentered(IRuntimeSession session) {
        // If the VDUID is present, the IC commands have already been
        // issued; only trace the re-entry.
        IVariableField VDUfield = session.getVariableField(
                "vdu", "id");
        // Both the field and enabled tracing are required; no command is sent and no state
        // changes.
        if (VDUfield != null && session.isTraceEnabled())
        {
            session.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, 
                "IC connector has already issued CallGone command, but "
                + "application has been re-entered.  VDUID: " 
                + VDUfield.getStringValue());
        }
    }
}
