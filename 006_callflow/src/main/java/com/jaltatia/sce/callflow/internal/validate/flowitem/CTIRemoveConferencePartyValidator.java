/*
 * Adds no checks of its own; all validation is inherited from CTIConferencePartyValidator.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

public class CTIRemoveConferencePartyValidator 
	extends CTIConferencePartyValidator {

}
