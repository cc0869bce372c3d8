package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Validator for Record flow items.
 */
class RecordValidator extends AbstractFlowObjectValidator {
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	public void validate() {
        // Both checks always run, so an item can get a marker for each property.
        validateFinalSilence();
        validateMaxRecTime();
	}
    /**
     * Ensure that the maximum time for recording is valid.
     */
    private void validateMaxRecTime() {
        String maxTime = this.getFlowObject().getProperty("MaxRecordTime");
        if (maxTime.length() == 0) {
            //nothing entered
            return;
        }
        //see if it ends with ms
        if (maxTime.endsWith("ms")) {
            // The suffix is handled as for the timeout properties: "ms" is stripped before "s", so
            // "2000ms" becomes "2000", not "2000m".
            maxTime = maxTime.substring(0,maxTime.length()-2);
        }
        //or s
        else if (maxTime.endsWith("s")) {
            maxTime = maxTime.substring(0, maxTime.length()-1);
        }
        try {
            final int maxTimeInt = Integer.parseInt(maxTime);
            // Unlike the timeout properties, zero is rejected here, so "0s" and "-1" both get the
            // marker.
            if (maxTimeInt <= 0) {
                final String prob = "The maximum record time value must be a positive number greater than zero.";
                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
            }
        }
        catch (NumberFormatException ex) {
            final String prob = "The maximum record time value must be an integer.";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
        }
    }
    /**
     * Ensure that the final silence is an integer and greater than zero.
     */
    private void validateFinalSilence() {
        String finalSilence = this.getFlowObject().getProperty("FinalSilence");
        if (finalSilence.length() == 0) {
            //nothing entered
            return;
        }
        //see if it ends with ms
        if (finalSilence.endsWith("ms")) {
            // "ms" is tested first for the same reason as above. The unit is discarded, so "3s"
            // and "3ms" both check as 3.
            finalSilence = finalSilence.substring(0,finalSilence.length()-2);
        }
        //or s
        else if (finalSilence.endsWith("s")) {
            finalSilence = finalSilence.substring(0, finalSilence.length()-1);
        }
        try {
            final int finalSilenceInt = Integer.parseInt(finalSilence);
            if (finalSilenceInt <= 0) {
                final String prob = "The record final silence time value must be a positive number greater than zero.";
                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
            }
        }
        catch (NumberFormatException ex) {
            final String prob = "The record final silence time value must be an integer.";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
        }
    }
    /**
     * Get the full path string to this record object.
     * @return Path string to the record flow item.
     */
    private String getLocationString() {
        // Joins the form name and the item name, e.g. form "F" with record item "R" gives
        // "F->record: R".
        final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->" + "record: " +
                this.getFlowObject().getProperty("Name");
        return location;
    }
}
