/*
 * Checks a bridged-transfer flow item: destination number, connect timeout, maximum call time and
 * AAI data, in that order, each adding its own markers without stopping the others. The
 * destination and AAI rules match the blind-transfer ones, while the two time values accept an
 * integer with an optional "ms" or "s" suffix. The timeout may come from a variable instead of a
 * literal and is required; max time is literal only and optional. Max-time markers carry only the
 * root node's Name, while the other checks use getLocationString.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

public class BridgedTransferValidator extends AbstractFlowObjectValidator {

	public BridgedTransferValidator() {
	}

	public void validate() {
		validateDestinationSet();
		validateTimeout();
		validateMaxTime();
		validateAAISet();
	}

	/**
	 * Optional like the destination's constant path: an unset or simple variable raises nothing,
	 * and only a complex variable with an empty or unknown field is flagged.
	 */
	private void validateAAISet() {
		IVariableInfo var = getVariable(getFlowObject().getProperty("xfer.aai.var"));
		if (var != null && var.isComplex()) {
			String fieldName = getFlowObject().getProperty("xfer.aai.var.field");
			if (fieldName.length() == 0) {					
				String prob = "The selected variable is complex, so a field must be selected to provide the AAI data.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			} else if (!fieldExists(var, fieldName)) {
				String prob = "The field selected as the AAI data does not exist in the selected variable";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());				
			}		
		}
	}

	/**
	 * An empty MaxTime means no limit is configured, so it is skipped rather than reported.
	 */
	private void validateMaxTime() {
		String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		String maxTime = getFlowObject().getProperty("MaxTime");
		
		if (maxTime.length() == 0) {
			return;
		}
		
		// "ms" must be tested before "s", because "500ms" also ends in "s"; testing "s" first
		// would leave "500m" and fail to parse.
		if (maxTime.endsWith("ms")) {
			maxTime = maxTime.substring(0, maxTime.length() - 2);
		} else if (maxTime.endsWith("s")) {
			maxTime = maxTime.substring(0, maxTime.length() - 1);
		} 
		
		try {
			// Traces: "500ms" becomes 500 and passes; "0s" becomes 0 and hits the positive check;
			// "1.5s" becomes "1.5" and throws, as does a value too large for an int such as
			// "99999999999".
			int val = Integer.parseInt(maxTime);
			if (val <= 0) {
				String prob = "The transfer max time value must be a positive number greater than zero.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
			}
		} catch (NumberFormatException nfe) {
			String prob = "The transfer max time value must be an integer.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
		}
		
	}

	private void validateTimeout() {
		// check var first
		IVariableInfo var = getVariable(getFlowObject().getProperty("TimeoutConnect.var"));
		
		// A resolved variable takes precedence and the literal TimeoutConnect is then ignored; a
		// simple variable passes with no further check.
		if (var != null) {
			if (var.isComplex()) {
				String fieldName = getFlowObject().getProperty("TimeoutConnect.field");	
				if (fieldName.length() == 0) {					
					String prob = "The selected variable is complex, so a field must be selected for the timeout value.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				} else if (!fieldExists(var, fieldName)) {
					String prob = "The field selected as the timeout does not exist in the selected variable";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());				
				}
			}
		} else {
			String timeout = getFlowObject().getProperty("TimeoutConnect");
			
			if (timeout.length() == 0) {
				String prob = "The transfer timeout value has not been set";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				// Returning stops the empty string from reaching parseInt and producing a second,
				// misleading "must be an integer" marker.
				return;
			}
			
			// Same suffix stripping and parsing as max time, so "30s" gives 30 and passes while
			// "-5" gives a non-positive marker.
			if (timeout.endsWith("ms")) {
				timeout = timeout.substring(0, timeout.length() - 2);
			} else if (timeout.endsWith("s")) {
				timeout = timeout.substring(0, timeout.length() - 1);
			} 
			
			try {
				int val = Integer.parseInt(timeout);
				if (val <= 0) {
					String prob = "The transfer timeout value must be a positive number greater than zero.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				}
			} catch (NumberFormatException nfe) {
				String prob = "The transfer timeout value must be an integer.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			}
		}
	}

	private void validateDestinationSet() {
		String varName = getFlowObject().getProperty("DestinationNumberVarID");
		String fieldName = getFlowObject().getProperty("DestinationNumberVarFieldID");
		String constant = getFlowObject().getProperty("DestinationNumberConst");
		
		// Constant first, as in the blind transfer: any non-empty constant makes the variable and
		// field properties irrelevant.
		if (constant.length() == 0) {
			IVariableInfo var = getVariable(varName);
			
			if (var == null) {					
				String prob = "A variable containing the destination number must be selected or provide a hard coded destination number";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			} else if (var.isComplex()) {
				if (fieldName.length() == 0) {					
					String prob = "The selected variable is complex, so a field must be selected to provide the destination number.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				} else if (!fieldExists(var, fieldName)) {
					String prob = "The field selected as the destination number not exist in the selected variable";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());				
				}
			}
		}
	}

	/**
	 * With root Name "Main" and item Name "Bridge1" this yields "Main->transfer: Bridge1".
	 */
	private String getLocationString() {
		return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->transfer: " + this.getFlowObject().getProperty("Name");
	}
}
