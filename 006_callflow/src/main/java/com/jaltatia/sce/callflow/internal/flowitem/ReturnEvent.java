package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * This class represents the Return Event flow element.
 */
public class ReturnEvent extends FlowItem
{
    /** The property ID for the iteration activate property */
    public static final String PROP_ACTIVATEONITERATE = "ActivateIteration";   //$NON-NLS-1$

    /** ID constant for the threshold variable name property. */
    public final static String PROP_THRESHOLD_VAR_NAME = "threshold.var"; //$NON-NLS-1$

    /** ID constant for the threshold variable field name property. */
    public final static String PROP_THRESHOLD_VAR_FIELD_NAME = "threshold.field"; //$NON-NLS-1$

    @Override
    public boolean acceptChild(Class childClass)
    {
        // Accepts only a single Throw child; every other type, and a second child of any kind, is
        // refused.
        if (childClass.equals(Throw.class))
        {
            if (getNumChildren() == 0)
            {
                return true;
            }

            return false;
        }

        return false;
    }

    @Override
    public ResourceReference getResourceReference()
    {
        // The threshold variable is the only property tracked as a reference.
        return getVariableReference(PROP_THRESHOLD_VAR_NAME);
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
        updatePostPasteVariableReference(pasteOperation, PROP_THRESHOLD_VAR_NAME);
    }
}
