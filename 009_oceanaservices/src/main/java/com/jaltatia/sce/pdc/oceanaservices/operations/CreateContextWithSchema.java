package com.jaltatia.sce.pdc.oceanaservices.operations;

import com.jaltatia.sce.pdc.oceanaservices.DataUtility;
import com.jaltatia.sce.pdc.oceanaservices.IOceanaServices;
import com.jaltatia.sce.pdc.oceanaservices.OceanaServices;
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
 * Builds a context from schema JSON held in a session variable, adding groupId and topic, and
 * stores the service reply in the result variable.
 */
public class CreateContextWithSchema extends Debugging implements IPluggableExecutable {
  private String contextStoreIpVar;
  private String contextStoreIpField;
  private boolean csIpIsConstant;

  private String scVar;
  private String scField;

  private String leaseTimeVar;
  private String leaseTimeField;
  private boolean leaseTimeIsConstant;

  private String groupIdVar;
  private String groupIdField;
  private boolean groupIdIsConstant;

  private String journeyElementVar;
  private String journeyElementField;
  private boolean journeyElementIsConstant;

  private String topicVar;
  private String topicField;
  private boolean topicIsConstant;

  private String resultVar;
  private String resultField;

  private static final String OP = "Create Context with Schema";

  /**
   *
   * @param contextStoreIpVar the IP address variable
   * @param contextStoreIpField the IP address field
   * @param csIpIsConstant true if the IP address is a constant.
   * @param scVar the schema context variable
   * @param scField the schema context field
   * @param leaseTimeVar the leaseTime variable to use
   * @param leaseTimeField the leaseTime field to use
   * @param leaseTimeIsConstant true if the leaseTime is (intended to be) a constant
   * @param groupIdVar the groupId variable to use
   * @param groupIdField the groupId field to use
   * @param groupIdIsConstant true if the groupId is (intended to be) a constant
   * @param journeyElementVar the journeyElement variable to use
   * @param journeyElementField the journeyElement field to use
   * @param journeyElementIsConstant true if the journeyElement is (intended to be) a constant
   * @param topicVar the topic variable to use
   * @param topicField the topic field to use
   * @param topicIsConstant true if the topic is (intended to be) a constant
   * @param resultVar the operation result variable
   * @param resultField the operation result variable's field
   */
  public CreateContextWithSchema(final String contextStoreIpVar, final String contextStoreIpField,
      final boolean csIpIsConstant, final String scVar, final String scField, final String leaseTimeVar,
      final String leaseTimeField, final boolean leaseTimeIsConstant, final String groupIdVar, final String groupIdField,
      final boolean groupIdIsConstant, final String journeyElementVar, final String journeyElementField,
      final boolean journeyElementIsConstant, final String topicVar, final String topicField,
      final boolean topicIsConstant, final String resultVar, final String resultField) {

    this.contextStoreIpVar = contextStoreIpVar;
    this.contextStoreIpField = contextStoreIpField;
    this.csIpIsConstant = csIpIsConstant;

    this.scVar = scVar;
    this.scField = scField;

    this.leaseTimeVar = leaseTimeVar;
    this.leaseTimeField = leaseTimeField;
    this.leaseTimeIsConstant = leaseTimeIsConstant;

    this.groupIdVar = groupIdVar;
    this.groupIdField = groupIdField;
    this.groupIdIsConstant = groupIdIsConstant;

    this.journeyElementVar = journeyElementVar;
    this.journeyElementField = journeyElementField;
    this.journeyElementIsConstant = journeyElementIsConstant;

    this.topicVar = topicVar;
    this.topicField = topicField;
    this.topicIsConstant = topicIsConstant;

    this.resultVar = resultVar;
    this.resultField = resultField;
  }

  @Override
  public String getId() {
    return Utils.getOceanaServices();
  }

  @Override
  public String getTraceMessage() {
    return "Create Context with Schema ->" + scVar + ":" + scField;
  }

  @Override
  public void execute(IRuntimeSession rtSession) {
    String resultMessage = "ERROR : ";
    SCESession mySession = (SCESession) rtSession;

    try {
      // init all fields
      OperationsHelper.setFieldsToNull(scField);
      OperationsHelper.setFieldsToNull(resultField);
      OperationsHelper.setFieldsToNull(groupIdField);
      OperationsHelper.setFieldsToNull(journeyElementField);
      OperationsHelper.setFieldsToNull(leaseTimeField);
      OperationsHelper.setFieldsToNull(topicField);
      OperationsHelper.setFieldsToNull(contextStoreIpField);

      // The schema JSON is always read from a variable; scVar has no constant option.
      final IVariableField data = mySession.getVariableField(new VariableName(scVar, scField));
      final IVariableField result = mySession.getVariableField(new VariableName(resultVar, resultField));

      String leaseTime = Utils.getValueFromParameter(leaseTimeVar, leaseTimeField, leaseTimeIsConstant, mySession);
      // A missing lease time is passed on as an empty string rather than null.
      if (leaseTime == null) {
        leaseTime = "";
      }

      final String groupId = Utils.getValueFromParameter(groupIdVar, groupIdField, groupIdIsConstant, mySession);
      final String topic = Utils.getValueFromParameter(topicVar, topicField, topicIsConstant, mySession);

      // Fails with a JSON parse error if the schema field does not hold a JSON object; that lands
      // in the generic catch below.
      final JSONObject dataJSON = new JSONObject(data.getStringValue());
      // groupId and topic are written into the JSON body as well as passed as separate arguments
      // to the service call.
      OceanaServices.setField("groupId", dataJSON, groupId);
      OceanaServices.setField("topic", dataJSON, topic);
      final String dataStr = dataJSON.toString();

      final String journeyElement = Utils.getValueFromParameter(journeyElementVar, journeyElementField,
          journeyElementIsConstant, mySession);
      final String contextStoreIp = Utils.getValueFromParameter(contextStoreIpVar, contextStoreIpField, csIpIsConstant,
          mySession);

      // The serialized body is handed to the helper along with the operation name; the other
      // operations pass null here.
      final IOceanaServices oas = OperationsHelper.getOceanaServices(mySession, dataStr, OP);

      if (mySession.isTraceEnabled()) {
        ITraceInfo tr = mySession.getTraceOutput();
        // JSON Data could be sensitive and masking initiated to log the trace messages in end user files
        tr.writeln(ITraceInfo.TRACE_LEVEL_INFO, "Context Store cluster IP/FQDN: " + contextStoreIp + ", JSON Data: "
            + DataUtility.maskSensitiveDataJsonString(dataStr, tr) + ", Lease Time: " + leaseTime + ", Group Id: "
            + groupId + ", Journey Element:" + journeyElement + ", Topic: " + topic);
      }
      // The result field is set only after a successful call, so on failure it keeps whatever
      // value it already had.
      final String value = oas.createContextWithSchema(dataStr, leaseTime, groupId, journeyElement, topic, mySession,
          contextStoreIp);
      OperationsHelper.traceOperationSuccess(mySession, OP);
      result.setValue(value);
      return;
    } catch (OceanaServicesException e) {
      resultMessage += "Fail Create Context with Schema : " + e;
      // Both failure paths end in throwRTException; only the message prefix tells service errors
      // from other exceptions.
      mySession.throwRTException(resultMessage, e);
    } catch (Exception e) {
      resultMessage += "Could not Create Context with Schema : " + e;
      mySession.throwRTException(resultMessage, e);
    }
  }
}
