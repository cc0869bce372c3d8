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

/**
 * This class represents a Record flow element.
 */
public class Record extends FlowItem implements IImplicitVariable, ISlotFieldProvider, INameBound
{
    /**
     * This type is used to define the structure used to represent the
     * returned audio type for a record operation.
     */
    public static final class AudioType
    {
        /** The type string for WAV audio */
        private static final String TYPE_XWAV = "xwav"; //$NON-NLS-1$

        /** The type string for ALAW audio */
        private static final String TYPE_XALAW_BASIC = "xalaw-basic"; //$NON-NLS-1$

        /** The type string for basic audio */
        private static final String TYPE_BASIC = "basic"; //$NON-NLS-1$


        /**
         * Attempts to match a string containing an audio type to one
         * of the supported types.  If a match is found, the corresponding
         * AudioType instance is returned.  Otherwise, the WAV audio
         * type is used.
         *
         * @param type    The type string to match.
         * 
         * @return        A corresponding AudioType instance from the type
         * string.
         */
        private static AudioType getAudioType(String type)
        {
            // A null type string throws NullPointerException here; an unknown or empty string
            // falls through to WAV.
            if (type.equals(TYPE_XWAV) == true)
            {
                return AUDIOTYPE_WAV;               
            }
            else if (type.equals(TYPE_XALAW_BASIC) == true)
            {
                return AUDIOTYPE_ALAWBASIC;               
            }
            else if (type.equals(TYPE_BASIC) == true)
            {
                return AUDIOTYPE_BASIC;               
            }
            // Any unrecognised value, including an empty property, is read back as WAV, so a
            // stored value outside the three known strings is silently normalised on the next
            // save.
            return AUDIOTYPE_WAV;               
        }


        /** A string representation of this audio type */
        private String type;

        /**
         * Class constructor.
         * 
         * @param type    A string representing this audio type.
         */
        private AudioType(String type)
        {
            // Instances are only created for the public constants below, so callers may compare
            // them by identity.
            this.type = type;
        }

        /**
         * Gets a string representation of this audio type.
         * 
         * @return    A string representation.
         */
        public String getTypeString()
        {
            return type;
        }
    }
    
    /**
     * This type is used to define the structure used to represent the
     * returned record mode for a record operation.
     * 
     * @see Record
     */
    public static final class RecordMode
    {
        /** The type string for audio */
        private static final String TYPE_AUDIO = "audio"; //$NON-NLS-1$

        /** The type string for audiovideo */
        private static final String TYPE_AUDIOVIDEO = "audiovideo"; //$NON-NLS-1$

        /** The type string for video */
        private static final String TYPE_VIDEO = "video";   //$NON-NLS-1$

        /**
         * Attempts to match a string containing a recordMode type to one
         * of the supported types.  If a match is found, the corresponding
         * RecordMode instance is returned.  Otherwise, the audio RecordMode
         * type is used.
         *
         * @param type    The type string to match.
         * 
         * @return        A corresponding RecordMode instance from the type
         * string.
         */
        private static RecordMode getRecordMode(String type)
        {
            // A null type string throws NullPointerException here; an unknown or empty string
            // falls through to the audio mode.
            if (type.equals(TYPE_AUDIO) == true)
            {
                return RECORDMODE_AUDIO;               
            }
            else if (type.equals(TYPE_AUDIOVIDEO) == true)
            {
                return RECORDMODE_AUDIOVIDEO;               
            }
            else if (type.equals(TYPE_VIDEO) == true)
            {
                return RECORDMODE_VIDEO;               
            }
            // Unrecognised values map to audio, the same fallback used when the property has never
            // been set.
            return RECORDMODE_AUDIO;               
        }


        /** A string representation of this record mode */
        private String type;

        /**
         * Class constructor.
         * 
         * @param type    A string representing this record mode.
         */
        private RecordMode(String type)
        {
            this.type = type;
        }

        /**
         * Gets a string representation of this record mode.
         * 
         * @return    A string representation.
         */
        public String getTypeString()
        {
            return type;
        }
    }

    /** Represents the WAV audio type. */
    public static final AudioType AUDIOTYPE_WAV = new AudioType(AudioType.TYPE_XWAV);

    /** Represents the ALAW audio type. */
    public static final AudioType AUDIOTYPE_ALAWBASIC = new AudioType(AudioType.TYPE_XALAW_BASIC);

