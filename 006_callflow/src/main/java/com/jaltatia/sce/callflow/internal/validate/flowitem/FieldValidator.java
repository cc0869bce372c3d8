/*
 * Checks a field flow item: it must hold at least one Grammar child, and its N-Best setting must
 * be either a usable variable or a positive integer constant. validate runs the grammar check and
 * then the N-Best check, and both may add markers. Markers are located by getLocationString, which
 * joins the owning flow node's name with the field's own name.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Grammar;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.Iterator;

/**
 * Validation for Field item.
 *
 */
class FieldValidator extends AbstractFlowObjectValidator {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		
		validateHasGrammar();
		validateNBest();		
	}

	/**
	 * Validates the NBest properties
	 */
	private void validateNBest() {
		IVariableInfo source = getVariable(getFlowObject().getProperty("NBestVariableId"));
		// sourceField is read before source is checked for null; its value matters only in the
		// complex-variable branch below.
		String sourceField = getField(source, getFlowObject().getProperty("NBestVariableFieldId"));
		String nBestConst = getFlowObject().getProperty("numNBest"); 
		
		// A resolved variable overrides the numNBest constant, so the constant is checked only
		// when no variable resolves.
		if (source != null) {
			if (source.isComplex()) {
				if (sourceField == null) {
					String prob = "You must select a field from the N-Best variable.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				}
			}
		} else {
			// An empty constant defaults to 1, which passes; for example "0" or "-2" gives the
			// range marker, and "two" or "1.5" gives the integer marker.
			if (nBestConst.length() == 0)
				nBestConst = "1";
			
			try
			{
				int n = Integer.parseInt(nBestConst);
				if (n <= 0)
				{
					String problem = "The number of N-Best results must be 1 or greater.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), problem, getFlowObject());
				}
					
			}
			catch (NumberFormatException e)
			{
				String problem = "The number of N-Best results must be an integer.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), problem, getFlowObject());
			}
		}		
		
	}
	/**
	 * Validates that grammar exists in field
	 */
	private void validateHasGrammar() {
		// Counts the items from getChildren that are Grammar instances; only whether the count is
		// zero matters here.
		int grammarCount = 0;
		IFlowItem field = (IFlowItem) getFlowObject();
		field.getChildren();
		Iterator it = field.getChildren().iterator();
		
		while (it.hasNext()){
			IFlowItem child = (IFlowItem) it.next();
			if (child instanceof Grammar)
				++grammarCount;
		}
		if (grammarCount == 0) {
			String problem = "A field must specify a grammar";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), problem, getFlowObject());
		}
	}
	
	/**
	 * Returns a string containing the location to display for field
	 * @return the location string
	 */
	private String getLocationString() {
		// String.valueOf turns a null node name into "null" rather than failing; for example node
		// Main and field Age give "Main->field: Age".
		return new StringBuilder(String.valueOf(((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"))).append("->field: ").append(getFlowObject().getProperty("Name")).toString();
	}

}
