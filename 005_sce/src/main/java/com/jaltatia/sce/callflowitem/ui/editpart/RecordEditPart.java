/*
 * Drives a record flow item in the tree editor: it installs edit policies for the item's implicit
 * variable, describes its properties for the property sheet, and maps between sheet values and the
 * Record model. Combo values travel as Integer indices into the choice arrays, so each array's
 * order must match the index logic in getItemPropertyValue and setItemPropertyValue. addNotify
 * gives a newly added record a unique name and requests that its implicit variable be added. It
 * sends the same request when a named record has no implicit variable. getText builds the tree
 * label from the record name.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.Record;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.GrammarSlotsEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The EditPart controller for the Record FlowItem
 * 
 */
public class RecordEditPart extends FlowItemTreeEditPart {

	/**
	 * Prefix passed to getUniqueItemName when addNotify finds a record with an empty name.
	 */
	private static final String     NEW_RECORD_NAME_PREFIX = "untitledRecord"; //$NON-NLS-1$

    /**
     * Index 0 is "true" here, so the getter returns 0 for a true flag and the setter treats 0 as
     * true; MODAL_CHOICES and DTMF_TERMINATE_CHOICES use the same order.
     */
    private static final String[] BEEP_CHOICES = { "true", "false" }; //$NON-NLS-2$ //$NON-NLS-1$

    private static final String[] MODAL_CHOICES = { "true", "false" }; //$NON-NLS-2$ //$NON-NLS-1$

    /**
     * Order must match the switch in setItemPropertyValue and the checks in getItemPropertyValue:
     * 0 is WAV, 1 is A-law basic and 2 is basic.
     */
    private static final String[] AUDIO_TYPES = { "audio/x-wav", "audio/x-alaw-basic", "audio/basic" }; //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

    private static final String[] DTMF_TERMINATE_CHOICES = { "true", "false" }; //$NON-NLS-2$ //$NON-NLS-1$

    /**
     * Reversed compared with the other boolean arrays: index 1 means true, matching the name.bound
     * getter and setter.
     */
    private static final String[] BIND_NAME_TO_NODE = {"false","true"}; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Lists only "audio", so the Record Mode combo offers index 0 alone, which both mode mappings
     * treat as audio.
     */
    private static final String[] RECORD_MODES = {"audio"};
    
    /**
     * The default constructor for the EditPart
     * 
     * @param model
     *            the record that this editpart controls
     */
    public RecordEditPart(Object model) {
        super(model);
    }

