package com.jaltatia.sce.core.search;

import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Interface for implementation search operation elements
 */
public interface ISearchOperation {
    /**
     * Sets the plugin id.
     * 
     * @param id
     *            the plug-in id
     */
    void setId(String id);

    /**
     * Gets the plug-in id
     * 
     * @return the plug-in id
     */
    String getId();

    /**
     * Executes a search operation.
     * 
     * @param input
     *            the input data for searching
     * @param collector
     *            the collector for the found elements
     */
    void execute(SearchInput input, ISearchResultCollector collector);

    /**
     * Executes the unused search operation on a given scope and list of
     * resources.
     * 
     * @param searchInput
     *            the search input object
     * @param listToFilter
     *            the list of resources to filter
     * @param project
     *            the project that will be search in
     * @return a filtered list of resources
     */
    Map<String, String[]> executeUnusedSearch(SearchInput searchInput,
            Map<String, String[]> listToFilter, IProject project);
}
