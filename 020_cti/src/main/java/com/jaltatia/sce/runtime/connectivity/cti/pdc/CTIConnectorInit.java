package com.jaltatia.sce.runtime.connectivity.cti.pdc;

import com.jaltatia.sce.runtime.IPluggableConnectorLifeCycle;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory;
import com.jaltatia.sce.runtime.varoperations.CaptureException;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

public class CTIConnectorInit implements
        IPluggableConnectorLifeCycle {

    private static final boolean DEBUG_SANITY_CHECKS = true;

    // this method does nothing in this implementation
    public void applicationStarted(IRuntimeSession appSession,
            boolean isMainApplication) {
    }

    // retrieves the CTI call info once for the main application of the call
    public void initialVariablesPosted(IRuntimeSession appSession, boolean isMainApplication) {
        // only the main application is handled
        if (isMainApplication == false)
            return;

        SCESession session = (SCESession) appSession;
        // verify assumption that we are the main application before proceeding
        if (DEBUG_SANITY_CHECKS) {
            // A stack deeper than one means a module is running rather than the main application.
            if (session.getStackSize() > 1) {
                throw new IllegalStateException("AES Connector init was called in a module.");
            }
        }

        // the project CTI variables are required
        IVariable cti = session.getVariable("cticallinfo");
        if (cti == null) {
            throw new IllegalStateException("AES connector init was called but project variables do not exist!");
        }
        IVariableField channel = session.getVariableField("session", "channel");
        IVariableField callInfoRetrieved = session
                .getVariableField("NewCTICallInfoRetrieved");
        
        // Runs only when a channel exists and is non-empty and the marker variable is absent, so a
        // call is initialized at most once per session.
        if (channel != null && callInfoRetrieved == null && channel.getStringValue().length() != 0) {
        	// remember that initialization was already attempted for this call
            IVariable ccr = SimpleVariable.createSimpleVariable(
            		 "NewCTICallInfoRetrieved", false, null, session, false, false);
             // The marker is stored before the operation runs, so a failure below still blocks a
             // second attempt.
             session.putVariable(ccr);

            try {

                String ctiAutoInvoke = session.getParameter("sage.cti.autoinvoke.callinfo");
                // A missing parameter counts as enabled; any value other than "true", in any case,
                // turns the automatic call info retrieval off.
                if (ctiAutoInvoke == null || ctiAutoInvoke.equalsIgnoreCase("true")) {
                    // create the call info operation for the initial call
                    IExecutable callInfoExe = CTIOpFactory.createCallInfoInitialCallOperation(session);
                    
                    // execute the operation now automatically
                    callInfoExe.execute();
                }
            } catch (SCERuntimeException e) {
                // The failure is recorded in the session before it is rethrown, so the application
                // can still see it.
                CaptureException ce = new CaptureException(e);
                ce.evaluate(session);
                throw e;
            } finally {
                // regardless of whether attach succeeded or not, set the variable to true so we don't try it again
            	ccr.getSimpleVariable().setValue(true);
            }
        }
    }

    /**
     * Sends CTI End for the channel when the call is closed, but only if initialization was
     * attempted.
     */
    public void sentApplicationExit(IRuntimeSession appSession) {
        SCESession session = (SCESession) appSession;
        
        // the project CTI variables are required
        IVariable cti = session.getVariable("cticallinfo");
        if (cti == null) {
            throw new IllegalStateException("AES connector sentApplicationExit was called but cticallinfo variable does not exist!");
        }
        
        IVariableField channel = session.getVariableField("session", "channel");
        IVariableField callInfoRetrieved = session
                .getVariableField("NewCTICallInfoRetrieved");
        
        // only perform close if the CTI attach and retrieve operation was done
        if (channel != null && callInfoRetrieved != null) {

            IVariableField callid = session.getVariableField("cticallinfo", "callid");
            // An empty call id is passed when the cticallinfo callid field is absent.
            String cid = "";
            if (callid != null) {
                cid = callid.getStringValue();
            }
            IExecutable ctiEnd = CTIOpFactory.createCTIEndOperation(session, channel.getStringValue(), cid);                
            ctiEnd.execute();
        }

    }

    // essentially an error condition in this implementation, since the CTI End has already been sent yet app is being re-entered
    public void applicationReentered(IRuntimeSession appSession) {
        // Only writes a trace line; nothing is sent again for a re-entered application.
        IVariable cti = appSession.getVariable("cticallinfo");
        if (cti != null && appSession.isTraceEnabled()) {
            IVariableField channel = appSession.getVariableField("session", "channel");
            // Assumes the session channel field exists whenever cticallinfo does and tracing is
            // on.
            appSession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN,
                    "AES connector has already issued CTI End command, but application has been re-entered.  channel: "
                            + channel.getStringValue());
        }
    }

}