    /** Represents the BASIC audio type. */
    public static final AudioType AUDIOTYPE_BASIC = new AudioType(AudioType.TYPE_BASIC);

    /** Represents the audio record mode. */
    public static final RecordMode RECORDMODE_AUDIO = new RecordMode(RecordMode.TYPE_AUDIO);

    /** Represents the audiovideo record mode. */
    public static final RecordMode RECORDMODE_AUDIOVIDEO = new RecordMode(RecordMode.TYPE_AUDIOVIDEO);

    /** Represents the video record mode. */
    public static final RecordMode RECORDMODE_VIDEO = new RecordMode(RecordMode.TYPE_VIDEO);

    /**
     * Represents the default maximum record time.
     */
    public static final String DEFAULT_MAXRECORD_TIME = "60s";  //$NON-NLS-1$

    /**
     * Represents the default maximum silence time.
     */
    public static final String DEFAULT_MAXSILENCE_TIME = "3s";   //$NON-NLS-1$
        

    /** Record does not support any child nodes other than Prompt, Grammars and Events */
    private static final Class[] SUPPORTED_CHILD = { Prompt.class, Grammar.class, IEventHandler.class };

    @Override
    protected Class[] getSupportedChildTypes()
    {
        return SUPPORTED_CHILD;
    }
    
    @Override
    public boolean acceptChild(Class childClass)
    {
        // The base class first limits children to SUPPORTED_CHILD; only then are per-type counts
        // checked.
        if (super.acceptChild(childClass))
        {
            // Prompt, Grammar and Catch events can be added more than once
            if (childClass.equals(Prompt.class) ||
                    childClass.equals(Grammar.class) ||
                    childClass.equals(Catch.class))
            {
                return true;
            }
            
            // Otherwise, only 1 other instance of any other type can be added 
            int[] childCounts = childCountByType(new Class[] { childClass }, false);

            return childCounts[0] == 0;
        }
        
        return false;

    }
    
    
    /// PROPERTY CONSTANTS ///////////////////////////////////////////////
    
    /** The property ID for the PlayBeep property */
    public static final String PROP_PLAYBEEP = "PlayBeep";   //$NON-NLS-1$

    /** The property ID for the MaxRecordtime property */
    public static final String PROP_MAXRECTIME = "MaxRecordTime";   //$NON-NLS-1$

    /** The property ID for the Modal property */
    public static final String PROP_MODAL = "ModalRecord";  //$NON-NLS-1$

    /** The property ID for the FinalSilence property */
    public static final String PROP_FINALSILENCE = "FinalSilence";    //$NON-NLS-1$

    /** The property ID for the dtmfterminate property */
    public static final String PROP_DTMFTERMINATE = "DtmfTerminate";  //$NON-NLS-1$

    /** The property ID for the audio type property */
    public static final String PROP_AUDIOTYPE = "AudioType";   //$NON-NLS-1$

    /** The property ID for the Record Mode property */
    public static final String PROP_RECORDMODE = "RecordMode";   //$NON-NLS-1$
    
    
    /// METHODS //////////////////////////////////////////////////////////
    
    /**
     * Gets the audio type that is to be used for the recorded audio.
     *  
     * @return    The Audio Type for the recorded audio.
     */
    public AudioType getAudioType()
    {
        // The stored property string is mapped back to one of the shared AudioType constants, so
        // an unknown value reads as WAV.
        return AudioType.getAudioType(getProperty(PROP_AUDIOTYPE));
    }

    /**
     * Gets the record mode that is to be used for the recorded audio.
     *  
     * @return    The Record Mode for the recorded audio.
     */
    public RecordMode getRecordMode()
    {
        return RecordMode.getRecordMode(getProperty(PROP_RECORDMODE));
    }

    /**
     * Identifies whether termination of the recording if a DTMF is received
     * is enabled or disabled.
     * 
     * @return    True when termination of the recording when receiving a DTMF
     * is enabled, false otherwise.
     */
    public boolean isDtmfTerminate()
    {
        // Defaults to true when the property is absent, so DTMF ends the recording unless
        // explicitly turned off.
        return getBooleanProperty(PROP_DTMFTERMINATE, true);
    }

