package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;

class WebChoiceValidator extends WebInputFieldValidator {

	@Override
	public void validate() {
		// When a choice variable supplies the choices, the label text is not required.
		String choiceVar = getFlowObject().getProperty("choices_variable"); //$NON-NLS-1$
		if(choiceVar.length() == 0) {
	        String tsetLabelText = getFlowObject().getProperty("choices_textsettext"); //$NON-NLS-1$
			// The empty textset argument is ignored because the override derives it from the text.
			validateTextset("", tsetLabelText, "Label"); //$NON-NLS-1$
		}
	}

	@Override
	public void validateTextset(String textset, String textsetText, String problemIdentity) {
	       // Gets the Location
        String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$

        //textset text must not be null or empty
        if (textsetText == null || textsetText.isEmpty()) {
            String problemMsg = "Either Choice Variable has not been selected or " + //$NON-NLS-1$
            	"Text ID in Textset for " + problemIdentity + " has not been selected: " + //$NON-NLS-1$
            	getFlowResource().getProject().getName();
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject()); //$NON-NLS-1$
            return;
        }

        //Check if the textset resource is present in the project
        textset = textsetText.split(":")[0]; //$NON-NLS-1$
        if(!textset.isEmpty() && !resourceExist(textset, "com.jaltatia.sce.textsets")){ //$NON-NLS-1$
            String problemMsg = "Textset: \"" + textset + "\" does not exist in project: " //$NON-NLS-1$ //$NON-NLS-2$
        		+ getFlowResource().getProject().getName();
	        this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject()); //$NON-NLS-1$
        }
	}
}
