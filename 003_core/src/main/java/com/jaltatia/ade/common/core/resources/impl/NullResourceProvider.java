/*
 * A provider that owns no resources: every project gets empty lists, isResource is always false,
 * and the resource id and adapters are null.
 */
package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.resources.IProject;

/**
 * Mainly used when needing to avoid <code>null</code>.
 * 
 * 
 */
public class NullResourceProvider implements IJaltatiaResourceProvider {

	public String getResourceId() {
		return null;
	}

	public Collection<String> getSortedResourceNames(IProject project) {
		// Collections.emptyList is immutable, so callers that add to the result get
		// UnsupportedOperationException.
		return Collections.emptyList();
	}

	public Collection<IJaltatiaResource> getSortedResources(IProject project) {
		return Collections.emptyList();
	}

	public boolean isResource(IJaltatiaResource resource) {
		return false;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

}
