/*
 * Reuses CTIConferenceParty's party-number property and paste handling as a separate type.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

public class CTIRemoveConferenceParty extends CTIConferenceParty {

}
