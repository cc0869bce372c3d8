/*
 * Describes a menu choice that accepts only grammar children and points to one variable through
 * its DTMF variable property. Its slot, grammar and variable-name queries hold no data of their
 * own. Each asks the parent item and returns the parent's answer only when that parent is a Menu,
 * so a choice outside a menu gets null from all four.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.ISlotFieldProvider;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * Class to handle choice element of menu flowitem
 */
public class Choice extends LinkableFlowItem implements ISlotFieldProvider {

    private static final Class<?>[] ACCEPT_CHILD = new Class[]{Grammar.class};

    /*****************************************************************************
     * Property Identifier Strings
     ****************************************************************************/
    /** If Activate DTMF */
    public static final String PROP_ACTIVATEDTMF = "ActivateDTMF";
    /** Accept DTMF for choice */
    public static final String PROP_DTMF_VAR = "dtmf.var";
    /** Field of variable used */
    public static final String PROP_DTMF_FIELD = "dtmf.field";
    /** Accept choices */
    public static final String PROP_ACCEPTCHOICE = "AcceptChoice";
    /** Choice icon file */
    public static final String PROP_ICON = "choiceicon";
    /** Choice description */
    public static final String PROP_DESCRIPTION = "choicedescription";

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<?>[] getSupportedChildTypes() {
        return ACCEPT_CHILD;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceReference getResourceReference() {
        // Only dtmf.var is reported here; dtmf.field is not turned into a reference by this
        // override.
        return getVariableReference(PROP_DTMF_VAR);
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
        // This uses the same property as getResourceReference, so the reference reported and the
        // one updated after a paste stay in step.
        updatePostPasteVariableReference(pasteOperation, PROP_DTMF_VAR);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getGrammarReferences() {
        // A choice with no parent, or with a parent of another type, fails this instanceof test
        // and gets null, so callers must allow for null.
        if (getParent() instanceof Menu) {
            return ((Menu) getParent()).getGrammarReferences();
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getNonSlotNames() {
        if (getParent() instanceof Menu) {
            return ((Menu) getParent()).getNonSlotNames();
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getSlotNames() {
        if (getParent() instanceof Menu) {
            return ((Menu) getParent()).getSlotNames();
        } else {
            return null;
        }
    }

    @Override
    public String getVariableName() {
        if (getParent() instanceof Menu) {
            return ((Menu) getParent()).getVariableName();
        } else {
            return null;
        }
    }
}// Class_END
