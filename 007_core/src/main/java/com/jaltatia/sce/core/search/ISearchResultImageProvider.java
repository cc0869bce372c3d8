package com.jaltatia.sce.core.search;

import org.eclipse.swt.graphics.Image;

/**
 * Interface for implementing search result image provider elements.
 */
public interface ISearchResultImageProvider {
    /**
     * Gets an image based on the key
     * 
     * @param key
     *            the key to be used when searching for the image
     * @return the found image. Returns null if the image is not found.
     */
    Image getImage(String key);

    /**
     * Gets an image based on the element informations
     * 
     * @param element
     *            the informations used when searching for the image
     * @return the found image. Returns null if the image is not found
     */
    Image getImage(TreeMatchElement element);

    /**
     * Gets a text based on the element informations
     * 
     * @param element
     *            the informations used when searching for the image
     * @return the found text. Returns null if the text is not found
     */
    String getText(TreeMatchElement element);
}
