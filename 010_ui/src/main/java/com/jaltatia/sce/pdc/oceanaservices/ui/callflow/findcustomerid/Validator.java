/*
 * Checks a Find Customer ID item's inputs and raises validation markers on its flow object.
 * validateData first checks each FIELDS entry's variable properties. For each optional entry left
 * blank, it records a flag through setStatusOfInputs. Those flags then drive three checks: at
 * least one search input is given, and the Account and Social inputs come as complete pairs.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.findcustomerid;

import com.jaltatia.sce.callflow.extension.DataConnectorValidator;

public class Validator extends DataConnectorValidator {


    /**
     * Every flag starts false and is set only to true. A flag set during one validateData call
     * therefore stays set for later calls on the same instance.
     */
    private boolean phoneEmpty = false;
    private boolean emailEmpty = false;
    private boolean externalIdEmpty = false;
    boolean accountIdEmpty = false;
    boolean accountTypeEmpty = false;
    boolean handleEmpty = false;
    boolean platformEmpty = false;

    public boolean isPhoneEmpty() {
        return phoneEmpty;
    }

    private void setPhoneEmpty(boolean phoneEmpty) {
        this.phoneEmpty = phoneEmpty;
    }

    public boolean isEmailEmpty() {
        return emailEmpty;
    }

    private void setEmailEmpty(boolean emailEmpty) {
        this.emailEmpty = emailEmpty;
    }

    public boolean isExternalIdEmpty() {
        return externalIdEmpty;
    }

    private void setExternalIdEmpty(boolean externalIdEmpty) {
        this.externalIdEmpty = externalIdEmpty;
    }

    public boolean isAccountIdEmpty() { return accountIdEmpty; }

    private void setAccountIdEmpty(boolean accountIdEmpty) { this.accountIdEmpty = accountIdEmpty; }

    public boolean isAccountTypeEmpty() { return accountTypeEmpty; }

    private void setAccountTypeEmpty(boolean accountTypeEmpty) {
        this.accountTypeEmpty = accountTypeEmpty;
    }

    public boolean isHandleEmpty() {return handleEmpty;}

    private void setHandleEmpty(boolean handleEmpty) {this.handleEmpty = handleEmpty;}

    public boolean isPlatformEmpty() {return platformEmpty;}

    private void setPlatformEmpty(boolean platformEmpty) {this.platformEmpty = platformEmpty;}

    @Override
	public void validateData() {

		for (int i = 0; i < FlowItem.FIELDS.length; i++) {

			if (FlowItem.FIELDS[i].getConstantId() != null) {

				String hintConstValue = getFlowObject().getProperty(
						FlowItem.FIELDS[i].getConstantId());

				// Java's precedence reads this as A || (B && C): the entry is skipped when its
				// constant is non-empty, or when its variable is blank and the entry is not
				// required. Otherwise its variable and field are validated.
				if (!"".equals(hintConstValue)
						|| (getFlowObject().getProperty(FlowItem.FIELDS[i]
								.getVarId()) == null || getFlowObject()
								.getProperty(FlowItem.FIELDS[i].getVarId())
								.length() <= 0)
						&& !FlowItem.FIELDS[i].isRequired()) {
					continue;
				}

				validateVariableProperties(FlowItem.FIELDS[i].getVarId(),
						FlowItem.FIELDS[i].getVarFieldId(),
						FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);

			} else if (getFlowObject().getProperty(FlowItem.FIELDS[i]
					.getVarId()) != null
					&& getFlowObject().getProperty(FlowItem.FIELDS[i].getVarId())
							.length() > 0
					|| FlowItem.FIELDS[i].isRequired()) {
				validateVariableProperties(FlowItem.FIELDS[i].getVarId(),
						FlowItem.FIELDS[i].getVarFieldId(),
						FlowItem.FIELDS[i].getDesc(), FlowItem.OP_DESC);
			} else {
				// An entry reaches here only when its variable name is null or empty and it is not
				// required. This is the only place the empty flags are set.
				setStatusOfInputs(i);
			}
        }
        // A marker is raised only when Email, Phone and External ID are all blank and both pairs
        // are fully blank. Supplying any one input suppresses it.
        if (arePhoneEmailAndExternalIdEmpty() && areBothAccountInputsEmpty()
                && areBothSocialInputsEmpty()) {
            String prob = "At least one input " +
                    "(Email, Phone, External ID, AccountType & Account Id, Handle & Platform) must be supplied to " + FlowItem.OP_DESC + '.';

            createMarkerForFlowObject(
                    "com.jaltatia.sce.core.validmarker",
                    getLocationString("Email / Phone/ External ID/ AccountType & Account Id/ Handle & Platform", FlowItem.OP_DESC),
                    prob, getFlowObject());
        }

        // The check fires when exactly one of the two inputs is blank. For example, Email and
        // Account Type set with Account ID blank gives accountIdEmpty true and accountTypeEmpty
        // false. That raises this marker but not the at-least-one marker.
        if ( (accountTypeEmpty && !accountIdEmpty) || (!accountTypeEmpty && accountIdEmpty) )
        {
            String prob = "Both 'Account Type' and 'Account Id' inputs must be supplied when attempting to " + FlowItem.OP_DESC + " by Account details";

            createMarkerForFlowObject(
                    "com.jaltatia.sce.core.validmarker",
                    getLocationString("Account", FlowItem.OP_DESC),
                    prob, getFlowObject());
        }

        // Same exactly-one-blank rule as the account pair, applied to Handle and Platform.
        if ( (handleEmpty && !platformEmpty) || (!handleEmpty && platformEmpty) ) {
            String prob = "Both 'Handle' and 'Platform' inputs must be supplied when attempting to " + FlowItem.OP_DESC + " by Social details";

            createMarkerForFlowObject(
                    "com.jaltatia.sce.core.validmarker",
                    getLocationString("Social", FlowItem.OP_DESC),
                    prob, getFlowObject());
        }
     }

    public boolean arePhoneEmailAndExternalIdEmpty(){
        return isPhoneEmpty() && isEmailEmpty() && isExternalIdEmpty();
    }

    public boolean areBothAccountInputsEmpty(){
        return (isAccountIdEmpty() && isAccountTypeEmpty());
    }

    private boolean areBothSocialInputsEmpty(){
        return (isHandleEmpty() && isPlatformEmpty());
    }

    /**
     * Positions with no matching constant, such as 0 or 8, change no flag. Each branch compares
     * against a distinct index, so at most one flag is set per call.
     */
    private void setStatusOfInputs(int input_pos){
        if(input_pos == FlowItem.EMAIL_VAR){
            setEmailEmpty(true);
        }

        if(input_pos == FlowItem.PHONE_VAR){
            setPhoneEmpty(true);
        }

        if(input_pos == FlowItem.EXTERNAL_ID_VAR){
            setExternalIdEmpty(true);
        }

        if (input_pos == FlowItem.ACCOUNT_TYPE_VAR) {
            setAccountTypeEmpty(true);
        }

        if(input_pos == FlowItem.ACCOUNT_ID_VAR){
            setAccountIdEmpty(true);
        }

        if (input_pos == FlowItem.HANDLE_VAR) {
            setHandleEmpty(true);
        }

        if (input_pos == FlowItem.PLATFORM_VAR) {
            setPlatformEmpty(true);
        }

    }

}
