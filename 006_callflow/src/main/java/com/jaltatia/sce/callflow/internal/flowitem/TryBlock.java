package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * Defines the TryBlock flow item in the Call Flow, allowing the use of the
 * try/catch block.
 *
 */
public class TryBlock extends FlowItem {

    /**
     * @see FlowItem#getSupportedChildTypes()
     */
    @Override
	protected Class[] getSupportedChildTypes() {
    	return Data.CHILD_TYPES;
    }
    
	/**
	 * @see FlowItem#acceptChild(Class)
	 */
	@Override
	public boolean acceptChild(Class childClass) {
		// A CatchBlock is accepted even though it is not in Data.CHILD_TYPES; every other type is
		// decided by that list.
		if (childClass.equals(CatchBlock.class)) {
			return true;
		} 
		return super.acceptChild(childClass);
	}
	
}
