package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.SCE;

/*******************************************************************************
 * Representation of "CatchBlock" element
 * 
 ******************************************************************************/

public class CatchBlock extends FlowItem {

    /***
     * Text String value of "exceptions" property
     */
    public static final String PROP_EXCEPTIONS = "exceptions";

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<?>[] getSupportedChildTypes() {
        // Uses the child types declared by Data rather than a list of its own.
        return Data.CHILD_TYPES;
    }

    /***
     * 
     * @return the exception names listed in the "exceptions" property
     */
    public String[] getExceptions() {
        String exceptions = getProperty(PROP_EXCEPTIONS);
        // Splitting an empty string would give a one-element array holding "", so this case
        // returns an empty array.
        if (exceptions.length() == 0) {
            // Avoiding empty ',' to be passed in array
            return SCE.EMPTY_STRING_ARRAY;
        } else {
            // The separator is comma plus space, so "A, B" gives two names while "A,B" stays a
            // single entry.
            return exceptions.split(", ");
        }
    }
}
