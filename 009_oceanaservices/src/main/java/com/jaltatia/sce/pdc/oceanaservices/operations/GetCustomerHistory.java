package com.jaltatia.sce.pdc.oceanaservices.operations;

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

/**
 * This class represents the execution of a PlugInCall element in an SCE.
 */
public class GetCustomerHistory extends Debugging implements IPluggableExecutable {
  /** Displayable name of the operation */
  private static final String OP   = "Get Customer History"; //$NON-NLS-1$
  
  /** Name or variable holding the location for Customer Management */
  private String              customerManagementIpVar;
  /** Field name for the location for Customer Management */
  private String              customerManagementIpField;
  /** True if the Customer Management location is a constant */
  private boolean             cmIpIsConstant;
  /** Name of the variable holding the workRequest ID */
  private String              workRequestIdVar;
  /** Name of the field holding the workRequest ID */
  private String              workRequestIdField;
  /** Name of the variable holding the customer ID */
  private String              customerIdVar;
  /** Name of the field holding the customer ID */
  private String              customerIdField;
  /** Name of the variable that will hold the result */
  private String              destVar;
  /** Name of the field that will hold the result */
  private String              destField;

  /**
   * Constructor
   * @param customerManagementIpVar Variable holding the Customer Management location
   * @param customerManagementIpField Field holding the Customer Management location
   * @param cmIpIsConstant True if the Customer Management location is a constant
   * @param workRequestIdVar Variable holding the workRequest ID
   * @param workRequestIdField Field holding the workRequest ID
   * @param customerIdVar Variable holding the customer ID
   * @param customerIdField Field holding the customer ID
   * @param destVar Variable that will hold the result
   * @param destField Field that will hold the result
   */
  public GetCustomerHistory(String customerManagementIpVar, String customerManagementIpField, boolean cmIpIsConstant, String workRequestIdVar, String workRequestIdField, String customerIdVar, String customerIdField, String destVar, String destField) {
    this.customerManagementIpVar = customerManagementIpVar;
    this.customerManagementIpField = customerManagementIpField;
    this.cmIpIsConstant = cmIpIsConstant;
    this.customerIdVar = customerIdVar;
    this.customerIdField = customerIdField;
    this.workRequestIdField = workRequestIdField;
    this.workRequestIdVar = workRequestIdVar;
    this.destVar = destVar;
    this.destField = destField;
  }

  /**
   * Execute the operation
   */
  public void execute(IRuntimeSession rtSession) {
    String resultMessage = "ERROR : "; //$NON-NLS-1$
    SCESession mySession = (SCESession)rtSession;
    Exception ex = null;
    try {
      // Clear results
      OperationsHelper.setFieldsToNull(customerIdField);
      OperationsHelper.setFieldsToNull(workRequestIdField);
      OperationsHelper.setFieldsToNull(destField);
      OperationsHelper.setFieldsToNull(customerManagementIpField);
      
      // The Customer Management location is resolved before the IDs, so the trace line below can
      // show all three values.
      String customerManagementIp = Utils.getValueFromParameter(customerManagementIpVar, customerManagementIpField, cmIpIsConstant, mySession);
    
      // get the values of customerId and workRequestId, only when a variable is configured
      String customerId = "";
      // An empty variable name means no customer ID is configured; the service then gets an empty
      // string, never null.
      if (customerIdVar.length() > 0){
        customerId = mySession.getVariableField(new VariableName(customerIdVar, customerIdField)).getStringValue();
      }      
      String workRequestId = "";
      // The same rule applies to the work request ID: an empty variable name sends an empty
      // string.
      if (workRequestIdVar.length() > 0){
        workRequestId = mySession.getVariableField(new VariableName(workRequestIdVar, workRequestIdField)).getStringValue();
      }     
      if (mySession.isTraceEnabled()) { // Write out to trace
        ITraceInfo tr = mySession.getTraceOutput();
        // This trace is written only when tracing is on, at level 2, and it lists the location and
        // both IDs.
        tr.writeln(ITraceInfo.TRACE_LEVEL_INFO, "Customer Management cluster IP/FQDN: " + customerManagementIp + ", customerId: " + customerId + ", workRequestId: " + workRequestId);
      }

      // Get variables for result
      IVariableField dest = mySession.getVariableField(new VariableName(destVar,destField));

      // Create instance of core library
      IOceanaServices oas = OperationsHelper.getOceanaServices(mySession, null, OP);

      // Call the method in the oceana services 
      String result = oas.getCustomerHistory(customerId, workRequestId, customerManagementIp, mySession);

      // Report success
      OperationsHelper.traceOperationSuccess(mySession, OP, result);

      // Save the result.
      dest.setValue(result);
      // Returning here keeps a successful run from reaching the error forwarding below the try
      // block.
      return;
    } catch (OceanaServicesException e) {
      // Service failures are reported as "Fail"; other exceptions are reported as "Could not".
      resultMessage += "Fail " + OP + " : " + e;   //$NON-NLS-1$  //$NON-NLS-2$
      ex = e;
    } catch (Exception e) {
      resultMessage += "Could not " + OP + " : " + e;  //$NON-NLS-1$  //$NON-NLS-2$
      ex = e;
    }
    // Forward error to debugger
    mySession.throwRTException(resultMessage, ex);    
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
    // Only the customer ID names appear in the trace text, even when a work request ID is used.
    return OP + " ->" + customerIdVar + ":" + customerIdField;  //$NON-NLS-1$  //$NON-NLS-2$
  }
}
