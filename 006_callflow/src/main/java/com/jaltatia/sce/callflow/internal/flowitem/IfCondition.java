/*
 * Declares the IfCondition flow item, a boolean expression that accepts the Data child types plus
 * at most one BooleanOperator. The single operator child is found by scanning the children, and
 * Next is declared as the child that must come last. Variable references are gathered and updated
 * after a paste through the inherited VARIABLE_REF_PROP_IDS.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * IfCondition flow object
 */
public class IfCondition extends BooleanExpression {

	static final Class[] ADDITIONAL_CHILD_TYPES = {BooleanOperator.class};
    
	protected Class[] getSupportedChildTypes() 
	{
		// Arrays.asList returns a fixed-size view, so it is copied into an ArrayList before types
		// are added; this also leaves Data.CHILD_TYPES itself unchanged.
		List<Class> childTypes = new ArrayList<Class>(Arrays.asList(Data.CHILD_TYPES));
		
		for (Class childType : ADDITIONAL_CHILD_TYPES) 
		{
			childTypes.add(childType);
		}
		
		// Builds a new array on every call, with the Data types first and BooleanOperator after
		// them.
		return childTypes.toArray(new Class[]{});
	}
	
    public Set<ResourceReference> getResourceReferences() 
    {
    	return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }    
    
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
   		updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
    }
    
	/**
	 * Returns the first BooleanOperator child, or null if there is none. acceptChild keeps the
	 * count at one or fewer.
	 */
	public BooleanOperator getBooleanOperatorItem() {
		for (IFlowItem item : getChildren()) {
			if (item instanceof BooleanOperator) {
				return (BooleanOperator) item;
			}
		}
		return null;
	}
    
    
    @Override
    public boolean acceptChild(Class childClass) {
		// A second BooleanOperator is refused. For example, with one operator already present,
		// count[0] is 1 and the call returns false.
		if (childClass.equals(BooleanOperator.class)) {
			int[] count = childCountByType(new Class[] { BooleanOperator.class }, false);
			if (count[0] == 0) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			// Every other child type falls back to the inherited rule.
			return super.acceptChild(childClass);
		}
	}
    
    public Class getChildForcedLast() {
		return Next.class;
	}
}
