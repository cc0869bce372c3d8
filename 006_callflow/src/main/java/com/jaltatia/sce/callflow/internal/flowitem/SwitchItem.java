package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Defines the Switch element in the Call Flow
 */
public class SwitchItem extends FlowItem {
	
	/**
	 * Property ID of the name of the variable to use for this switch statement.
	 */
	public static final String PROP_SWITCH_VAR = "switch.var";

	/**
	 * Property ID of the name of the field of the variable to use for this switch statement, if a struct variable is used.
	 */
	public static final String PROP_SWITCH_VAR_FIELD = "switch.field";

	/**
	 * The child node types supported by SwitchItem.
	 */
	private static final Class[] CHILDREN = { SwitchCase.class, SwitchDefault.class };

    /**
     * @see FlowItem#getSupportedChildTypes()
     */
    @Override
	protected Class[] getSupportedChildTypes() {
        // Only SwitchCase and SwitchDefault may be added beneath a switch; the superclass uses
        // this list for every type other than SwitchDefault.
        return CHILDREN;
    }

	/**
	 * @see FlowItem#acceptChild(Class)
	 */
	@Override
	public boolean acceptChild(Class childClass) {
		// Allow only one default case
		if (childClass.equals(SwitchDefault.class)) {
			// Counts existing SwitchDefault children, so a second default case is refused while
			// one is present; SwitchCase children are left to the supported-types check in the
			// superclass.
			if (childCountByType(new Class[] {SwitchDefault.class}, false)[0] == 0) {
				return true;
			} else {
				return false;
			}
		} 
		return super.acceptChild(childClass);
	}
	
    /**
     * Gets the reference to the resource the flow item this Switch statement refers to.
     * Returns the resource reference for the selected switch variable if it exists
     * OR Returns null if no switch variable is selected.
     *
     * @see FlowItem#getResourceReference()
     * @return A {@link ResourceReference} object or null if no variable is selected.
     */
    public ResourceReference getResourceReference() {
    	return getVariableReference(PROP_SWITCH_VAR);
    }
    
	/**
	 * @see FlowItem#updatePostPasteReferences(PasteOperation)
	 */
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		// Only the switch variable is remapped after a paste; the struct field name in
		// PROP_SWITCH_VAR_FIELD is kept as it was.
		updatePostPasteVariableReference(pasteOperation, PROP_SWITCH_VAR);
	}
}
