package com.jaltatia.ade.common.core.resources;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

/**
 * The same listing contract as IJaltatiaResourceProvider, narrowed to the resources of one language.
 */
public interface IJaltatiaLanguageResourceProvider extends IJaltatiaResourceProvider {
    /**
     * Returns ordered names of all language resources. When adapter
     * contributes more then one resource type they should be able to group
     * resources into categories.
     * @see (IJaltatiaLanguageResource.getLanguage())
     *
     * @param project
     * @return
     */
    Collection<String> getSortedResourceNames(IProject project,
            String language);

    /**
     * Returns ordered items of all language resources. When adapter
     * contributes more then one resource type they should be able to group
     * resources into categories.
     * @see (IJaltatiaLanguageResource.getLanguage())
     *
     * @param project
     * @return
     */
    Collection<IJaltatiaResource> getSortedResources(IProject project,
            String language);
}
