/*
 * Validates a Link item in three independent steps. A link with no name gets a warn marker. A link
 * without exactly one action child gets error markers. A link that no grammar child, DTMF constant
 * or DTMF variable can activate is also reported. Each step scans the getChildren list on its own.
 * Name and action markers use the flow node's name as their location, while activation markers use
 * getLocationString, which adds the link's name.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.GoTo;
import com.jaltatia.sce.callflow.internal.flowitem.Grammar;
import com.jaltatia.sce.callflow.internal.flowitem.Throw;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.Iterator;

/**
 * Validation for Link item.
 *
 */
class LinkValidator extends AbstractFlowObjectValidator {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		validateNameSet();
		validateActionSet();
		validateHasGrammarOrDTMF();
	}

	/**
	 * Validates that Name of Link has been set.
	 */
	private void validateNameSet() {
		if (getFlowObject().getProperty("Name").length() == 0) {
			String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "Link has not been named";
			createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, problemMsg, getFlowObject());
		}
	}

	/**
	 * Validates that one and only one GoTo or Throw item has been specified
	 */
	private void validateActionSet() {
		String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		boolean hasGoto = false;
		boolean hasThrow = false;

		IFlowItem link = (IFlowItem) getFlowObject();
		Iterator it = link.getChildren().iterator();
		
		while (it.hasNext()){
			IFlowItem child = (IFlowItem) it.next();
			
			// Every GoTo after the first gets its own marker on that child, so three GoTo children
			// give two markers; Throw children are counted the same way below.
			if (child instanceof GoTo)
			{
				if (hasGoto)
				{
					String msg = "A Link can only support one Next item.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, msg, child);					
				}						
				hasGoto = true;
			}
			
			if (child instanceof Throw)
			{
				if (hasThrow)
				{
					String msg = "A Link can only support one Throw item.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, msg, child);					
				}						
				hasThrow = true;
			}
		}
		
		// Having both kinds is reported once on the link itself, in addition to any duplicate
		// markers already added.
		if (hasThrow && hasGoto)
		{
			String msg = "A Link can only support one Throw item or one Next item.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, msg, link);
		}
		else if (!hasThrow && !hasGoto)
		{
			// With neither a GoTo nor a Throw child the link has no action, which is reported on
			// the link.
			String msg = "A Link must have one Throw item or one Next item to define the action taken when the link is activated.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, msg, link);
			
		}
				
	}

	/**
	 * Validates that the link has a grammar or DTMF key specified
	 */
	private void validateHasGrammarOrDTMF() {
		int grammarCount = 0;
		IFlowItem link = (IFlowItem) getFlowObject();
		String dtmf = link.getProperty("ActivateDTMF");
		Iterator it = link.getChildren().iterator();		
		while (it.hasNext()){
			IFlowItem child = (IFlowItem) it.next();
			if (child instanceof Grammar)
				++grammarCount;
		}
		// The DTMF variable is consulted only when there is neither a DTMF constant nor any
		// grammar child; if it resolves and is simple, the link passes.
		if(dtmf.length() == 0 && grammarCount == 0){
			IVariableInfo var = getVariable(link.getProperty("dtmf.var"));
			if (var == null){
				String problem = "A link must specify a grammar or a DTMF key that will activate the link";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), problem, getFlowObject());
			}
			else if(var.isComplex() && link.getProperty("dtmf.field").length()== 0)
			{
				String problem = "A field must be selected if the variable is complex.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), problem, getFlowObject());
			}
				
		}
		
		// A DTMF constant is checked even when grammar children exist; a nonzero character from
		// isValidDTMF is reported as the invalid character.
		if(dtmf.length() != 0)
		{
			char c = CallflowPlugin.isValidDTMF(dtmf);
			
			if (c != 0) {
				String problem = new StringBuilder("The DTMF string contains invalid the DTMF character: '").append(c).append("'").toString();
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), problem, getFlowObject());
			}
		}

	}
	
	/**
	 * Returns the location string to display for link at the flow node level
	 * @return the location string
	 */
	private String getLocationString() 	{
		// For example node Menu and link Sales give "Menu->link: Sales"; an empty link name leaves
		// the text ending in "->link: ".
		return new StringBuilder(String.valueOf(((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"))).append("->link: ").append(getFlowObject().getProperty("Name")).toString();
	}
}
