package com.jaltatia.vp.admin.variables.internal;

import com.jaltatia.sce.core.IProjectUpgrade;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The upgrade step makes no changes and always reports success.
 */
public class ProjectUpgrade implements IProjectUpgrade {

	/** Representation for version 1 of different project related resource formats */
	public static int VERSION_10_05_10 = 1; /* 10.5.10 */
	

	/** The first version of the config description file */
	public static final int PROJECT_PDC_VERSION_FIRST = 1;

	/** The current version of the config description file */
	public static final int PROJECT_PDC_VERSION_CURRENT = VERSION_10_05_10;	

	
	/**
	 * Both the version and the monitor are ignored.
	 */
	public IStatus upgradingProject(IProject project, int version,
			IProgressMonitor monitor) throws CoreException {
		return Status.OK_STATUS;
	}
}
