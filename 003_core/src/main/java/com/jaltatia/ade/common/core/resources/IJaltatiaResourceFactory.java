package com.jaltatia.ade.common.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Interface class used by the IToolkit instances to create IJaltatiaResource for
 * different contexts
 *
 */
public interface IJaltatiaResourceFactory {

    /**
     * Generates the IJaltatiaResource to be used by the different IToolkit
     * instances
     *
     * @param adapt
     *            IAdaptable adaptable
     * @return IJaltatiaResource
     * @throws CoreException
     */
    IJaltatiaResource newInstance(IAdaptable adapt) throws CoreException;
}
