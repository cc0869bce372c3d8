package com.jaltatia.sce.core.search;

import org.eclipse.swt.graphics.Image;

/**
 * Provides a reusable code for providing images used in search result.
 */
abstract public class AbstractSearchResultImageProvider implements
        ISearchResultImageProvider {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.sce.core.search.ISearchResultImageProvider#getImage(java.lang
     * .String)
     */
    @Override
    public Image getImage(String key) {
        // Default returns null, so callers such as SearchUIManager go on to try other providers.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.sce.core.search.ISearchResultImageProvider#getImage(com.jaltatia
     * .sce.core.search.TreeMatchElement)
     */
    @Override
    public Image getImage(TreeMatchElement element) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.sce.core.search.ISearchResultImageProvider#getText(com.jaltatia
     * .sce.core.search.TreeMatchElement)
     */
    @Override
    public String getText(TreeMatchElement element) {
        // Default text is the element's own name.
        return element.getName();
    }
}
