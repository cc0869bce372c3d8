/*
 * Executable element that sends journey element data to the context identified by a session
 * variable. execute reads the context id and resolves the data and context store address through
 * Utils.getValueFromParameter. It then gets a real or simulated service from OperationsHelper and
 * calls updateJourney. Failures become a runtime exception on the session.
 */
package com.jaltatia.sce.pdc.oceanaservices.operations;

import com.jaltatia.sce.pdc.oceanaservices.IOceanaServices;
import com.jaltatia.sce.pdc.oceanaservices.OceanaServicesException;
import com.jaltatia.sce.pdc.oceanaservices.Utils;
import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateJourneyElement extends Debugging implements IPluggableExecutable {
    /**
     * Used only to log service failures, and other exceptions are not logged through it.
     */
    private static final Logger LOGGER = Logger.getLogger(UpdateJourneyElement.class.getName());

    private String contextStoreIpVar;
    private String contextStoreIpField;
    private boolean csIpIsConstant;    
    private String contextIdVar;
    private String contextIdField;
    private String scVar;
    private String scField;
    /**
     * Passed with scVar and scField to Utils.getValueFromParameter when the data is resolved.
     */
    private boolean srcIsConstant;
 
    private static final String OP = "Update Journey Element";

    public UpdateJourneyElement(String contextStoreIpVar, String contextStoreIpField, boolean csIpIsConstant,  
                                String contextIdVar,String contextIdField,
                                String scVar, String scField, 
                                boolean srcIsConstant) {

        this.contextStoreIpVar = contextStoreIpVar;
        this.contextStoreIpField = contextStoreIpField;
        this.csIpIsConstant = csIpIsConstant;
        this.contextIdVar = contextIdVar;
        this.contextIdField = contextIdField;
        this.scVar = scVar;
        this.scField = scField;
        this.srcIsConstant = srcIsConstant;
    }

    @Override
    public String getId() {
        return Utils.getOceanaServices();
    }

    @Override
    public String getTraceMessage() {
        return "Update Journey Element ->" + scVar + ":" + scField;
    }

    @Override
    public void execute(IRuntimeSession rtSession) {
        String resultMessage = "ERROR : "; //$NON-NLS-1$
        SCESession mySession = (SCESession) rtSession;
        Exception ex = null;
        try {
            OperationsHelper.setFieldsToNull(scField);
            OperationsHelper.setFieldsToNull(contextStoreIpField);

            String contextId = mySession.getVariableField(new VariableName(this.contextIdVar, this.contextIdField))
                    .getStringValue();
            OperationsHelper.traceContextId(mySession, contextId);

            // Unlike the schema update, the data is passed on as resolved, with no JSON parsing,
            // so its content is not checked here.
            String data = Utils.getValueFromParameter(this.scVar,this.scField,this.srcIsConstant,mySession);  
            String contextStoreIp = Utils.getValueFromParameter(this.contextStoreIpVar,this.contextStoreIpField,this.csIpIsConstant, mySession);

            // Passing the data lets the simulation path trace it in masked form.
            IOceanaServices oas = OperationsHelper.getOceanaServices(mySession, data, OP);
            oas.updateJourney(contextId, data, contextStoreIp, mySession);
            OperationsHelper.traceOperationSuccess(mySession, OP, contextId);
            return;
        }
        catch (OceanaServicesException e) {
            // Logged at WARNING with an empty message and the exception, before the result message
            // is built.
            LOGGER.log(Level.WARNING, "", e); //$NON-NLS-1$
            resultMessage += "Fail " + OP + " : " + e;
            ex = e;
        }
        catch (Exception e) {
            // Other exceptions are not logged and are reported only through the runtime exception
            // below.
            resultMessage += "Could not Update Journey Element : " + e;
            ex = e;
        }
        // Reached only after a catch, because the success path returns before it.
        mySession.throwRTException(resultMessage, ex);
    }
}
