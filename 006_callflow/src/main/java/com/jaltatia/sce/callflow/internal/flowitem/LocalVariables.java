/*
 * Declares a container flow item for local variables that accepts only simple and complex
 * variables, looked up by "Name" with letter case ignored. Adding a child changes its name until
 * it is unique. A new, empty complex variable that is not a copy gets a starter field. Removing a
 * child also removes the variable from the root Data item.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;

/**
 * Local variables flow object
 */
public class LocalVariables extends FlowItem {
	
	static final Class[] CHILD_TYPES = new Class[] {
		SimpleVariable.class, ComplexVariable.class };


	protected Class[] getSupportedChildTypes() {
		return CHILD_TYPES;
	}

	/**
	 * Matching ignores case, so "Count" and "count" count as the same variable.
	 */
	public boolean variableExists(String name) {
		boolean exists = false;
		for (IFlowItem item : getChildren()) {
			if (name.equalsIgnoreCase(
					item.getProperty("Name"))) {
				exists = true;
				break;
			}
		}
		return exists;
	}
	
	/**
	 * Uses the same case-insensitive match as variableExists and returns the first hit, or null.
	 */
	public IFlowItem getVariableItem(String name) {
		for (IFlowItem item : getChildren()) {
			if (name.equalsIgnoreCase(
					item.getProperty("Name"))) {
				return item;
			}
		}
		return null;
	}

	public void removeChild(IFlowItem child) {
		super.removeChild(child);
		// The name is read after the child has been removed from this container and is then
		// removed from the root Data item. getRoot must return a Data instance, or the cast fails.
		String varName = child.getProperty("Name");
		((Data) getRoot()).removeVariable(varName);
	}
	
	public void addChild(IFlowItem child) {
		String varName = child.getProperty("Name");
		// Suffixes build on each other: if "x" exists it becomes "x1", and if "x1" also exists it
		// becomes "x12".
		int count = 1;
		
		while (variableExists(varName)) {
			varName += count++;
		}
		child.setProperty("Name", varName);
		
		// Only a new, childless, non-copy complex variable gets a starter field; copies keep the
		// fields they already have.
		if (child instanceof ComplexVariable && 
				child.getChildren().size() == 0 &&
				!((ComplexVariable) child).isCopy()) {
			// add field
			ApplicationFlow flow = (ApplicationFlow) getFlow();
			// If the item is not in a flow, no field is added, because no object ID can be
			// assigned.
			if (flow != null) {
				ComplexVariableField field = new ComplexVariableField();
				field.setFlowObjectId(flow.getNextObjectId());
				child.addChild(field);
				field.setName("newvarfield0");
			}
		}
		
		// The child is added only after its final name is set, so the name check never sees the
		// child itself.
		super.addChild(child);
	}
    
}
