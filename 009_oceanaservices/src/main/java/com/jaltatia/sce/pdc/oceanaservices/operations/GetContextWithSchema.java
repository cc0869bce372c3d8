/*
 * Reads a context ID from a session variable field and fetches that context with its schema from
 * the context store. The store address comes through Utils.getValueFromParameter, either as a
 * literal or from a variable field. The services object comes from OperationsHelper, and its
 * JSON-free getContextWithSchema result is written into the destination field. Any exception
 * raised along the way becomes a runtime exception on the session.
 */
package com.jaltatia.sce.pdc.oceanaservices.operations;

import com.jaltatia.sce.pdc.oceanaservices.IOceanaServices;
import com.jaltatia.sce.pdc.oceanaservices.OceanaServicesException;
import com.jaltatia.sce.pdc.oceanaservices.Utils;
import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

public class GetContextWithSchema extends Debugging implements IPluggableExecutable {
  private String contextStoreIpVar;
  private String contextStoreIpField;
  /**
   * When true, contextStoreIpVar itself is the address value rather than a variable name.
   */
  private boolean csIpIsConstant;

  private String contextIdVar;
  private String contextIdField;

  private String destVar;
  private String destField;

  private static final String OP = "Get Context with Schema";

  /**
   *
   * @param contextStoreIpVar the IP address variable
   * @param contextStoreIpField the IP address field
   * @param csIpIsConstant true if the IP address is a constant.
   * @param contextIdVar the context ID variable
   * @param contextIdField the context ID field
   * @param destVar the variable to store the result
   * @param destField the field to store the result in
   */
  public GetContextWithSchema(final String contextStoreIpVar, final String contextStoreIpField, final boolean csIpIsConstant,
      final String contextIdVar, final String contextIdField, final String destVar, final String destField) {

    this.contextStoreIpVar = contextStoreIpVar;
    this.contextStoreIpField = contextStoreIpField;
    this.csIpIsConstant = csIpIsConstant;

    this.contextIdVar = contextIdVar;
    this.contextIdField = contextIdField;

    this.destVar = destVar;
    this.destField = destField;
  }

  @Override
  public String getId() {
    return Utils.getOceanaServices();
  }

  @Override
  public String getTraceMessage() {
    return "Get Context with Schema ->" + contextIdVar + ":" + contextIdField;
  }

  @Override
  public void execute(IRuntimeSession rtSession) {
    String resultMessage = "ERROR : ";
    SCESession mySession = (SCESession) rtSession;
    Exception ex = null;

    try {
      // init all fields
      OperationsHelper.setFieldsToNull(contextIdField);
      OperationsHelper.setFieldsToNull(destField);
      OperationsHelper.setFieldsToNull(contextStoreIpField);

      // Read raw and untrimmed, unlike the Utils path; if the field lookup returns null, the
      // resulting NullPointerException lands in the generic catch below.
      final String contextId = mySession.getVariableField(new VariableName(contextIdVar, contextIdField)).getStringValue();
      // Yields null when contextStoreIpVar is null or empty, and that null is passed on to the
      // service call.
      final String contextStoreIp = Utils.getValueFromParameter(contextStoreIpVar, contextStoreIpField, csIpIsConstant, mySession);
      OperationsHelper.traceContextId(mySession, contextId);
      final IVariableField dest = mySession.getVariableField(new VariableName(destVar, destField));
      final IOceanaServices oas = OperationsHelper.getOceanaServices(mySession, null, OP);
      final String result = oas.getContextWithSchema(contextId, contextStoreIp, mySession);
      OperationsHelper.traceOperationSuccess(mySession, OP, contextId);
      // The destination is written only after the call succeeds, so on failure it keeps whatever
      // value it had.
      dest.setValue(result);
      // Returning here keeps the success path from reaching the throwRTException call after the
      // catch blocks.
      return;
    } catch (OceanaServicesException e) {
      resultMessage += "Fail Get Context with Schema : " + e;
      ex = e;
    } catch (Exception e) {
      resultMessage += "Could not Get Context with Schema : " + e;
      ex = e;
    }
    // Only reached from a catch block, so ex always holds the caught exception here.
    mySession.throwRTException(resultMessage, ex);
  }
}
