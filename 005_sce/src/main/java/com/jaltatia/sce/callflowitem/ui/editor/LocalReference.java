package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.sce.core.ResourceReference;

/**
 * Reference to a local variable of a flow node (type IFlowItem.LOCAL_VARIABLE_ID), given by the
 * variable edit parts as their adapter so the item editor can highlight the items using it.
 */
public class LocalReference extends ResourceReference {

	/**
	 * Equality comes from ResourceReference, so this never equals a plain reference with the same
	 * name and type.
	 */
	public LocalReference(String name, String type) {
		super(name, type);
	}
}
