package com.jaltatia.sce.core.search;

import com.jaltatia.sce.core.search.internal.SearchScope;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores information required for search operation.
 */
public class SearchInput {
    /**
     * Defaults are case-sensitive, no element types selected and a limit of 0.
     */
    private String searchString = "Search for items";
    private boolean caseSensitive = true;
    private String[] searchElementTypes = new String[] {};
    private int searchLimit = 0;
    private Map<String, TreeParentMatchElement> projectNodes;
    private SearchScope searchScope;
    private boolean searchUnused;

    /**
     * Gets searchUnused value
     * 
     * @return searchUnused
     */
    public boolean isSearchUnused() {
        return searchUnused;
    }

    /**
     * Sets searchUnused value
     * 
     * @param searchUnused
     *            is the search unused
     */
    public void setSearchUnused(boolean searchUnused) {
        this.searchUnused = searchUnused;
    }

    /**
     * Gets the search string
     * 
     * @return A string that represents the search string.
     */
    public String getSearchString() {
        return searchString;
    }

    /**
     * Gets caseSensitive value
     * 
     * @return caseSensitive
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Sets caseSensitive value
     * 
     * @param caseSensitive
     *            is the search case sensitive
     */
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Sets the search string
     * 
     * @param searchString
     *            the string to search for
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    /**
     * Gets the search element types.
     * 
     * @return A string that represents the search element types.
     */
    public String[] getSearchElementTypes() {
        // Returns the internal array, not a copy, so changes made by callers affect this input.
        return searchElementTypes;
    }

    /**
     * Sets the search element types
     * 
     * @param searchElementTypes
     *            an array of search element type names
     */
    public void setSearchElement(String[] searchElementTypes) {
        this.searchElementTypes = searchElementTypes;
    }

    /**
     * Gets the search limit value.
     * 
     * @return search limit value
     */
    public int getSearchLimit() {
        return searchLimit;
    }

    /**
     * Sets the search limit value
     * 
     * @param searchLimit
     *            the search limit value
     */
    public void setSearchLimit(int searchLimit) {
        this.searchLimit = searchLimit;
    }

    /**
     * Sets the entries scope of the search.
     * 
     * @param searchScope
     *            the scope of the search.
     */
    public void setSearchScope(SearchScope searchScope) {
        this.searchScope = searchScope;
    }

    /**
     * Gets the entries scope of the search.
     * 
     * @return the scope of the search.
     */
    public SearchScope getSearchScope() {
        return this.searchScope;
    }

    /**
     * Adds pre-created project root node by name.
     * 
     * @param projectName
     *            the project name.
     * @param node
     *            the node.
     */
    public void addProjectNode(String projectName, TreeParentMatchElement node) {
        // The map is created on the first add, so lookups before any add return null.
        if (projectNodes == null) {
            projectNodes = new HashMap<String, TreeParentMatchElement>();
        }
        // A second node under the same project name replaces the first.
        projectNodes.put(projectName, node);
    }

    /**
     * Gets pre-created project root node by name.
     * 
     * @param projectName
     *            the project name.
     * @return the project node.
     */
    public TreeParentMatchElement getProjectNode(String projectName) {
        if (projectNodes == null) {
            return null;
        }

        return projectNodes.get(projectName);
    }
}
