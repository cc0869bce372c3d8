package com.jaltatia.sce.core.search;

/**
 * Interface for reporting found search elements
 */
public interface ISearchResultCollector {
    /**
     * Accepts the search result
     * 
     * @param element
     *            the element to be accepted.
     */
    public void accept(TreeMatchElement element);
}
