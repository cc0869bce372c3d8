/*
 * Base validator for web input items: its own validate adds nothing, and subclasses override it
 * and call validateTextset. That check puts a validity marker on the item, under the parent node's
 * name, when the text ID is empty or names a textset missing from the project.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

class WebInputFieldValidator extends AbstractFlowObjectValidator {

	/**
	 * No checks here, so a plain instance never adds markers.
	 */
	@Override
	public void validate() {
	}

	/**
	 * The textset argument is replaced by the part of textsetText before the first ':', so
	 * callers' first argument does not affect the outcome.
	 */
	public void validateTextset(String textset, String textsetText, String problemIdentity) {
        String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
        //textset text must not be null or empty
        if (textsetText == null || textsetText.isEmpty()) {
            String problemMsg = "Text ID in Textset for " + problemIdentity + //$NON-NLS-1$
            	" has not been selected: " + //$NON-NLS-1$
            	getFlowResource().getProject().getName();

            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject()); //$NON-NLS-1$
            // Returning here skips the resource lookup, since no textset name can be derived from
            // an empty text ID.
            return;
        }

        //Check if the textset resource is present in the project
        textset = textsetText.split(":")[0]; //$NON-NLS-1$
        // For "menus:title" only "menus" is looked up; a value starting with ':' yields an empty
        // name and skips the lookup.
        if(!textset.isEmpty() && !resourceExist(textset, "com.jaltatia.sce.textsets")){ //$NON-NLS-1$
            String problemMsg = "Textset: \"" + textset + "\" does not exist in project: " //$NON-NLS-1$ //$NON-NLS-2$
        		+ getFlowResource().getProject().getName();

            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject()); //$NON-NLS-1$
        }
	}
}
