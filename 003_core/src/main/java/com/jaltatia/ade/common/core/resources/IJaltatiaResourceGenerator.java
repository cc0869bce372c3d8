package com.jaltatia.ade.common.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface used by the Jaltatia Resource Generator extension registered with CORE
 * Plugin.
 *
 */
public interface IJaltatiaResourceGenerator {

    /**
     * Generates the handler to be used by the IToolkit
     *
     * @param resource
     *            IJaltatiaResource iJaltatiaResource
     * @param monitor
     *            IProgressMonitor monitor
     * @return IStatus
     * @throws CoreException
     */
    IStatus generate(IJaltatiaResource resource, IProgressMonitor monitor)
            throws CoreException;
}
