package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IEventHandler;

/**
 * Class representation of Catch element.
 */
public class Catch extends EventTypeReference implements IEventHandler {

    /** Supported child element types */
    private static final Class<?>[] SUPPORTED_CHILD = new Class[] { Prompt.class, GoTo.class, Throw.class,
            ReturnEvent.class, Exit.class, TransferOnError.class };

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<?>[] getSupportedChildTypes() {
        return SUPPORTED_CHILD;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean acceptChild(Class childClass) {
        // The base check decides whether the type is allowed at all; the counting below only
        // limits how many of each are accepted.
        boolean recognizedChildType = super.acceptChild(childClass);
        if(recognizedChildType) {
            // Counts follow the order of SUPPORTED_CHILD, so index 0 is Prompt and every later
            // index is a non-prompt type.
            int[] childCounts = childCountByType(SUPPORTED_CHILD, false);
            if(childClass.equals(Prompt.class)) {
                return true;
            } else {
                //We accept one and only element of other types
                int total=0;
                // Starts at 1 to skip Prompt, so any number of prompts never blocks the single
                // non-prompt child.
                int ix=1;
                while(ix<SUPPORTED_CHILD.length) {
                    total=total+childCounts[ix++];
                }
                // Only one non-prompt child in total is allowed, for example a GoTo is refused
                // once a Throw is present.
                if(total==0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Method should always return "Prompt" class. Since there is strong
     * restriction on the root element ordering. First child of catch element
     * always must be prompt element.
     */
    @Override
    public Class<?> getChildForcedFirst() {
        return Prompt.class;
    }
}// CLASS_END
