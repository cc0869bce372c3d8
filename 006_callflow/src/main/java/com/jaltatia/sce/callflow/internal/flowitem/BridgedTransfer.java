package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.INameBound;
import com.jaltatia.sce.callflow.ISlotFieldProvider;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.SCE;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Bridged transfer that exposes an implicit variable whose fields are the fixed bridge transfer
 * fields plus the slots of its child grammars.
 */
public class BridgedTransfer extends FlowItem implements IImplicitVariable, ISlotFieldProvider, INameBound {
	
	public final static String PROP_DESTINATIONNUM_CONST = "DestinationNumberConst";
	public final static String PROP_DESTINATIONNUM_VAR_ID = "DestinationNumberVarID";
	public final static String PROP_DESTINATIONNUM_VAR_FIELD_ID = "DestinationNumberVarFieldID";
	/**
	 * Connect timeout may be a constant or come from a variable and field.
	 */
	public final static String PROP_TIMEOUTCONNECT = "TimeoutConnect";
	public final static String PROP_TIMEOUTCONNECT_VAR = "TimeoutConnect.var";
	public final static String PROP_TIMEOUTCONNECT_VARFIELD = "TimeoutConnect.field";
	/**
	 * Holds an audio prompt name, tracked as a resource separately from the variables.
	 */
	public final static String PROP_TRANSFERAUDIO = "TransferAudio";
	public final static String PROP_MAX_TIME = "MaxTime";
	public final static String PROP_AAI_CONST = "xfer.aai.const";
	public final static String PROP_AAI_VARIABLE = "xfer.aai.var";
	public final static String PROP_AAI_VARIABLE_FIELD = "xfer.aai.var.field";
	public final static String PROP_CONVERT_ERRORS = "xfer.convert.errors";
	public final static String PROP_HEXENCODE_AAI = "xfer.aai.hexencode";
	
	private static final Class<?>[] SUPPORTED_CHILD = {
		Prompt.class,
		Grammar.class,
	};

	/** array of all properties which may contain ResourcReference
	 * For ease of use these are in the same array positions as those in FIELD_REF_PROP_IDS 
	 * @see FIELD_REF_PROP_IDS */
	public final static String[] VARIABLE_REF_PROP_IDS = {  PROP_DESTINATIONNUM_VAR_ID, 
																													 PROP_AAI_VARIABLE, 
																													 PROP_TIMEOUTCONNECT_VAR, 
																													 BlindTransfer.PROP_TRANSFER_TO_AACC_UCID_VAR  };
	
	/** array of varaible field properties, for VARIABLE_REF_PROP_IDS.
	 * For ease of use these are in the same array positions as those in VARIABLE_REF_PROP_IDS
	 * @see VARIABLE_REF_PROP_IDS */
	public final static String[] FIELD_REF_PROP_IDS = {  PROP_DESTINATIONNUM_VAR_FIELD_ID, 
																												PROP_AAI_VARIABLE_FIELD,
																												PROP_TIMEOUTCONNECT_VARFIELD,
																												BlindTransfer.PROP_TRANSFER_TO_AACC_UCID_FIELD  };

	/** {@inheritDoc} */
	@Override
	protected Class<?>[] getSupportedChildTypes() {
		return SUPPORTED_CHILD;
	}
	
	/** @return The variable and audio resources used by this element
	 */
	@Override
	public Set<ResourceReference> getResourceReferences() {
		// May return null, so a set is created when an audio reference has to be added.
		Set<ResourceReference> refs = getVariableReferences( VARIABLE_REF_PROP_IDS );		
		final String tmp = getProperty(BridgedTransfer.PROP_TRANSFERAUDIO);
		// An empty TransferAudio means no prompt and adds no reference; a null property would
		// throw here.
		if( tmp.length() != 0 ) {
			if( refs == null ) {
				refs = new HashSet<ResourceReference>();
			}
			refs.add(new ResourceReference(tmp, "com.jaltatia.sce.audioprompts"));
		}
		return refs;
	}

	/** updates the references to variables and variable fields in this element after a paste operation.
	 *  @param pasteOp will tell us how the resource names have changed
	 */
	@Override
	public void updatePostPasteReferences(final PasteOperation pasteOp) {
		updatePostPasteVariableReferences(pasteOp, VARIABLE_REF_PROP_IDS);	
		// need to also update the Name property if this is a copy paste operation
		updatePostPasteVariableReference(pasteOp, "Name");

		// If not null this is a copy paste operation
		if( pasteOp != null ) {
			final String tmp = getProperty(BridgedTransfer.PROP_TRANSFERAUDIO);
			if( tmp.length() != 0 ) {
				final ResourceReference newRef = new ResourceReference(tmp, "com.jaltatia.sce.audioprompts");
				// The audio name is replaced with the name the paste gave that prompt.
				setProperty(BridgedTransfer.PROP_TRANSFERAUDIO, pasteOp.getResourceName(newRef) );
			}
		}		
	}
	
	/* ----------------------------------- IImplicitVariable implementaton ----------------------------------- */ 
	
	/** @return a reference to the name of the variable which will be implicitly created
	 * @see IImplicitVariable 
	 */
	public ResourceReference getImplicitVariableReference() {
		return getVariableReference( "Name" );
	}

	/** @return Type of the variable which will be implicitly created
	 * @see IImplicitVariable 
	 */
	public String getVariableType() {
		return "com.jaltatia.sce.callflow.bridgedTransfer";
	}

	/** @return names of fields it will have, or null, if it will not have fields
	 * @see IImplicitVariable 
	 */
	public String[] getFields() {
		// Adds to the set getNonSlotNames returns; a slot sharing a name with a fixed field
		// appears once.
		final Set<String> names = getNonSlotNames();
		names.addAll( getSlotNames());
		return names.toArray(SCE.EMPTY_STRING_ARRAY);
	}

	/** @return name of the variable which will be implicitly created - ie the value of the \c name property
	 * @see IImplicitVariable 
	 */
	public String getVariableName() {
		return getName();
	}
	
	/* ----------------------------------- ISlotFieldProvider implementaton ----------------------------------- */
	
	/**
	 * The grammar field names are taken from the Name properties of all chid Grammar flow items
	 * @return grammar references to grammar in the current item
	 */
	public Set<String> getGrammarReferences() {
		// Insertion ordered, so grammar names keep child order; a repeated name is kept once.
		final Set<String> grammarRefs = new LinkedHashSet<String>();
		for( Iterator<IFlowItem> iter = childIterator(); iter.hasNext(); ) {
			final IFlowItem item = iter.next();
			if( item instanceof Grammar ) {
				grammarRefs.add( item.getProperty( "Name" ) );
			}
		}
		return grammarRefs;
	}

	/** 
	 * @return the names of the grammar slots to which this call flow 
	 * element has access.
	 */
	public Set<String> getSlotNames() {
		// Needs the plugin and a flow that is an ApplicationFlow with a project; other flows fail
		// the cast.
		final ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
		// we can cast safely because the flow must be an ApplicationFlow
		return ctrl.getGrammarSlots( ((ApplicationFlow)getFlow()).getProject(), getGrammarReferences() );
	}

	/** 
	 * @return the names of the fields to which this call flow element needs
	 * access.
	 */
	public Set<String> getNonSlotNames() {
		return CallflowPlugin.toSet( SCE.VAR_FIELDS_BRIDGE_XFER );
	}	
	
	/* ----------------------------------- INameBound implementaton ----------------------------------- */ 
	
	/**  @return whether the name is bound
	 * @see INameBound 
	 */
	public boolean isBound() {
		return getBooleanProperty( "name.bound", false );
	}
	
}
