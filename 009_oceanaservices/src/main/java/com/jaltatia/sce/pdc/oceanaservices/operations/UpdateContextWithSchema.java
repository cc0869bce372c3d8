/*
 * Executable element that sends a JSON payload to update a context with a schema. execute reads
 * the payload and the context id from session variables. It resolves the group id, topic, context
 * store address and journey element through Utils.getValueFromParameter. It then obtains a real or
 * simulated service from OperationsHelper and calls updateContextWithSchema on it. Any exception
 * is turned into a runtime exception on the session with an "ERROR : " message.
 */
package com.jaltatia.sce.pdc.oceanaservices.operations;

import com.jaltatia.sce.pdc.oceanaservices.DataUtility;
import com.jaltatia.sce.pdc.oceanaservices.IOceanaServices;
import com.jaltatia.sce.pdc.oceanaservices.OceanaServicesException;
import com.jaltatia.sce.pdc.oceanaservices.Utils;
import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import org.json.JSONObject;

/**
 * This element update some context data using input JSON object schema.
 *
 */
public class UpdateContextWithSchema extends Debugging implements IPluggableExecutable {

    /**
     * Each input is held as a variable name and a field name. The matching IsConstant flag is
     * passed to Utils.getValueFromParameter for the group id, topic, context store address and
     * journey element, while the context id and payload are always read as session variables.
     */
    private String contextStoreIpVar;
    private String contextStoreIpField;
    private boolean csIpIsConstant;    
    private String contextIdVar;
    private String contextIdField;
    private String scVar;
    private String scField;
    private String groupIdVar;
    private String groupIdField;
    private boolean groupIdIsConstant;
    private String topicVar;
    private String topicField;
    private boolean topicIsConstant;
    private String journeyElementVar;
    private String journeyElementField;
    private boolean journeyElementIsConstant;

    private static final String OP = "Update Context with Schema";

    public UpdateContextWithSchema(String contextStoreIpVar, String contextStoreIpField, boolean csIpIsConstant,  
                                   String contextIdVar,String contextIdField,
                                   String scVar, String scField, 
                                   String groupIdVar, String groupIdField, boolean groupIdIsConstant,
                                   String topicVar, String topicField, boolean topicIsConstant,
                                   String journeyElementVar, String journeyElementField, boolean journeyElementIsConstant) {
       
        this.contextStoreIpVar = contextStoreIpVar;
        this.contextStoreIpField = contextStoreIpField;
        this.csIpIsConstant = csIpIsConstant;
        this.contextIdVar = contextIdVar;
        this.contextIdField = contextIdField;
        this.scVar = scVar;
        this.scField = scField;
        this.groupIdVar = groupIdVar;
        this.groupIdField = groupIdField;
        this.groupIdIsConstant = groupIdIsConstant;
        this.topicVar = topicVar;
        this.topicField = topicField;
        this.topicIsConstant = topicIsConstant;
        this.journeyElementVar = journeyElementVar;
        this.journeyElementField = journeyElementField;
        this.journeyElementIsConstant = journeyElementIsConstant;
    }

    @Override
    public String getId() {
        return Utils.getOceanaServices();
    }

    @Override
    public String getTraceMessage() {
        // The trace text names the variable and field holding the payload, not its contents.
        return "Update Context with Schema ->" + scVar + ":" + scField;
    }

    @Override
    public void execute(IRuntimeSession rtSession) {
        String resultMessage = "ERROR : "; //$NON-NLS-1$
        SCESession mySession = (SCESession) rtSession;
        Exception ex = null;
        try {
            OperationsHelper.setFieldsToNull(scField);
            OperationsHelper.setFieldsToNull(groupIdField);
            OperationsHelper.setFieldsToNull(topicField);
            OperationsHelper.setFieldsToNull(contextStoreIpField);

            // Parsing the payload as a JSONObject makes invalid JSON fail here, before any service
            // is chosen, and the failure reaches the generic catch below.
            IVariableField data = mySession.getVariableField(new VariableName(this.scVar, this.scField));
            JSONObject dataJSON = new JSONObject(data.getStringValue());
            String groupId = Utils.getValueFromParameter(this.groupIdVar,this.groupIdField,this.groupIdIsConstant,mySession);
            String topic = Utils.getValueFromParameter(this.topicVar,this.topicField,this.topicIsConstant,mySession);  
            String contextStoreIp = Utils.getValueFromParameter(this.contextStoreIpVar,this.contextStoreIpField,this.csIpIsConstant, mySession);
            String journeyElement = Utils.getValueFromParameter(this.journeyElementVar,this.journeyElementField,this.journeyElementIsConstant, mySession);

            // The parsed object is serialised again, so the service receives the text produced by
            // JSONObject rather than the raw variable value.
            String dataStr = dataJSON.toString();
            String contextId = mySession.getVariableField(new VariableName(this.contextIdVar, this.contextIdField)).getStringValue();
            OperationsHelper.traceContextId(mySession, contextId);

            // The payload is passed so the simulation path can trace it, and the operation name
            // matches OP.
            IOceanaServices oas = OperationsHelper.getOceanaServices(mySession, dataStr, "Update Context with Schema");

            if (mySession.isTraceEnabled()) {
                ITraceInfo tr = mySession.getTraceOutput();
                // The payload is masked before tracing, and the other values are written as
                // resolved.
                tr.writeln(ITraceInfo.TRACE_LEVEL_INFO, "Context Store cluster IP/FQDN: " + contextStoreIp + ", ContextId: " + contextId + ", JSON Data: " +
                           DataUtility.maskSensitiveDataJsonString(dataStr, tr) + ", Group Id: " + groupId + ", Topic: " + topic + ", Journey Element: " + journeyElement);

            }
            oas.updateContextWithSchema(contextId, dataStr, groupId, topic, contextStoreIp, journeyElement, mySession);
            OperationsHelper.traceOperationSuccess(mySession, OP, contextId);
            // Returning here skips the throwRTException call, which runs only after one of the
            // catches has filled in the message.
            return;
        }
        catch (OceanaServicesException e) {
            // Service failures get a "Fail" prefix, for example "ERROR : Fail Update Context with
            // Schema : <exception>". This catch must stay ahead of the generic one.
            resultMessage += "Fail " + OP + " : " + e;
            ex = e;
        }
        catch (Exception e) {
            // Any other error, such as a JSON parse failure, lands here with its own wording.
            resultMessage += "Could not Update Context with Schema : " + e;
            ex = e;
        }
        mySession.throwRTException(resultMessage, ex);
    }
}
