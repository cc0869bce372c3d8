/*
 * Maps a project nature and a resource type id to a single IJaltatiaResourceGenerator, read once
 * from the extension registry into a static map keyed nature-resourceId. Loading takes two passes:
 * resourceGenerator elements create a generator and register it under each nested nature, then
 * generatorReference elements copy an existing entry from a base nature to another nature. A
 * lookup by resource first asks the resource to adapt to IJaltatiaResourceType for its id, and
 * otherwise uses the id of the provider that ResourceProviders finds for it.
 */
package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceGenerator;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class ResourceGenerators {

	// Extension point id
	private static final String EP_NAME = "com.jaltatia.ade.common.core.avResourceGenerator";

	// Elements:
	private static final String ELEM_RESOURCE_GENERATOR = "resourceGenerator";
	private static final String ELEM_NATURE = "nature";
	private static final String ELEM_GENERATOR_REFERENCE = "generatorReference";

	// Attributes:
	private static final String ATTR_GENERATOR = "generator";
	private static final String ATTR_RESOURCEID = "resourceId";
	private static final String ATTR_ID = "id";
	private static final String ATTR_BASE_NATURE = "baseNatureId";
	private static final String ATTR_NATURE_ID = "natureId";

	/**
	 * Stays null until the first lookup; loadGeneratorMap then fills it and keeps it for the life
	 * of the class.
	 */
	private static Map<String, IJaltatiaResourceGenerator> generatorMap = null;

	private static String getGeneratorKey(String nature, String resourceId) {
		// For nature n1 and type t1 the key is n1-t1; a null part becomes the text null.
		return String.format("%s-%s", nature, resourceId);
	}

	private static void loadGeneratorMap() throws CoreException {
		if (generatorMap != null) {
			return;
		}

		generatorMap = new HashMap<String, IJaltatiaResourceGenerator>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint ep = registry.getExtensionPoint(EP_NAME);

		List<IConfigurationElement> refElements = new LinkedList<IConfigurationElement>();

		for (IExtension ext : ep.getExtensions()) {
			for (IConfigurationElement elem : ext.getConfigurationElements()) {
				if (elem.getName().equals(ELEM_RESOURCE_GENERATOR)) {
					String resourceType = elem.getAttribute(ATTR_RESOURCEID);

					// One instance is created per resourceGenerator element and shared by every
					// nature listed under it.
					IJaltatiaResourceGenerator generator = (IJaltatiaResourceGenerator) elem
							.createExecutableExtension(ATTR_GENERATOR);

					for (IConfigurationElement nElem : elem.getChildren(ELEM_NATURE)) {
						String natureId = nElem.getAttribute(ATTR_ID);

						String key = getGeneratorKey(natureId, resourceType);

						// Any second registration for the same key, from any contributor, stops
						// loading with an AssertionError.
						if (generatorMap.containsKey(key)) {
							throw new AssertionError(
									"Multiple resource generators configured for the same resource type (\""
											+ resourceType + "\") and project nature (\"" + natureId
											+ "\").  This is not currently supported.");
						}

						generatorMap.put(key, generator);
					}
				} else if (elem.getName().equals(ELEM_GENERATOR_REFERENCE)) {
					// Save for later processing after all the standard
					// generators have been processed
					refElements.add(elem);
				}
			}
		}

		// References run only after every plain generator is registered, so their base may come
		// from any extension. A reference whose base is itself a reference resolves only if that
		// one appeared earlier in this list.
		for (IConfigurationElement elem : refElements) {
			String baseNature = elem.getAttribute(ATTR_BASE_NATURE);
			String resourceType = elem.getAttribute(ATTR_RESOURCEID);
			String natureId = elem.getAttribute(ATTR_NATURE_ID);

			String newKey = getGeneratorKey(natureId, resourceType);

			if (generatorMap.containsKey(newKey)) {
				throw new AssertionError("Multiple resource generators configured for the same resource type (\""
						+ resourceType + "\") and project nature (\"" + natureId
						+ "\").  This is not currently supported.");
			}

			String origKey = getGeneratorKey(baseNature, resourceType);
			IJaltatiaResourceGenerator generator = generatorMap.get(origKey);

			// A reference to a base nature that has no generator for this type fails with a
			// CoreException naming the contributor.
			if (generator == null) {
				throw new CoreException(new Status(IStatus.ERROR, elem.getContributor().getName(),
						"No resource generator found for resource type (\"" + resourceType + "\") and project nature (\""
								+ natureId + "\")."));
			}

			generatorMap.put(newKey, generator);
		}
	}

	/**
	 * Returns an <code>IJaltatiaResourceGenerator</code> for the given project and
	 * resource type.
	 * 
	 * @param nature
	 *            The extended nature for the project.
	 * @param resourceId
	 *            The id of the resource type (resourceId).
	 */
	public static IJaltatiaResourceGenerator getResourceGenerator(String nature, String resourceId) throws CoreException {
		// The map is loaded lazily on the first lookup by either overload.
		if (generatorMap == null) {
			loadGeneratorMap();
		}

		// Gives null when no generator is registered for the key.
		return generatorMap.get(getGeneratorKey(nature, resourceId));
	}

	/**
	 * Returns an <code>IResourceGenerator</code> for the given project and
	 * resource.
	 * 
	 * @param nature
	 *            The extended nature for the project.
	 * @param resource
	 *            The <code>IJaltatiaResource</code>
	 * @return The <code>IJaltatiaResourceGenerator</code> for the resource.
	 */
	public static IJaltatiaResourceGenerator getResourceGenerator(String nature, IJaltatiaResource resource)
			throws CoreException {
		// JaltatiaResourceType adapts to itself, so typed resources resolve directly by their id.
		IJaltatiaResourceType type = resource.getAdapter(IJaltatiaResourceType.class);
		if (type != null) {
			return getResourceGenerator(nature, type.getId());
		}

		// The jaltatia resource is unknown
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderByResource(resource);

		// The jaltatia resource is not known to us
		if (provider == null) {
			// No provider claims this resource, so it has no generator.
			return null;
		}

		// Get the generator
		return getResourceGenerator(nature, provider.getResourceId());
	}
}
