package com.jaltatia.ade.common.core.resources;

import org.eclipse.core.runtime.CoreException;

/**
 * Exposes resource properties by id; getPropertyIds lists the ids accepted by getProperty.
 */
public interface IJaltatiaPropertyResource {
    /**
     * Gets available properties ids.
     *
     * @return
     */
    String[] getPropertyIds();

    /**
     * Gets value of property for the given property id.
     *
     * @param id
     *            property id
     * @return value
     * @throws CoreException
     */
    Object getProperty(String id) throws CoreException;

}
