/*
 * Describes a flow item whose only reported reference is the variable named in varname. The same
 * property is the one updated after a paste.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

public class CaptureExpression extends FlowItem {

	public static final String PROP_EXPRESION = "expr";
	public static final String PROP_VARNAME = "varname";
	public static final String PROP_VARFIELD = "varfield";
	
	@Override
    public ResourceReference getResourceReference() {
		return getVariableReference(CaptureExpression.PROP_VARNAME);
	}

	@Override
	public void updatePostPasteReferences(PasteOperation pasteOpns) {
		updatePostPasteVariableReference(pasteOpns, PROP_VARNAME);
	}

}
