/*
 * Describes a consultation transfer step that takes prompt children, points to several variables
 * and an audio prompt, and serves as an implicit variable named after itself. Reference reporting
 * and post-paste updating both use the variable property array. Both also treat the transfer audio
 * property as a resource in the audio prompts category. As an implicit variable it gives a fixed
 * type string, no fields, and a bound flag read from name.bound.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.INameBound;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.HashSet;
import java.util.Set;

public class ConsultationTransfer extends FlowItem implements IImplicitVariable, INameBound {

    /*****************************************************************************
     * Property Identifier Strings
     ****************************************************************************/
    public static final String PROP_DESTINATIONNUM_CONST = "DestinationNumberConst";
    public static final String PROP_DESTINATIONNUM_VAR_ID = "DestinationNumberVarID";
    public static final String PROP_DESTINATIONNUM_VAR_FIELD_ID = "DestinationNumberVarFieldID";
    public static final String PROP_TIMEOUTCONNECT = "TimeoutConnect";
    public static final String PROP_TIMEOUTCONNECT_VAR = "TimeoutConnect.var";
    public static final String PROP_TIMEOUTCONNECT_VARFIELD = "TimeoutConnect.field";
    public static final String PROP_TRANSFERAUDIO = "TransferAudio";
    public static final String PROP_AAI_CONST = "xfer.aai.const";
    public static final String PROP_AAI_VARIABLE = "xfer.aai.var";
    public static final String PROP_AAI_VARIABLE_FIELD = "xfer.aai.var.field";
    public static final String PROP_CONVERT_ERRORS = "xfer.convert.errors";
    public static final String PROP_HEXENCODE_AAI = "xfer.aai.hexencode";

    private static final Class<?>[] SUPPORTED_CHILD = new Class[] {Prompt.class};

    /** Variable reference property ids */
    public static final String[] VARIABLE_REF_PROP_IDS
            = new String[] {  PROP_DESTINATIONNUM_VAR_ID,
                              PROP_AAI_VARIABLE,
                              PROP_TIMEOUTCONNECT_VAR,
                              "xfer.to.aacc.ucid.var" };

    /**
     * Entries line up by index with VARIABLE_REF_PROP_IDS. For example, index 0 pairs the
     * destination number variable with its field property, and index 2 pairs the timeout variable
     * with its field.
     */
    public static final String[] FIELD_REF_PROP_IDS
            = new String[] {  PROP_DESTINATIONNUM_VAR_FIELD_ID,
                              PROP_AAI_VARIABLE_FIELD,
                              PROP_TIMEOUTCONNECT_VARFIELD,
                              "xfer.to.aacc.ucid.field" };

    @Override
    protected Class<?>[] getSupportedChildTypes() {
        return SUPPORTED_CHILD;
    }

    /* (non-Javadoc)
    * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#getResourceReferences()
    */
    @Override
    public Set<ResourceReference> getResourceReferences() {
        // The null check below starts a new set only when there is audio to add. With no audio and
        // a null lookup result, the method returns null.
        Set<ResourceReference> res = getVariableReferences(VARIABLE_REF_PROP_IDS);

        String tmp = getProperty(PROP_TRANSFERAUDIO);
        // An empty audio property adds nothing. Any other value becomes a reference in the audio
        // prompts category.
        if (tmp.length() != 0) {
            if (res == null) {
                res = new HashSet<ResourceReference>();
            }
            res.add(new ResourceReference(tmp, "com.jaltatia.sce.audioprompts"));
        }

        return res;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflow.IFlowItem#updatePostPasteReferences(com.jaltatia.sce.core.PasteOperation)
     */
    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
        updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
        // The item's own Name property goes through the same single-variable update, and
        // getImplicitVariableReference reads that same property.
        updatePostPasteVariableReference(pasteOperation, "Name");

        // The audio step needs the paste operation to map the name, so it runs only when one is
        // given.
        if (pasteOperation!=null) {
            String tmp = getProperty(PROP_TRANSFERAUDIO);
            if (tmp.length() != 0) {
                ResourceReference res = new ResourceReference(tmp, "com.jaltatia.sce.audioprompts");
                // The stored audio name is replaced with the name the paste operation gives for
                // the same audio prompt reference that getResourceReferences builds.
                setProperty(PROP_TRANSFERAUDIO, pasteOperation.getResourceName(res));
            }
        }
    }

    @Override
    public ResourceReference getImplicitVariableReference() {
        return getVariableReference("Name");
    }

    @Override
    public String getVariableType() {
        return "com.jaltatia.sce.callflow.consultationTransfer";
    }

    /**
     * @return Null for consultation transfer.
     */
    @Override
    public String[] getFields() {
        return null;
    }

    @Override
    public String getVariableName() {
        // The implicit variable takes this item's own name.
        return getName();
    }

    @Override
    public boolean isBound() {
        // A missing name.bound property counts as not bound.
        return getBooleanProperty("name.bound", false);
    }
}// Class_End
