package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;

import org.eclipse.core.resources.IProject;

public class JaltatiaResourceType extends JaltatiaResource implements IJaltatiaResourceType {

	private final String resourceTypeId;

	public JaltatiaResourceType(IProject project, String name, String resourceTypeId) {
		super(project, name);
		this.resourceTypeId = resourceTypeId;
	}

	public String getId() {
		return resourceTypeId;
	}

	/**
	 * Answers IJaltatiaResourceType itself so that the generator lookup can read its id; everything
	 * else falls back to the base adapters.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IJaltatiaResourceType.class)) {
			return this;
		}

		return super.getAdapter(adapter);
	}

	/**
	 * Appends the type id, for example "proj/menu  (type: x)".
	 */
	public String toString() {
		return super.toString() + "  (type: " + getId() + ")";
	}

}
