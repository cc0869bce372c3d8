package com.jaltatia.sce.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface to implement for providing Project Generation Extension.
 * Implemented classes are intended to create project resources.
 * 
 *
 */
public interface IProjectFileGenerator
{
	/**
	 *  Called during project creation. Used for creating blank project resources for a particular project type.
	 * 
	 * @param monitor  the monitor to be used for reporting progress
	 * 	 and response to cancellation. The monitor is never <code>null</code>.
	 * @throws CoreException Thrown on unspecified error
	 */
	void generate(IProgressMonitor monitor) throws CoreException;
}
