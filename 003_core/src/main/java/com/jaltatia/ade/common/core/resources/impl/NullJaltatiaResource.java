/*
 * An IJaltatiaResource that carries nothing: getName, getProject and every getAdapter call return
 * null, so callers must still check those results.
 */
package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;

import org.eclipse.core.resources.IProject;

/**
 * Mainly used when needing to avoid <code>null</code>.
 * 
 * 
 */
public class NullJaltatiaResource implements IJaltatiaResource {

	private static final String NULL = "";

	public String getName() {
		return null;
	}

	public IProject getProject() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return null;
	}

	public String toString() {
		return NULL;
	}
}
