package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.INameBound;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * A blind transfer flow item that also defines an implicit variable named by its Name property;
 * only Prompt children are accepted.
 */
public class BlindTransfer extends FlowItem implements IImplicitVariable, INameBound {
	
	/**
	 * Destination may be a constant or a variable plus field; the property key strings are what is
	 * stored, so renaming a value breaks existing flows.
	 */
	public final static String PROP_DESTINATIONNUM_CONST = "DestinationNumberConst";
	public final static String PROP_DESTINATIONNUM_VAR_ID = "DestinationNumberVarID";
	public final static String PROP_DESTINATIONNUM_VAR_FIELD_ID = "DestinationNumberVarFieldID";
	public final static String PROP_AAI_CONST = "xfer.aai.const";
	public final static String PROP_AAI_VARIABLE = "xfer.aai.var";
	public final static String PROP_AAI_VARIABLE_FIELD = "xfer.aai.var.field";
	public final static String PROP_HEXENCODE_AAI = "xfer.aai.hexencode";
	
	/** A blind transfer to an aacc needs implicit information defined and thus requires
	 * a separate property to hold if this transfer is to an aacc. */
	public final static String PROP_TRANSFER_TO_AACC = "xfer.to.aacc";
	/**
	 * The AACC protocol and mode properties hold one of the string values declared just below.
	 */
	public final static String PROP_TRANSFER_TO_AACC_PROTOCOL = "xfer.to.aacc.protocol";
	public final static String PROP_TRANSFER_TO_AACC_PROTOCOL_SIP = "SIP";
	public final static String PROP_TRANSFER_TO_AACC_PROTOCOL_AML = "AML";
	public final static String PROP_TRANSFER_TO_AACC_MODE = "xfer.to.aacc.mode";
	public final static String PROP_TRANSFER_TO_AACC_MODE_SHARED = "Shared UUI";
	public final static String PROP_TRANSFER_TO_AACC_MODE_SVCPROVIDER = "Service Provider";
	public final static String PROP_TRANSFER_TO_AACC_UCID_VAR = "xfer.to.aacc.ucid.var";
	public final static String PROP_TRANSFER_TO_AACC_UCID_FIELD = "xfer.to.aacc.ucid.field";
	
	/**
	 * Shared and never modified; getSupportedChildTypes hands out this same array.
	 */
	private static final Class<?>[] SUPPORTED_CHILD = {
		Prompt.class
	};
	
	/** array of all properties which may contain ResourcReference
	 * For ease of use these are in the same array positions as those in FIELD_REF_PROP_IDS 
	 * @see FIELD_REF_PROP_IDS */
	public final static String[] VARIABLE_REF_PROP_IDS = {  PROP_DESTINATIONNUM_VAR_ID, 
																													 PROP_AAI_VARIABLE,
																													 PROP_TRANSFER_TO_AACC_UCID_VAR  };
	
	/** array of varaible field properties, for VARIABLE_REF_PROP_IDS.
	 * For ease of use these are in the same array positions as those in VARIABLE_REF_PROP_IDS
	 * @see VARIABLE_REF_PROP_IDS */
	public final static String[] FIELD_REF_PROP_IDS = {  PROP_DESTINATIONNUM_VAR_FIELD_ID, 
																												PROP_AAI_VARIABLE_FIELD,
																												PROP_TRANSFER_TO_AACC_UCID_FIELD  };

	/** {@inheritDoc} */
	@Override
	protected Class<?>[] getSupportedChildTypes() {
		return SUPPORTED_CHILD;
	}
	
	/** @return The variable resources used by this element
	 */
	@Override
	public Set<ResourceReference> getResourceReferences() {
		// Only the variable properties are scanned; the field properties ride along with their
		// variable by index, so the two arrays must stay in the same order.
		return getVariableReferences( VARIABLE_REF_PROP_IDS );
	}
	
	/** updates the references to variables and variable fields in this element after a paste operation.
	 *  @param pasteOp will tell us how the resource names have changed
	 */
	@Override
	public void updatePostPasteReferences(final PasteOperation pasteOp) 
	{
		// update the references on properties
		updatePostPasteVariableReferences( pasteOp, VARIABLE_REF_PROP_IDS );
		// need to also update the Name property if this is a copy paste operation
		updatePostPasteVariableReference(pasteOp, "Name");
	}
	
	/* ----------------------------------- IImplicitVariable implementaton ----------------------------------- */ 
	
	/** @return a reference to the name of the variable which will be implicitly created
	 * @see IImplicitVariable 
	 */ 
	public ResourceReference getImplicitVariableReference() {
		// The implicit variable is named by the Name property, so pasting must rename Name as well
		// as the referenced variables.
		return getVariableReference( "Name" );
	}

	/** @return Type of the variable which will be implicitly created
	 * @see IImplicitVariable 
	 */ 
	public String getVariableType() {
		return "com.jaltatia.sce.callflow.ui.blindTransfer";
	}

	/** @return names of fields it will have, or null, if it will not have fields
	 * @see IImplicitVariable 
	 */
	public String[] getFields() {
		// blindTransfer does not have a state field
		return null;
	}

	/** @return name of the variable which will be implicitly created - ie the value of the \c name property
	 * @see IImplicitVariable 
	 */ 
	public String getVariableName() {
		// Returns the name directly rather than through the Name reference; both come from the
		// same element.
		return getName();
	}
	
	/* ----------------------------------- INameBound implementaton ----------------------------------- */ 
	
	/**  @return whether the name is bound
	 * @see INameBound 
	 */
	public boolean isBound() {
		// Defaults to false when the name.bound property is unset.
		return getBooleanProperty( "name.bound", false );
	}
	
}
