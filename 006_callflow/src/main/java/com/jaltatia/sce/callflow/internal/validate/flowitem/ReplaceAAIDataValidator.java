/*
 * Checks a ReplaceAAIData item's variable settings and flags the first missing one with an error
 * marker at the parent flow node. It resolves four variable/field pairs (source AAI, result,
 * collected digits, ASAI) and then tests them in a fixed order. Each failed test returns at once,
 * so a run creates at most one marker.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Validator for ReplaceAAIData flow item.
 * 
 */
public class ReplaceAAIDataValidator extends AbstractFlowObjectValidator {
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator
	 */
	public void validate() {
		// All four lookups run before any test. Each pair resolves a variable from its id
		// property, then a field of that variable from the matching field id property.
		IVariableInfo collDigitsVar = getVariable(getFlowObject().getProperty("collDigitsVarId"));
		String collDigitsField = getField(collDigitsVar, getFlowObject().getProperty("collDigitsFieldId"));
		IVariableInfo asaiVar = getVariable(getFlowObject().getProperty("asaiVarId"));
		String asaiField = getField(asaiVar, getFlowObject().getProperty("asaiFieldId"));
		IVariableInfo resultVar = getVariable(getFlowObject().getProperty("aairesultVarId"));
		String resultField = getField(resultVar, getFlowObject().getProperty("aairesultFieldId"));
		IVariableInfo origAAIVar = getVariable(getFlowObject().getProperty("orgiaaivarid"));
		String origAAIField = getField(origAAIVar, getFlowObject().getProperty("origaaifieldid"));
		
		// Test order matters: the source AAI variable is checked first, then result, then the two
		// inputs. For example, if both the source and the result variables are unset, only the
		// source message appears until it is set.
		if (origAAIVar == null) {
			final String prob = "The source AAI variable has not been set";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			return;
		}
		// A field is required only for a complex variable. A simple variable with a null field
		// passes.
		if (origAAIVar.isComplex() && origAAIField == null) {
			final String prob = "The source AAI variable field has not been set";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			return;
		}
		if (resultVar == null) {
			final String prob = "The result variable has not been set";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			return;
		}
		if (resultVar.isComplex() && resultField == null) {
			final String prob = "The result field has not been set";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			return;
		}
		// At least one input is required; setting both passes here. Each input that is set is then
		// tested for its field.
		if (collDigitsVar == null && asaiVar == null) {
			final String prob = "Either Collect Digits or ASAI variable must be set for the Replace operation.";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			return;
		}
		// The null check comes first because either input may be unset.
		if (collDigitsVar != null && collDigitsVar.isComplex() && collDigitsField == null) {
			final String prob = "The Collected Digits field has not been set";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			return;
		}
		if (asaiVar != null && asaiVar.isComplex() && asaiField == null) {
			final String prob = "The ASAI field has not been set";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			return;
		}
		
	}
	
	/**
	 * The location is only the root flow node's "Name", with no path to the item itself.
	 */
	private String getLocationString() {
        return ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
	}
}
