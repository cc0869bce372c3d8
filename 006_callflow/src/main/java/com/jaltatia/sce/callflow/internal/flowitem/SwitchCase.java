package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * This class represents the Switch Case flow element.
 */
public class SwitchCase extends FlowItem
{
    /** The property ID for the variable. */
    public static final String PROP_CASE_VAR = "case.var"; //$NON-NLS-1$

    /** The property ID for the variable field. */
    public static final String PROP_CASE_VAR_FIELD = "case.field"; //$NON-NLS-1$

    /** The property ID for the value. */
    public static final String PROP_CASE_VALUE = "case.val"; //$NON-NLS-1$

    @Override
    protected Class[] getSupportedChildTypes()
    {
        // Case bodies accept the same child types as a Data item.
        return Data.CHILD_TYPES;
    }

    public ResourceReference getResourceReference()
    {
        // Only the case variable is a reference; the field and value properties are not rewritten.
        return getVariableReference(PROP_CASE_VAR);
    }

    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
        updatePostPasteVariableReference(pasteOperation, PROP_CASE_VAR);
    }
}
