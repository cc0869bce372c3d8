/*
 * Checks one choice item in a call flow and records each problem as a marker on it. validate runs
 * three independent checks in turn, so one choice can collect several markers. An empty name only
 * warns, while a missing next node or a missing or bad DTMF and grammar setup gives validity
 * markers. The DTMF and grammar rules are skipped for projects that carry the web nature.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.flowitem.Grammar;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

/**
 * Represents a ChoiceValidator validator. <br/><br/>
 *
 * This is an internal SCE API, it should never be called by clients directly. <br/>
 *
 */
class ChoiceValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		validateNameSet();
		validateNextFormSet();
		validateHasGrammarOrDTMF();
	}

	/**
	 * The marker location here is only the root flow node's name, not the longer string built by
	 * getLocationString.
	 */
	private void validateNameSet() {
		if(this.getFlowObject().getProperty("Name").length() == 0) {
			String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "Choice has not been named";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, problemMsg, this.getFlowObject());
		}
	}

	private void validateNextFormSet() {
		if(((IFlowObjectReference)this.getFlowObject()).getReferenceObject() == null) {
			String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "The next node in the flow for the choice to follow has not been selected";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, this.getFlowObject());
		}
	}

	/**
	 * Grammar children are counted first; a choice with at least one Grammar child and no DTMF
	 * string gets no marker from the rules below.
	 */
	private void validateHasGrammarOrDTMF() {
		int grammarCount = 0;
		IFlowItem choice = (IFlowItem)this.getFlowObject();
		String dtmf = choice.getProperty("ActivateDTMF");
		choice.getChildren();
		Iterator it = choice.getChildren().iterator();
		while(it.hasNext()) {
			IFlowItem child = (IFlowItem)it.next();
			if(child instanceof Grammar)
				grammarCount++;
		}

		// hasNature can throw CoreException, and then every remaining check is skipped.
		try {
			if(! getFlowResource().getProject().hasNature("com.jaltatia.sce.core.webnature")) {

				// With neither DTMF keys nor grammars, a variable named by dtmf.var may still
				// supply the keys. The error appears only when that variable is not found, and
				// only a complex variable also needs dtmf.field.
				if(dtmf.length() == 0 && grammarCount == 0) {
					IVariableInfo var = getVariable(choice.getProperty("dtmf.var"));
					if(var == null) {
						String problem = "A choice must specify a grammar or a DTMF key that will activate the choice";
						this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), problem, this.getFlowObject());
					} else if(var.isComplex() && choice.getProperty("dtmf.field").length() == 0) {
						String problem = "A field must be selected if the variable is complex.";
						this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), problem, this.getFlowObject());
					}
				}
				if(dtmf.length() != 0) {
					// The code treats a zero result as no invalid character and reports any other
					// value as the offending one.
					char c = CallflowPlugin.isValidDTMF(dtmf);
					if(c != 0) {
						String problem = "The DTMF string contains invalid the DTMF character: '"+c+"'";
						this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), problem, this.getFlowObject());
					}
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds "<root flow node name>->choice: <choice name>", the location used by the DTMF and
	 * grammar markers.
	 */
	private String getLocationString() {
		return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->choice: " + this.getFlowObject().getProperty("Name");
	}
}
