/*
 * Checks a blind-transfer flow item's destination number and AAI settings, and attaches a
 * validation marker to the flow object for each problem found. validate runs the destination check
 * and then the AAI check, and the two never stop each other, so one item can get markers from
 * both. Every marker is labelled by getLocationString, which joins the root node's Name and the
 * item's own Name.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

public class BlindTransferValidator extends AbstractFlowObjectValidator {

	public BlindTransferValidator() {
	}

	/**
	 * Order only decides the order of markers; neither check returns early or shares state with
	 * the other.
	 */
	public void validate() {
		validateDestinationSet();
		validateAAISet();
	}

	private void validateAAISet() {
		// AAI is optional: no marker is raised when the variable is unset or unresolved, and a
		// simple variable needs no field, so only a complex variable with a missing or unknown
		// field is flagged.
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

	private void validateDestinationSet() {
		String fieldName = getFlowObject().getProperty("DestinationNumberVarFieldID");
		String constant = getFlowObject().getProperty("DestinationNumberConst");
		
		// A non-empty constant wins outright: the variable and field properties are then ignored,
		// even if they name a variable that no longer exists.
		if (constant.length() == 0) {
			IVariableInfo var = getVariable(getFlowObject().getProperty("DestinationNumberVarID"));
			
			// A null result covers both "nothing selected" and "selected id no longer resolves",
			// and both get this single message.
			if (var == null) {					
				String prob = "A variable containing the destination number must be selected or provide a hard coded destination number";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			} else if (var.isComplex()) {
				if (fieldName.length() == 0) {					
					String prob = "The selected variable is complex, so a field must be selected to provide the destination number.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				} else if (!fieldExists(var, fieldName)) {
					String prob = "The field selected as the destination number does not exist in the selected variable";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());				
				}
			}
		}
	}

	/**
	 * With root Name "Main" and item Name "XferSales" this yields "Main->transfer: XferSales".
	 */
	private String getLocationString() {
		return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->transfer: " + this.getFlowObject().getProperty("Name");
	}
}
