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

/**
 * This class represents the execution of a PlugInCall element in an SCE.
 */
public class GetCurrentWorkRequestCustomerJourney extends Debugging implements IPluggableExecutable {
  /** Name or variable holding the location for Context Store */
  private String              contextStoreIpVar;
  /** Field name for the location for Context Store */
  private String              contextStoreIpField;
  /** True if the Context Store location is a constant */
  private boolean             csIpIsConstant;
  /** Name of the variable holding the Context ID */
  private String              contextIdVar;
  /** Name of the field holding the Context ID */
  private String              contextIdField;
  /** Name of the variable that will hold the result */
  private String              destVar;
  /** Name of the field that will hold the result */
  private String              destField;

  /** Displayable name of the operation */
  private static final String OP   = "Get Current Work Request Customer Journey";

  /**
   * Constructor
   * @param contextStoreIpVar Variable holding the Context Store location
   * @param contextStoreIpField Field holding the Context Store location
   * @param csIpIsConstant True if the Context Store location is a constant
   * @param contextIdVar Variable holding the Context ID
   * @param contextIdField Field holding the Context ID
   * @param destVar Variable that will hold the result
   * @param destField Field that will hold the result
   */
  public GetCurrentWorkRequestCustomerJourney(String contextStoreIpVar, String contextStoreIpField, boolean csIpIsConstant, String contextIdVar, String contextIdField, String destVar, String destField) {
    this.contextStoreIpVar = contextStoreIpVar;
    this.contextStoreIpField = contextStoreIpField;
    this.csIpIsConstant = csIpIsConstant;
    this.contextIdVar = contextIdVar;
    this.contextIdField = contextIdField;
    this.destVar = destVar;
    this.destField = destField;
  }

  /**
   * Get the ID representing this SCE element
   */
  public String getId() {
    return Utils.getOceanaServices();
  }

  /**
   * Get a trace message representing this SCE Element
   */
  public String getTraceMessage() {
    // The context ID names appear only in the trace text; the Context Store location is not part
    // of it.
    return OP + " ->" + contextIdVar + ":" + contextIdField;  //$NON-NLS-1$  //$NON-NLS-2$
  }

  /**
   * Execute the operation
   */
  public void execute(IRuntimeSession rtSession) {
    // The prefix is extended with the failure text only in the catch blocks.
    String resultMessage = "ERROR : "; //$NON-NLS-1$
    SCESession mySession = (SCESession)rtSession;
    Exception ex = null;
    try {
      // Clear results
      OperationsHelper.setFieldsToNull(contextIdField);
      OperationsHelper.setFieldsToNull(destField);
      OperationsHelper.setFieldsToNull(contextStoreIpField);
      
      // The context ID is read after the fields are cleared, so the clearing has to leave the
      // value that this step reads.
      String contextId = mySession.getVariableField(new VariableName(contextIdVar, contextIdField)).getStringValue();
      // The location is either the constant itself or read from its variable field, depending on
      // csIpIsConstant.
      String contextStoreIp = Utils.getValueFromParameter(contextStoreIpVar, contextStoreIpField, csIpIsConstant, mySession);
      OperationsHelper.traceContextId(mySession, contextId);
      
      // Get variables for result
      IVariableField dest = mySession.getVariableField(new VariableName(destVar, destField));
      
      // Create instance of core library
      IOceanaServices oas = OperationsHelper.getOceanaServices(mySession, null, OP);
      
      // Call the method in the oceana services 
      String result = oas.getCurrentWorkRequestCustomerJourney(contextId, contextStoreIp, mySession);
      
      // Report success
      OperationsHelper.traceOperationSuccess(mySession, OP, contextId);
      
      // Save the result.
      dest.setValue(result);
      // Returning here keeps a successful run from reaching the error forwarding below the try
      // block.
      return;
      
    } catch (OceanaServicesException e) {
      // Service failures are reported as "Fail"; anything else, such as a missing variable or a
      // failed cast, is reported as "Could not" below.
      resultMessage += "Fail " + OP + " : " + e;   //$NON-NLS-1$  //$NON-NLS-2$
      ex = e;
    } catch (Exception e) {
      resultMessage += "Could not " + OP + " : " + e;  //$NON-NLS-1$  //$NON-NLS-2$
      ex = e;
    }
    // Forward error to debugger
    mySession.throwRTException(resultMessage, ex);    
  }
}
