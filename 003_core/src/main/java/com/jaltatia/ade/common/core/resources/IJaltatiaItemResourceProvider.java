package com.jaltatia.ade.common.core.resources;

import org.eclipse.core.resources.IProject;

/**
 * A provider that can look up a single resource by name within a project.
 */
public interface IJaltatiaItemResourceProvider extends IJaltatiaResourceProvider {
    /**
     * Gets resource interface for given item name.
     * @param project
     * @param itemName
     * @return IJaltatiaResource A resource for given item name.
     */
    IJaltatiaResource getResource(IProject project, String itemName);
}
