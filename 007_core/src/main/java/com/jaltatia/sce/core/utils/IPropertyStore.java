package com.jaltatia.sce.core.utils;

import com.jaltatia.ade.common.core.utils.IPropertyProvider;

import java.util.Collection;

/**
 * This interface provides methods for querying any property file.
 * 
 */

public interface IPropertyStore extends IPropertyProvider {

    /**
     * Gets the identifier of this property store.
     * 
     * @return the identifier of this property store.
     */
    public String getId();

    /**
     * Adds a property store to nested property stores.
     * 
     * @param propertyStore
     *            The property store to add to nested property stores.
     */
    public void putPropertyStore(IPropertyStore propertyStore);

    /**
     * Gets the nested property store specified by the identifier.
     * 
     * @param id
     *            the identifier of the nested property store.
     * @return the nested property store specified by the identifier.
     */
    public IPropertyStore getPropertyStore(String id);

    /**
     * Removes the nested property store specified by the identifier.
     * 
     * @param id
     *            the identifier of the nested property store.
     * @return the nested property store specified by the identifier.
     */
    public IPropertyStore removePropertyStore(String id);

    /**
     * Gets the all nested property store identifiers.
     * 
     * @return a read-only collection of the all available nested property store
     *         identifiers.
     */
    public Collection<String> getNestedPropertyStoreIds();

    /**
     * Returns the list of available property names.
     * 
     * @return the list of available property names. Will never be
     *         <code>null</code>.
     */
    public Collection<String> getPropertyValues();

    /**
     * Returns an attribute value from resource properties file.
     * 
     * @param key
     *            The attribute key.
     * @return the attribute value.
     */
    public String getAttribute(String key);
    
    /**
     * Sets the value for the specified key.
     * 
     * @param key The key to set.
     * @param value The value to set.
     * 
     */
    public void setAttribute(String key, String value);
}
