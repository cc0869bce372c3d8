/*
 * Checks a consultation-transfer item's destination, connect timeout and AAI settings, adding a
 * validity marker on the item for each problem found. The three checks in validate are
 * independent, so one item can collect several markers. Each setting may come from a variable.
 * When that variable is complex, a field must be chosen and fieldExists must confirm it. Every
 * marker uses the location "<root flow node name>->transfer: <item name>".
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Represents a ConsultationTransferValidator validator. <br/><br/>
 *
 * This is an internal SCE API, it should never be called by clients directly. <br/>
 *
 */
public class ConsultationTransferValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		this.validateDestinationSet();
		this.validateTimeout();
		this.validateAAISet();
	}

	/**
	 * AAI data is optional: when xfer.aai.var names no known variable, or names a simple one,
	 * nothing is reported.
	 */
	private void validateAAISet() {
		IVariableInfo var = getVariable(this.getFlowObject().getProperty("xfer.aai.var"));
		if(var!=null){
			if(var.isComplex()) {
				String fieldName = this.getFlowObject().getProperty("xfer.aai.var.field");
				if(fieldName.length() == 0) {
					String prob = "The selected variable is complex, so a field must be selected to provide the AAI data.";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				} else if (!fieldExists(var, fieldName)){
	                String prob = "The field selected as the AAI data does not exist in the selected variable";
	                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
	            }
			}
		}
	}

	private void validateTimeout() {
		String fieldName = "";
		String prob = "";

		// A variable found under TimeoutConnect.var takes precedence, and the literal
		// TimeoutConnect value is then not examined at all.
		IVariableInfo var = getVariable(this.getFlowObject().getProperty("TimeoutConnect.var"));
		if(var != null) {
			if(var.isComplex()) {
				fieldName = this.getFlowObject().getProperty("TimeoutConnect.field");
				if(fieldName.length() == 0) {
					prob = "The selected variable is complex, so a field must be selected for "
							+ "the timeout value.";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				} else if (!fieldExists(var, fieldName)){
					prob = "The field selected as the timeout does not exist in the selected variable";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
                }
			}
		} else {
			String timeout = this.getFlowObject().getProperty("TimeoutConnect");
			if(timeout.length() == 0) {
				prob = "The transfer timeout value has not been set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			}
			else {
				// "ms" must be tested before "s" because "ms" also ends in "s". So "500ms" becomes
				// "500", "5s" becomes "5", and a bare "5" is left as is. Only the suffix is
				// removed; no unit conversion takes place.
				if(timeout.endsWith("ms"))
					timeout = timeout.substring(0, timeout.length() - 2);
				else if(timeout.endsWith("s"))
					timeout = timeout.substring(0, timeout.length() - 1);

				try {
					// The value must parse as a plain int above zero. "0ms" gives "0" and the
					// positive-number marker, while "1.5s" gives "1.5", which fails to parse and
					// yields the integer marker.
					int valMs = Integer.parseInt(timeout);
					if(valMs <= 0) {
						prob = "The transfer timeout value must be a positive number greater than zero.";
						this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
					}
				} catch(NumberFormatException e) {
					prob = "The transfer timeout value must be an integer.";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				}
			}
		}
	}

	private void validateDestinationSet() {		
		String fieldName = "";
		String varName = "";
		String prob = "";

		varName = this.getFlowObject().getProperty("DestinationNumberVarID");
		fieldName = this.getFlowObject().getProperty("DestinationNumberVarFieldID");
		String constant = this.getFlowObject().getProperty("DestinationNumberConst");

		// A non-empty DestinationNumberConst is enough on its own, so the variable and field
		// properties are then ignored.
		if(constant.length() == 0) {
			IVariableInfo var = getVariable(varName);
			// With no constant, the destination variable must resolve; otherwise one marker asks
			// for a variable or a hard-coded number.
			if(var == null) {
				prob = "A variable containing the destination number must be selected or " 
					+ "provide a hard coded destination number";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			} else {
				if(var.isComplex()) {
					if(fieldName.length() == 0) {
						prob = "The selected variable is complex, so a field must be selected to provide the destination number.";
						this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
					} else if (!fieldExists(var, fieldName)){
						prob = "The field selected as the destination number not exist in the selected variable";
						this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
	                }
				}
			}
		}

	}
	
	private String getLocationString() {
		return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->transfer: " + this.getFlowObject().getProperty("Name");
	}
}
