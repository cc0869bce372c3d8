/*
 * Restricts which flow items a form may hold beneath it. acceptChild refuses a second input item
 * of the record, transfer or field kinds. It then applies the base check against the fixed child
 * list, and then refuses repeats of several single-use types. All counts cover direct children
 * only, matched by exact class. Naming Submit as forced-last makes the base addChild insert new
 * items ahead of a trailing Submit.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IEventHandler;

public class Form extends RootFlowItem {
    
    /** Listing of all child types supported by a form. All child types are constant. */
    private static final Class[] FORM_CHILD_TYPES = {
        Link.class,
    	PlatformObject.class,
    	Record.class,
        Prompt.class,
        Submit.class,
        BridgedTransfer.class,
        BlindTransfer.class,
        ConsultationTransfer.class,
        Field.class,
        Throw.class,
        Property.class,
        ExternalProperty.class,
        IEventHandler.class,
        Trace.class,
        Report.class,
        ReportAlarm.class,
        LabelItem.class,
        ItemSeparator.class,
        FlushPromptQueue.class,
        TextInputField.class,
        ChoiceInputField.class,
        LocationInputField.class,
        TakePicture.class,
        TextAreaInputField.class
    };
    
    /** Listing of input form field types that are mutually exclusive to any other input form field types.  */
    private static final Class[] INPUT_CHILD_TYPES = {
        Record.class,
        BridgedTransfer.class,
        BlindTransfer.class,
        ConsultationTransfer.class,
        Field.class
    };

    /**
     * Matches by exact class, so a subclass of an input type is not treated as one here.
     */
    private static boolean isInputChildType(final Class aClass) {
        for (int i =0; i < INPUT_CHILD_TYPES.length; ++i) {
            if (INPUT_CHILD_TYPES[i].equals(aClass)) {
                return true;
            }
        }

        return false;
    }
    
    /** {@inheritDoc} */
    protected Class[] getSupportedChildTypes() {
        return FORM_CHILD_TYPES;
    }

    /** {@inheritDoc} */
    public boolean acceptChild(final Class childClass) {
        // Example: with a Field already present, asking for Record gives counts {0,0,0,0,1}, and
        // the nonzero entry refuses it, so any one input child blocks all five kinds.
        if (isInputChildType(childClass)) {
            final int[] counts = childCountByType(INPUT_CHILD_TYPES, false);

            for (int i=0; i < counts.length; ++i) {
                if (counts[i] != 0) {
                    return false;
                }
            }
        }

        // Runs after the input rule, so an input type that passes it still needs a matching
        // supported type.
        if (super.acceptChild(childClass)) {
            if (childClass.equals(Submit.class)
                || childClass.equals(Property.class)
                || childClass.equals(FlushPromptQueue.class)
                || childClass.equals(Throw.class)
                || childClass.equals(OnDisconnect.class)
                || childClass.equals(Record.class)
                || childClass.equals(BridgedTransfer.class)
                || childClass.equals(BlindTransfer.class)
                || childClass.equals(ConsultationTransfer.class)
                || childClass.equals(NoInput.class)
                || childClass.equals(NoMatch.class)) {
                // A one-element array counts only this exact class, so a second Submit or Throw is
                // refused while the first is accepted.
                final int[] counts = childCountByType(new Class[] { childClass }, false);
                if (counts[0] != 0) {
                	return false;
                }
            }

            return true;
        }

        return false;
    }
    
    /** {@inheritDoc} */
    public Class getChildForcedLast() {
    	return Submit.class;
    }

}
