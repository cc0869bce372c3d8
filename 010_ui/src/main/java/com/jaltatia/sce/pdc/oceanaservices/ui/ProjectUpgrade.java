package com.jaltatia.sce.pdc.oceanaservices.ui;

import com.jaltatia.sce.core.IProjectUpgrade;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Upgrades projects that use this data connector to the next version.
 */
public class ProjectUpgrade implements IProjectUpgrade {
	
    public static final int VERSION_01_26_11 = 1;

    /**
     * Version definition of "next" version.
     */
    public static final int VERSION_01_27_11 = 2;
 
    @Override
    public IStatus upgradingProject(final IProject project, int toVersion, IProgressMonitor pm) throws CoreException {
        // When this data connector is added to other versions of connectors, this condition should only
		// return true for the versions this data connector supports.
        if (toVersion == VERSION_01_27_11 && project.hasNature("com.jaltatia.sce.core.speechnature")) {
            pm.subTask("Doing update for next version");

            // For this version, there is nothing to do..

            try {
				
				// Reports a single unit of work to keep the monitor's progress count consistent.
				pm.worked(1);
                return Status.OK_STATUS;
                
            } catch (Exception e) { // catch all the exceptions that might occur during the update for a specific version, and wrap them and appropriate message details...
                String msg = 
                    "Error updating project for xxx.  Failed to update xxx" +
                    ".\n" +
                    "Advanced update to version: " + toVersion;
                // Any failure is wrapped as an ERROR status under this plugin's id.
                throw new CoreException(new Status(IStatus.ERROR, Constants.PLUGIN_ID, 0, msg, e));
            }
        }

        return Status.OK_STATUS;
    }
}
