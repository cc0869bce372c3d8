package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IRuntimeDataStorage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Utility methods for working with runtime data storage extension point 
 * <code>com.jaltatia.ade.common.core.runtimeDataStorage</code>.
 *
 */
public final class RuntimeDataStorage {

	/** The runtime data storage extension point identifier. */
	private static final String EP_NAME = "com.jaltatia.ade.common.core.runtimeDataStorage"; //$NON-NLS-1$
	
	/** The XML element "runtimeDataStorage". */
	private static final String ELEM_DATA_STORAGE = "runtimeDataStorage"; //$NON-NLS-1$
	
	/** The XML attribute "resourceId" in element "runtimeDataStorage". */
	private static final String ATTR_RESOURCEID = "resourceId"; //$NON-NLS-1$
	
	/** The XML element "nature". */
	private static final String ELEM_NATURE = "nature"; //$NON-NLS-1$
	
	/** The XML attribute "class". */
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	
	/** The XML attribute "id". */
	private static final String ATTR_ID = "id"; //$NON-NLS-1$	
	
	/**
	 * Returns the runtime data storage interface for a resource identifier and project.
	 *
	 * @param resourceId
	 *            the resource identifier
	 * @param project
	 *            the AVLOS project
	 * @return a IRuntimeDataStorage or <code>null</code> if there is no runtime data storage
	 * 	       for given resource identifier and project.
	 * @throws CoreException
	 */
	public static IRuntimeDataStorage getDataStorage(String resourceId, IProject project) throws CoreException {
		// The registry is read on every call and nothing is cached.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint ep = registry.getExtensionPoint(EP_NAME);
		for (IExtension ext : ep.getExtensions()) {
			for (IConfigurationElement elem : ext.getConfigurationElements()) {
				if (elem.getName().equals(ELEM_DATA_STORAGE)) {
					String resourceType = elem.getAttribute(ATTR_RESOURCEID); 
					// resourceId must not be null, or this throws NullPointerException. The first
					// element in registry order that matches, with any listed nature present, is
					// used.
					if (resourceId.equals(resourceType)) {
						for (IConfigurationElement nature : elem.getChildren(ELEM_NATURE)) {
							String natureId = nature.getAttribute(ATTR_ID);
							// hasNature throws CoreException when the project does not exist or is
							// closed, and that exception propagates to the caller.
							if (project.hasNature(natureId)) {
								// A new instance is created on each call. The class is read from
								// the runtimeDataStorage element itself, not from the nature
								// child.
								return (IRuntimeDataStorage)elem.createExecutableExtension(ATTR_CLASS);
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Prohibits instantiation of this class.
	 */
	private RuntimeDataStorage() {
	}
}
