package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IEventHandler;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.INameBound;
import com.jaltatia.sce.callflow.ISlotFieldProvider;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.SCE;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Field extends FlowItem implements IImplicitVariable, ISlotFieldProvider, INameBound {

    private static final Class[] SUPPORTED_CHILD = {
        Prompt.class,
        Grammar.class,
        Property.class,
        ExternalProperty.class,
        IEventHandler.class
    };

    /**
     * Each combined array is built once when the class loads, so getNonSlotNames only selects
     * among them and allocates nothing but the returned set.
     */
    public static final String[] VAR_FIELDS_REC_UTTERANCE =
            union(SCE.VAR_FIELDS_FIELD, SCE.VAR_FIELDS_RECORD_UTTERANCE);
    public static final String[] VAR_FIELDS_COLLECT_MARK =
            union(SCE.VAR_FIELDS_FIELD, SCE.VAR_FIELDS_COLLECT_MARK);
    public static final String[] VAR_FIELDS_REC_UTTER_COLLECT_MARK =
            union(SCE.VAR_FIELDS_FIELD, SCE.VAR_FIELDS_RECORD_UTTERANCE,
                    SCE.VAR_FIELDS_COLLECT_MARK);

    public static final String PROP_MODAL = "Modal";
    public static final String PROP_NUM_NBEST = "numNBest";
    public static final String PROP_NBEST_VARIABLE_ID = "NBestVariableId";
    public static final String PROP_NBEST_VARIABLE_FIELD_ID = "NBestVariableFieldId";
    public static final String PROP_RECORD_UTTERANCE = "recordUtterance";
    public static final String PROP_COLLECT_MARK = "collectMark";
    public static final String PROP_RECOGNITION_TARGET = "recognitionTarget";

    /**
     * These property ids hold variable references, so after a paste both are passed on to be
     * remapped to the pasted copies' variables.
     */
    public static final String[] VAR_PROP_IDS = {
        PROP_NBEST_VARIABLE_ID,
        "Name"
    };

    @Override
    protected Class[] getSupportedChildTypes() {
        return SUPPORTED_CHILD;
    }

    public boolean getModal() {
        // Boolean.valueOf gives true only for "true" in any case, so a missing or other value
        // reads as not modal.
        return Boolean.valueOf(getProperty(PROP_MODAL));
    }

    public void setModal(boolean modal) {
        setProperty(PROP_MODAL, Boolean.toString(modal));
    }

    @Override
    public boolean acceptChild(Class childClass) {
        if (super.acceptChild(childClass)) {
            // Prompts, grammars, external properties and catch handlers may repeat under one
            // field; every other supported child type is limited to one instance per field.
            if (!childClass.equals(Prompt.class) && !childClass.equals(Grammar.class)
                    && !childClass.equals(ExternalProperty.class) && !childClass.equals(Catch.class)) {

                // The single-element class array yields a single count, so index 0 is the count
                // for childClass.
                int[] childCounts = childCountByType(new Class[]{childClass}, false);

                if (childCounts[0] == 0) {
                    // Any other child type is accepted only if the field has none of that type yet.
                    return true;
                }
            } else {
                //if added item is ExternalProperty or Prompt or Grammar or Catch then just accept it.
                return true;
            }
        }
        return false;
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
        updatePostPasteVariableReferences(pasteOperation, VAR_PROP_IDS);
    }

    /**
     * Gets the reference to the variable used as the "nbest" variable.
     *
     * @return the reference to the "nbest" variable.
     */
    @Override
    public ResourceReference getResourceReference() {
        return getVariableReference(PROP_NBEST_VARIABLE_ID);
    }

    /**
     * Gets the reference to the implicit variable named by this field.
     *
     * @return the reference to the implicit variable.
     */
    @Override
    public ResourceReference getImplicitVariableReference() {
        return getVariableReference("Name");
    }

    /**
     * Returns <code>com.jaltatia.sce.callflow.field</code>.
     *
     * @return a String object containing
     *         "com.jaltatia.sce.callflow.field".
     */
    @Override
    public String getVariableType() {
        return "com.jaltatia.sce.callflow.field";
    }

    /**
     * Returns the fields of the implicit variable: the non-slot names
     * followed by the grammar slot names.
     *
     * @return the fields of the implicit variable.
     */
    @Override
    public String[] getFields() {
        // The non-slot names come first and the slot names are appended, so a slot that shares a
        // name with a non-slot field appears once, in the non-slot position.
        Set<String> names = getNonSlotNames();
        // This mutates the set returned by getNonSlotNames, which is built fresh on each call, so
        // the shared field arrays stay unchanged.
        names.addAll(getSlotNames()); //append the slot names
        return names.toArray(SCE.EMPTY_STRING_ARRAY);
    }

    /**
     * Gets the names of the grammars under this field.
     */
    @Override
    public Set<String> getGrammarReferences() {
        // A LinkedHashSet keeps the grammars in child order and drops repeated names.
        Set<String> grammarRefs = new LinkedHashSet<String>();
        Iterator<IFlowItem> it = childIterator();
        while (it.hasNext()) {
            IFlowItem item = it.next();
            if (item instanceof Grammar) {
                // A grammar with no Name property adds whatever getProperty returns for a missing
                // key.
                grammarRefs.add(item.getProperty("Name"));
            }
        }
        return grammarRefs;
    }

    /**
     * Returns the name of this field, used as the implicit variable's name.
     */
    @Override
    public String getVariableName() {

        return getName();
    }

    /**
     * Get slots from grammar for this field
     */
    @Override
    public Set<String> getSlotNames() {

        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        // The flow is cast to ApplicationFlow without a check, so a field in any other kind of
        // flow throws ClassCastException here.
        return ctrl.getGrammarSlots(
                ((ApplicationFlow) getFlow()).getProject(),
                getGrammarReferences());
    }

    /**
     * get non slot names (indicated by properties for this field)
     */
    @Override
    public Set<String> getNonSlotNames() {

        // Both flags default to false when unset, which gives the plain VAR_FIELDS_FIELD list.
        boolean recUtt = getBooleanProperty(PROP_RECORD_UTTERANCE, false);
        boolean colMark = getBooleanProperty(PROP_COLLECT_MARK, false);
        String fields[];

        if (recUtt && colMark) {
            fields = VAR_FIELDS_REC_UTTER_COLLECT_MARK;
        } else if (recUtt) {
            fields = VAR_FIELDS_REC_UTTERANCE;
        } else if (colMark) {
            fields = VAR_FIELDS_COLLECT_MARK;
        } else {
            fields = SCE.VAR_FIELDS_FIELD;
        }

        return CallflowPlugin.toSet(fields);
    }

    @Override
    public boolean isBound() {
        return getBooleanProperty("name.bound", false);
    }
}
