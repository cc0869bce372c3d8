package com.jaltatia.ade.common.core.resources;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Contributes resources for a project. getResourceId identifies the provider and isResource tells
 * whether a resource belongs to it.
 */
public interface IJaltatiaResourceProvider extends IAdaptable {
	/**
	 * Returns ordered names of all resources. When adapter contributes more
	 * then one resource type they should be able to group resources into
	 * categories.
	 * 
	 * @param project
	 * @return
	 */
	Collection<String> getSortedResourceNames(IProject project);

	/**
	 * Returns ordered items of all resources. When adapter contributes more
	 * then one resource type they should be able to group resources into
	 * categories.
	 * 
	 * @param project
	 * @return
	 */
	Collection<IJaltatiaResource> getSortedResources(IProject project);

	/**
	 * Get resource id
	 * 
	 * @return
	 */
	String getResourceId();

	/**
	 * Is given resource mine?
	 * 
	 * @param resource
	 * @return
	 */
	boolean isResource(IJaltatiaResource resource);
}
