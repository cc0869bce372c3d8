package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;

/**
 * A validator for {@link TextInputFieldItem}.  This will complain if:
 * <ul>
 * <li> the Label textset text has not been set.</li>
 * <li> the additional html properties are not in the form name=value separated by ','.</li>
 * </ul>
 */
class TextInputFieldValidator extends WebInputFieldValidator {

	@Override
	public void validate() {
        IFlowObject flowObject = getFlowObject();
		String tsetLabel = flowObject.getProperty("textset"); //$NON-NLS-1$
        String tsetLabelText = flowObject.getProperty("textsettext"); //$NON-NLS-1$
		validateTextset(tsetLabel, tsetLabelText, "Label"); //$NON-NLS-1$

        String propertyStr = flowObject.getProperty("addition"); //$NON-NLS-1$
		// An empty property means no extra attributes, which is allowed.
		if(propertyStr.length()>0) {
            // A trailing comma leaves no empty last entry, so "min=1," passes, while
            // "min=1,,max=5" yields an empty entry and fails.
            String[] props=propertyStr.split(","); //$NON-NLS-1$
            String location = ((IFlowItem)flowObject).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
            String problemMsg = "Additional html properties must be entered in the format of"+ //$NON-NLS-1$
                " <name>=<value> separated by ','."+ //$NON-NLS-1$
                " For example, min=1,max=5 for setting the range of the number type."; //$NON-NLS-1$
            for(String prop:props) {
                // Split drops trailing empty strings, so "min=" gives one part and is caught by
                // the length test; "a=b=c" gives three parts and fails.
                String[] nameValue=prop.split("="); //$NON-NLS-1$
                if(nameValue.length != 2) {
                    // Only the first bad entry is reported; the method returns so each item gets
                    // at most one format marker.
                    createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject()); //$NON-NLS-1$
                    return;
                }
                if(nameValue[0].length() == 0) {
                    createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject()); //$NON-NLS-1$
                    return;
                }
                if(nameValue[1].length() == 0) {
                    createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject()); //$NON-NLS-1$
                    return;
                }
            }
		}
	}
}