    /**
     * Identifies whether the recording request has modal qualities.
     * 
     * @return    True when the recording has modal qualities, false otherwise.
     */
    public boolean isModal()
    {
        // Defaults to true when the property is absent.
        return getBooleanProperty(PROP_MODAL, true);
    }

    /**
     * Identifies whether the recording should begin with an outgoing beep.
     * 
     * @return    True when the recording should begin with an outgoing beep,
     * false otherwise.
     */
    public boolean isPlayBeep()
    {
        // Defaults to false, so no beep is played unless the property is set.
        return getBooleanProperty(PROP_PLAYBEEP, false);
    }

    /**
     * Sets the audio type that is to be used for the recorded audio.
     *  
     * @param audioType    The Audio Type to use for the recorded audio.
     */
    public void setAudioType(AudioType audioType)
    {
        // A null audioType throws NullPointerException; only the type string is stored.
        setProperty(PROP_AUDIOTYPE, audioType.getTypeString());
    }

    /**
     * Sets the record mode that is to be used for the recorded audio.
     *  
     * @param mode    The Record Mode to use for the recorded audio.
     */
    public void setRecordMode(RecordMode mode)
    {
        setProperty(PROP_RECORDMODE, mode.getTypeString());
    }

    /**
     * Sets whether termination of the recording is enabled or disabled.
     * 
     * @param dtmfTerminate    Specifies whether to enable termination.
     */
    public void setDtmfTerminate(boolean dtmfTerminate)
    {
        setProperty(PROP_DTMFTERMINATE, String.valueOf(dtmfTerminate));
    }

    /**
     * Sets whether the recording request has modal qualities, or disable
     * modal qualities.
     * 
     * @param modal    Specifies whether to make the recording modal.
     */
    public void setModal(boolean modal)
    {
        setProperty(PROP_MODAL, String.valueOf(modal));
    }

    /**
     * Sets whether the recording should begin with an outgoing beep.
     * 
     * @param playBeep    Specifies whether to play an outgoing beep.
     */    
    public void setPlayBeep(boolean playBeep)
    {
        setProperty(PROP_PLAYBEEP, String.valueOf(playBeep));
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
        // The implicit variable of a Record is held in its "Name" property, so pasting must
        // rewrite that reference.
        updatePostPasteVariableReference(pasteOperation, "Name"); //$NON-NLS-1$
    }

    public ResourceReference getImplicitVariableReference()
    {
        return getVariableReference("Name"); //$NON-NLS-1$
    }

    public String getVariableType()
    {
        return "com.jaltatia.sce.callflow.ui.record"; //$NON-NLS-1$
    }

    public String[] getFields()
    {
    	// return both the slot names and the non-slot names.
        Set<String> names = getNonSlotNames();
        // Slot names are added after the fixed non-slot names; if the set is insertion-ordered,
        // fixed fields come first and a slot with the same name is not listed twice.
        names.addAll(getSlotNames());
    	return names.toArray(SCE.EMPTY_STRING_ARRAY);
    }

    public String getVariableName()
    {
        return getName();
    }

    /**
     * Returns a list of all grammar references defined within this Record operation.
     * @return a Set of names of grammars defined within this Record
     */
    public Set<String> getGrammarReferences()
    {
    	Set<String> grammarRefs = new LinkedHashSet<String>();
        Iterator<IFlowItem> it = childIterator();
        while(it.hasNext()) {
        	IFlowItem item = it.next();
        	// Only direct children are inspected; the LinkedHashSet keeps first-seen order and
        	// drops duplicate grammar names.
        	if( item instanceof Grammar )
        		grammarRefs.add(item.getProperty("Name"));
        }
        return grammarRefs;    	
    }

    /**
     * Returns a set of names of all slots defined by the grammars within this
     * Record operation
     */
    public Set<String> getSlotNames() 
    {
    	ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
    	// Requires the flow to be an ApplicationFlow; any other IApplicationFlow implementation
    	// causes ClassCastException.
    	return ctrl.getGrammarSlots(((ApplicationFlow)getFlow()).getProject(), getGrammarReferences());
    }
    
    /**
     * Returns a list of NON-slot names.
     */
    public Set<String> getNonSlotNames()
    {
    	return CallflowPlugin.toSet(SCE.VAR_FIELDS_RECORD);
    }

    public boolean isBound()
    {
        // Defaults to false when the "name.bound" property is absent.
        return getBooleanProperty("name.bound", false);  //$NON-NLS-1$
    }

}
