package com.jaltatia.sce.pdc.oceanaservices.operations;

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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Searches customer management by any mix of email, phone, external ID, account type, account ID,
 * social handle and platform, and stores the reply in the result variable.
 */
public class FindCustomerId extends Debugging implements IPluggableExecutable {
  private String customerManagementIpVar;
  private String customerManagementIpField;
  private boolean cmIpIsConstant;

  private String emailVar;
  private String emailField;

  private String phoneVar;
  private String phoneField;

  private String externalIdVar;
  private String externalIdField;

  private String resultVar;
  private String resultField;

  private String accountTypeVar;
  private String accountTypeField;

  private String accountIdVar;
  private String accountIdField;

  private String handleVar;
  private String handleField;

  private String platformVar;
  private String platformField;

  private static final String OP = "Find Customer Id";

  /**
   *
   * @param customerManagementIpVar the IP address variable
   * @param customerManagementIpField the IP address field
   * @param cmIpIsConstant true if the IP address is a constant.
   * @param emailVar the Email variable to use
   * @param emailField the Email field to use
   * @param phoneVar the Phone variable to use
   * @param phoneField the Phone field to use
   * @param externalIdVar the External ID variable to use
   * @param externalIdField the External ID field to use
   * @param accountTypeVar the accountType variable to use
   * @param accountTypeField the accountType field to use
   * @param accountIdVar the accountId variable to use
   * @param accountIdField the accountId field to use
   * @param handleVar the handle variable to use
   * @param handleField the handle field to use
   * @param platformVar the platform variable to use
   * @param platformField the platform field to use
   * @param resultVar the operation result variable
   * @param resultField the operation result variable's field
   */
  public FindCustomerId(final String customerManagementIpVar, final String customerManagementIpField, final boolean cmIpIsConstant,
                        final String emailVar, final String emailField, final String phoneVar, final String phoneField,
                        final String externalIdVar, final String externalIdField, final String accountTypeVar, final String accountTypeField, final String accountIdVar, final String accountIdField,
                        final String handleVar, final String handleField, final String platformVar, final String platformField, final String resultVar, final String resultField) {

    this.customerManagementIpVar = customerManagementIpVar;
    this.customerManagementIpField = customerManagementIpField;
    this.cmIpIsConstant = cmIpIsConstant;

    this.emailVar = emailVar;
    this.emailField = emailField;

    this.phoneVar = phoneVar;
    this.phoneField = phoneField;

    this.externalIdVar = externalIdVar;
    this.externalIdField = externalIdField;

    this.accountTypeVar = accountTypeVar;
    this.accountTypeField = accountTypeField;

    this.accountIdVar = accountIdVar;
    this.accountIdField = accountIdField;

    this.handleVar = handleVar;
    this.handleField = handleField;

    this.platformVar = platformVar;
    this.platformField = platformField;

    this.resultVar = resultVar;
    this.resultField = resultField;
  }

  @Override
  public String getId() {
    return Utils.getOceanaServices();
  }

  @Override
  public String getTraceMessage() {
    return "Find Customer Id ->" + resultVar + ":" + resultField;
  }

  @Override
  public void execute(IRuntimeSession rtSession) {
    String resultMessage = "ERROR : ";
    SCESession mySession = (SCESession) rtSession;
    Exception ex = null;

    try {
      // init all fields
      OperationsHelper.setFieldsToNull(resultField);
      OperationsHelper.setFieldsToNull(emailField);
      OperationsHelper.setFieldsToNull(phoneField);
      OperationsHelper.setFieldsToNull(customerManagementIpField);
      OperationsHelper.setFieldsToNull(externalIdField);
      OperationsHelper.setFieldsToNull(accountTypeField);
      OperationsHelper.setFieldsToNull(accountIdField);
      OperationsHelper.setFieldsToNull(handleField);
      OperationsHelper.setFieldsToNull(platformField);

      // Starts with an empty object, so if every search value is blank the request body is "{}".
      final JSONObject dataJSON = new JSONObject();
      // only non-blank search parameters are added to the request body
      final String email = Utils.getValueFromParameter(emailVar, emailField, false, mySession);
      // isNotBlank skips null, empty and whitespace-only values so no empty keys reach the
      // request.
      if(StringUtils.isNotBlank(email)) {
        OceanaServices.setField(OceanaServices.getEMAIL(), dataJSON, email);
      }

      final String phone = Utils.getValueFromParameter(phoneVar, phoneField, false, mySession);
      if (StringUtils.isNotBlank(phone)) {
        OceanaServices.setField(OceanaServices.getPHONE(), dataJSON, phone);
      }

      final String customerManagementIp = Utils.getValueFromParameter(customerManagementIpVar, customerManagementIpField,
          cmIpIsConstant, mySession);

      final String externalId = Utils.getValueFromParameter(externalIdVar, externalIdField, false, mySession);
      if(StringUtils.isNotBlank(externalId)) {
        OceanaServices.setField(OceanaServices.getCRMIDCamelCase(), dataJSON, externalId);
      }

      final String accountType = Utils.getValueFromParameter(accountTypeVar, accountTypeField, false, mySession);
      if(StringUtils.isNotBlank(accountType)) {
        OceanaServices.setField(OceanaServices.getAccountType(), dataJSON, accountType);
      }

      final String accountId = Utils.getValueFromParameter(accountIdVar, accountIdField, false, mySession);
      if(StringUtils.isNotBlank(accountId)) {
        OceanaServices.setField(OceanaServices.getAccountID(), dataJSON, accountId);
      }

      final String handle = Utils.getValueFromParameter(handleVar, handleField, false, mySession);
      if(StringUtils.isNotBlank(handle)){
        // The handle is sent under the social key, paired with the platform key below.
        OceanaServices.setField(OceanaServices.getSOCIAL(), dataJSON, handle);
      }

      final String platform = Utils.getValueFromParameter(platformVar, platformField, false, mySession);
      if(StringUtils.isNotBlank(platform)){
        OceanaServices.setField(OceanaServices.getPLATFORM(), dataJSON, platform);
      }

      final String requestBody = dataJSON.toString();
      final IVariableField dest = mySession.getVariableField(new VariableName(resultVar, resultField));
      final IOceanaServices oas = OperationsHelper.getOceanaServices(mySession, null, OP);
      if (mySession.isTraceEnabled()) {
        ITraceInfo tr = mySession.getTraceOutput();
        // Unlike CreateContextWithSchema, the search values and request body are traced without
        // masking.
        tr.writeln(ITraceInfo.TRACE_LEVEL_INFO, "Customer Management cluster IP/FQDN: " + customerManagementIp + ", Email: " + email + ", Phone: " + phone +
                ", External ID: " + externalId + ", Account Type: " + accountType + ", Account Id: " + accountId +
                ", Handle: " + handle + ", Platform: " + platform + ", Request Body: " + requestBody);
      }
      // The cluster address may be null when its parameter is empty; it is passed through as is.
      final String result = oas.findCustomerId(requestBody, customerManagementIp, mySession);
      OperationsHelper.traceOperationSuccess(mySession, OP, result);
      dest.setValue(result);
      return;
    } catch (OceanaServicesException e) {
      resultMessage += "Fail Find Customer Id : " + e;
      ex = e;
    } catch (Exception e) {
      resultMessage += "Could not Find Customer Id : " + e;
      ex = e;
    }
    // Reached only after a caught exception, since the success path returns; ex is always set
    // here.
    mySession.throwRTException(resultMessage, ex);
  }
}
