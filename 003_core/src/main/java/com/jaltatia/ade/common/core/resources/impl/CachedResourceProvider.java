/*
 * Caches per project a name-sorted collection of resources and a list of their names, built
 * together on first request. Subclasses fill the collection in loadResourceCollection. Either
 * getter calls loadCache on a miss, and invalidateCache drops both entries so the next call
 * reloads.
 */
package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;

public abstract class CachedResourceProvider implements IJaltatiaResourceProvider {

	private Map<IProject, Collection<String>> nameCache = new HashMap<IProject, Collection<String>>();
	private Map<IProject, Collection<IJaltatiaResource>> resourceCache = new HashMap<IProject, Collection<IJaltatiaResource>>();

	protected CachedResourceProvider() {
	}

	public Collection<String> getSortedResourceNames(IProject project) {
		Collection<String> names = nameCache.get(project);

		if (names == null) {
			loadCache(project);
			names = nameCache.get(project);
		}

		return names;
	}

	public Collection<IJaltatiaResource> getSortedResources(IProject project) {
		Collection<IJaltatiaResource> resources = resourceCache.get(project);

		if (resources == null) {
			loadCache(project);
			resources = resourceCache.get(project);
		}

		return resources;
	}

	protected abstract void loadResourceCollection(IProject project, Collection<IJaltatiaResource> resources);

	protected void invalidateCache(IProject project) {
		resourceCache.remove(project);
		nameCache.remove(project);
	}

	private void loadCache(IProject project) {
		// The TreeSet orders resources by name ignoring case and keeps the first of any names that
		// are equal ignoring case: adding Alpha, beta, alpha leaves [Alpha, beta].
		Collection<IJaltatiaResource> resources = new TreeSet<IJaltatiaResource>(JaltatiaResourceComparitor._INSTANCE);
		loadResourceCollection(project, resources);

		// Names are copied in the set's iteration order, so index i of the name list matches the
		// i-th resource.
		Collection<String> names = new ArrayList<String>(resources.size());
		for (IJaltatiaResource r : resources) {
			names.add(r.getName());
		}

		resourceCache.put(project, resources);
		nameCache.put(project, names);
	}

}
