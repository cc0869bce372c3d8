package com.jaltatia.sce.core.search;

/**
 * Provides a reusable code for opening the result.
 */
abstract public class AbstractSearchMatchOpener implements ISearchMatchOpener {
    /**
     * Finds the parent node that match the type
     * 
     * @param element
     *            the child node to get the parent from
     * @param type
     *            the parent's expected type
     * @return the parent node that match the type
     */
    final protected TreeMatchElement getParentElementByType(TreeMatchElement element, int type) {
        // Walks upward starting with the element itself, so an element already of the requested
        // type is returned unchanged; returns null once the root is passed without a match.
        if (element.getType() == type) {
            return element;
        }

        if (element.getParent() != null) {
            return getParentElementByType(element.getParent(), type);
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.sce.core.search.ISearchMatchOpener#open(com.jaltatia.sce.core
     * .search .TreeMatchElement)
     */
    @Override
    abstract public void open(TreeMatchElement element);
}
