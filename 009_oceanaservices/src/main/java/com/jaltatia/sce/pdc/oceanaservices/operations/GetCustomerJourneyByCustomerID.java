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
 * This class represents the execution of an Oceana Services element in an SCE.
 */
public class GetCustomerJourneyByCustomerID extends Debugging implements IPluggableExecutable {
  /** Name or variable holding the location for Customer Management */
  private String              customerManagementIpVar;
  /** Field name for the location for Customer Management */
  private String              customerManagementIpField;
  /** True if the Customer Management location is a constant */
  private boolean             cmIpIsConstant;
  /** Name of the variable holding the ID of a Customer */
  private String              customerIdVar;
  /** Name of the field holding the ID of a Customer */
  private String              customerIdField;
  /** Name of the variable that will hold the result */
  private String              destVar;
  /** Name of the field that will hold the result */
  private String              destField;

  /** Displayable name of the operation */
  private static final String OP   = "Get Customer Journey By Customer ID";
  

  /**
   * Constructor
   * @param customerManagementIpVar Variable holding the Customer Management location
   * @param customerManagementIpField Field holding the Customer Management location
   * @param cmIpIsConstant True if the Customer Management location is a constant
   * @param customerIdVar Variable holding the ID of a Customer
   * @param customerIdField Field holding the ID of a Customer
   * @param destVar Variable that will hold the result
   * @param destField Field that will hold the result
   */
  public GetCustomerJourneyByCustomerID(String customerManagementIpVar, String customerManagementIpField, boolean cmIpIsConstant, String customerIdVar, String customerIdField, String destVar, String destField) {
    this.customerManagementIpVar = customerManagementIpVar;
    this.customerManagementIpField = customerManagementIpField;
    this.cmIpIsConstant = cmIpIsConstant;
    this.customerIdVar = customerIdVar;
    this.customerIdField = customerIdField;
    this.destVar = destVar;
    this.destField = destField;
  }
  
  /**
   * Execute the operation
   */
  public void execute(IRuntimeSession rtSession) {
    // The prefix is extended with the failure text only in the catch blocks.
    String resultMessage = "ERROR : ";
    SCESession mySession = (SCESession)rtSession;
    Exception ex = null;
    try {
      // Clear results
      OperationsHelper.setFieldsToNull(customerIdField);
      OperationsHelper.setFieldsToNull(destField);
      OperationsHelper.setFieldsToNull(customerManagementIpField);
      
      // Get the values of customerId
      String customerId = mySession.getVariableField(new VariableName(customerIdVar, customerIdField)).getStringValue();
     
      // Get the Customer Management location address
      String customerManagementIp = Utils.getValueFromParameter(customerManagementIpVar, customerManagementIpField, cmIpIsConstant, mySession);
      
      // Write out to trace
      OperationsHelper.traceCustomerId(mySession, customerId);
    
      // Get variables for result
      IVariableField dest = mySession.getVariableField(new VariableName(destVar,destField));
      
      // Create instance of core library
      IOceanaServices oas = OperationsHelper.getOceanaServices(mySession, null, OP);    
            
      // Call the method in the oceana services 
      String result = oas.getCustomerJourneyByCustomerID(customerId, customerManagementIp, mySession);
      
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
    // Only the customer ID names appear in the trace text; the location and destination are left
    // out.
    return OP + " ->" + customerIdVar + ":" + customerIdField;  //$NON-NLS-1$  //$NON-NLS-2$
  }
}