    /**
     * Add an edit policy to this implicit variable
     */
    protected void createEditPolicies() {
    	// The superclass policies are installed first, so a policy installed here under a role key
    	// the superclass also used replaces that one.
    	super.createEditPolicies();
    	installEditPolicy("ComponentEditPolicy", new ImplicitVariableComponentEditPolicy());
    	installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());
    	installEditPolicy("implicitVariableField", new GrammarSlotsEditPolicy("com.jaltatia.sce.callflow.ui.record"));
    }

    /**
     * This method will add the property descriptors for the record properties
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> props) {
        String propDisplay = "Name"; //$NON-NLS-1$
        PropertyDescriptor pd = new TextPropertyDescriptor("Name", propDisplay); //$NON-NLS-1$
        // The Eclipse property sheet hides always-incompatible descriptors when several elements
        // are selected; every descriptor here sets it.
        pd.setAlwaysIncompatible(true);
        pd
                .setDescription("The name of the variable that will receive the recorded audio"); //$NON-NLS-1$
        props.add(pd);

        propDisplay = "Play Beep"; //$NON-NLS-1$
        pd = new ComboBoxPropertyDescriptor("PlayBeep", propDisplay, //$NON-NLS-1$
                BEEP_CHOICES);
        pd.setLabelProvider(new ComboBoxPropertySourceLabelProvider(
                                                                    "PlayBeep", BEEP_CHOICES)); //$NON-NLS-1$
        pd.setAlwaysIncompatible(true);
        pd.setDescription("Emit a tone prior to recording"); //$NON-NLS-1$
        props.add(pd);

        propDisplay = "Max Length"; //$NON-NLS-1$
        pd = new TextPropertyDescriptor("MaxRecordTime", propDisplay); //$NON-NLS-1$
        pd.setAlwaysIncompatible(true);
        pd
                .setDescription("The maximum length in seconds(s) or milliseconds(ms) of the recording"); //$NON-NLS-1$
        props.add(pd);

        propDisplay = "Max Silence"; //$NON-NLS-1$
        pd = new TextPropertyDescriptor("FinalSilence", propDisplay); //$NON-NLS-1$
        pd.setAlwaysIncompatible(true);
        pd
                .setDescription("The maximum interval of silence in seconds(s) or milliseconds(ms) " +
                		"that terminates speech recording"); //$NON-NLS-1$
        props.add(pd);

        propDisplay = "Modal"; //$NON-NLS-1$
        pd = new ComboBoxPropertyDescriptor("ModalRecord", propDisplay, //$NON-NLS-1$
                MODAL_CHOICES);
        pd
                .setLabelProvider(new ComboBoxPropertySourceLabelProvider(
                                                                          "ModalRecord", MODAL_CHOICES)); //$NON-NLS-1$
        pd.setAlwaysIncompatible(true);
        pd
                .setDescription("Deactivate (if true) all non-local speech and DTMF grammars"); //$NON-NLS-1$
        props.add(pd);

        propDisplay = "DTMF Terminate"; //$NON-NLS-1$
        pd = new ComboBoxPropertyDescriptor("DtmfTerminate", propDisplay, //$NON-NLS-1$
                        DTMF_TERMINATE_CHOICES);
        pd
                .setLabelProvider(new ComboBoxPropertySourceLabelProvider(
                                                                          "DtmfTerminate", DTMF_TERMINATE_CHOICES)); //$NON-NLS-1$
        pd.setAlwaysIncompatible(true);
        pd
                .setDescription("If true recording terminates on any DTMF tone, " +
                		"if false only active DTMF grammars will terminate recording"); //$NON-NLS-1$
        props.add(pd);

        propDisplay = "Audio Type"; //$NON-NLS-1$
        pd = new ComboBoxPropertyDescriptor("AudioType", propDisplay, //$NON-NLS-1$
                AUDIO_TYPES);
        pd
                .setLabelProvider(new ComboBoxPropertySourceLabelProvider(
                                                                          "AudioType", AUDIO_TYPES)); //$NON-NLS-1$
        pd.setAlwaysIncompatible(true);
        pd.setDescription("The media format of the resulting audio recording"); //$NON-NLS-1$
        props.add(pd);

        propDisplay = "Bind Name to Node"; //$NON-NLS-1$
        pd = new ComboBoxPropertyDescriptor("name.bound", propDisplay, //$NON-NLS-1$
                BIND_NAME_TO_NODE);
        // Uses the label provider constructor without a property key, unlike the other combos
        // here.
        pd
                .setLabelProvider(new ComboBoxPropertySourceLabelProvider(
                                                                          BIND_NAME_TO_NODE));
        pd.setAlwaysIncompatible(true);
        pd
                .setDescription("Binds the name of this record variable with the " +
                		"name of the node; renaming the node will rename the record."); //$NON-NLS-1$
        props.add(pd);

        propDisplay = "Record Mode"; //$NON-NLS-1$
        pd = new ComboBoxPropertyDescriptor("RecordMode", propDisplay, //$NON-NLS-1$
        		RECORD_MODES);
        pd.setLabelProvider(new ComboBoxPropertySourceLabelProvider(
                                                                  "RecordMode", RECORD_MODES)); //$NON-NLS-1$
        pd.setAlwaysIncompatible(true);
        pd.setDescription("The media type to record - VXML 3.0 feature"); //$NON-NLS-1$
        props.add(pd);
    }

    /**
     * Update the source of this flow item
     */
    protected void setItemPropertyValue(String id, Object value) {
        // Values arrive as Integer indices for combo ids and as Strings for text ids; the casts
        // fail if a caller passes another type.
        Record rec = (Record) getFlowItem();
        if (id.equals("AudioType")) { //$NON-NLS-1$
            Record.AudioType type = null;
            int typeIndex = ((Integer) value).intValue();
            switch (typeIndex) {
            case 0:
                type = Record.AUDIOTYPE_WAV;
                break;
            case 1:
                type = Record.AUDIOTYPE_ALAWBASIC;
                break;
            case 2:
                type = Record.AUDIOTYPE_BASIC;
                break;
            // Out-of-range indices fall back to WAV, so index 7 stores the same type as index 0.
            default:
                type = Record.AUDIOTYPE_WAV;
                break;
            }
            rec.setAudioType(type);
        } else if (id.equals("RecordMode")) { //$NON-NLS-1$
        	Record.RecordMode type = null;
        	int typeIndex = ((Integer) value).intValue();
        	switch (typeIndex) {
        	case 0:
        		type = Record.RECORDMODE_AUDIO;
        		break;
        	case 1:
        		type = Record.RECORDMODE_AUDIOVIDEO;
        		break;
        	case 2:
        		type = Record.RECORDMODE_VIDEO;
        		break;
        	default:
        		type = Record.RECORDMODE_AUDIO;
        	}
        	rec.setRecordMode(type);            
        } else if (id.equals("DtmfTerminate")) { //$NON-NLS-1$
            // Index 0 is "true" in DTMF_TERMINATE_CHOICES, so 0 sets true and 1 sets false;
            // ModalRecord and PlayBeep follow the same rule.
            rec.setDtmfTerminate(((Integer) value).intValue() == 0);
        } else if (id.equals("FinalSilence") || id.equals("MaxRecordTime")) { //$NON-NLS-2$ //$NON-NLS-1$
            String time = (String) value;
            // Appends a seconds suffix: "10" is stored as "10s", "250ms" and "3s" stay unchanged,
            // and a blank value stays blank.
            if (time.length() != 0 && !time.endsWith("s") && !time.endsWith("ms")) //$NON-NLS-2$ //$NON-NLS-1$
                time += "s"; //$NON-NLS-1$
            rec.setProperty(id, time);
        } else if (id.equals("ModalRecord")) { //$NON-NLS-1$
            rec.setModal(((Integer) value).intValue() == 0);
        } else if (id.equals("PlayBeep")) { //$NON-NLS-1$
            rec.setPlayBeep(((Integer) value).intValue() == 0);
        } else if (id.equals("Name")) { //$NON-NLS-1$
            // Unlike the other ids, the name is not set directly on the record but handed to
            // renameImplicitVariable.
            renameImplicitVariable((String) value, true);
        } else if (id.equals("name.bound")) {
        	// Index 1 stores "true"; any other index stores "false".
        	boolean bound = ((Integer)value).intValue() == 1;
        	rec.setProperty("name.bound", String.valueOf(bound));
        }
    }

    protected String getImagePath() {
        return "record.gif"; //$NON-NLS-1$
    }

    /**
     * Example labels: a record named msg gives Record <name="msg">, and an empty name gives Record
     * <name="not set">.
     */
    public String getText() {
        StringBuffer sb = new StringBuffer();
        sb.append("Record "); //$NON-NLS-1$
        sb.append("<"); //$NON-NLS-1$
        sb.append("name=\""); //$NON-NLS-1$
        String name = ((Record) getFlowItem()).getName();
        if (name.length() != 0) {
        	sb.append(name);
        } else {
            sb.append("not set"); //$NON-NLS-1$
        }
        sb.append("\""); //$NON-NLS-1$
        sb.append(">"); //$NON-NLS-1$
        
        return sb.toString();
    }

    /**
     * Called to retrieve the source when needed
     */
    protected Object getItemPropertyValue(String id) {
        Record rec = (Record) getFlowItem();
        if (id.equals("AudioType")) { //$NON-NLS-1$
            Record.AudioType type = rec.getAudioType();
            // An audio type matching none of the three constants keeps index 0, so it displays as
            // WAV.
            int typeIndex = 0;
            if (type.equals(Record.AUDIOTYPE_WAV))
                typeIndex = 0;
            else if (type.equals(Record.AUDIOTYPE_ALAWBASIC))
                typeIndex = 1;
            else if (type.equals(Record.AUDIOTYPE_BASIC))
                typeIndex = 2;
            return new Integer(typeIndex);
        } else if (id.equals("RecordMode")) { //$NON-NLS-1$
        	Record.RecordMode type = rec.getRecordMode();
        	int typeIndex = 0;
        	if (type.equals(Record.RECORDMODE_AUDIO))
        		typeIndex = 0;
        	else if (type.equals(Record.RECORDMODE_AUDIOVIDEO))
        		typeIndex = 1;
        	else if (type.equals(Record.RECORDMODE_VIDEO))
        		typeIndex = 2;
        	return new Integer(typeIndex);
        } else if (id.equals("DtmfTerminate")) { //$NON-NLS-1$
            // True maps to 0 because index 0 of the choice array is "true".
            return new Integer(rec.isDtmfTerminate() ? 0 : 1);
        } else if (id.equals("FinalSilence") || id.equals("MaxRecordTime")) { //$NON-NLS-2$ //$NON-NLS-1$
            // Returns the stored string as written, including any suffix the setter appended.
            return rec.getProperty(id);
        } else if (id.equals("ModalRecord")) { //$NON-NLS-1$
            return new Integer(rec.isModal() ? 0 : 1);
        } else if (id.equals("Name")) { //$NON-NLS-1$
            return rec.getName();
        } else if (id.equals("PlayBeep")) { //$NON-NLS-1$
            return new Integer(rec.isPlayBeep() ? 0 : 1);
        } else if (id.equals("name.bound")) {
            // A missing name.bound entry is read as false, which is index 0.
            return new Integer(rec.getBooleanProperty("name.bound", false) ? 1 : 0);
        }

        return null;
    }

    /**
     * Possible rename
     */
    public void addNotify() {
        // The superclass hook runs first, before the name check and the requests below.
        super.addNotify();

        // A newly dropped record will need a name
        IFlowItem flowItem = getFlowItem();
        if (flowItem.getProperty("Name").length() == 0) { //$NON-NLS-1$
			// The generated name is written before refreshVisuals and the request, so the label
			// and the model passed in the request already carry it.
			flowItem.setProperty("Name", getUniqueItemName(NEW_RECORD_NAME_PREFIX)); //$NON-NLS-1$
            refreshVisuals();
			
			// The model itself is cast to IImplicitVariable and sent with an "add variable"
			// request; the cast requires the model to implement that interface.
			performRequest(new ImplicitVariableRequest("add variable", 
														(IImplicitVariable)getModel()));
		} else if (!implicitVariableExists()) {
			// Name is already set but the implicit variable is missing
			performRequest(new ImplicitVariableRequest("add variable", 
														(IImplicitVariable)getModel()));
		}
    }
}
