/*
 * Upgrades open projects to the current version of each registered pluggable connector that
 * supplies an upgrade class. projectIDEUpdateCheck walks the connectors. For each one,
 * updateProjectsforPDC collects the enabled projects of a supported nature whose recorded version
 * differs from the connector's, asks the user to confirm unless the stored toggle says otherwise,
 * and runs PDCProjectVersionUpgradeOperation in a progress dialog. The operation moves each
 * project up one version at a time through the upgrade class, stops that project at its first
 * error, and then records the last version reached on the connector.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectUpgrade;
import com.jaltatia.sce.core.IProjectVersionUpgradeMgr;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class PDCProjectVersionUpgradeMgr implements IProjectVersionUpgradeMgr {
    
    /**
     * Passed to ProgressMonitorDialog.run as both fork and cancelable, so the operation runs in
     * the calling thread and the dialog offers no cancel button.
     */
    private final static boolean FORK_OPERATION = false;
    
    /** preference key for "ignore the warning message for project upgrade)" */
    private static final String IGNORE_WARN = "com.jaltatia.sce.core.pdcprojectupgrade.ignorewarn"; 
    
    private static final Logger LOGGER = Logger.getLogger(PDCProjectVersionUpgradeMgr.class); 
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void projectIDEUpdateCheck(IProject[] projects) {
        Collection<PluggableConnector> connectors = PluggableConnector.getRegisteredConnectors();
        for (PluggableConnector connector : connectors) {
            // Connectors without an upgrade class, or whose current version is zero or less, are
            // never offered upgrades.
            if (connector.getUpgradeClass() != null && connector.getCurrentVersion() > 0) {        
                updateProjectsforPDC(projects, connector);    
            }
        }
    }

    /**
     * Checks each open project to see if a PDC update operation needs to be run, and if it does, 
     * performs the update.
     * @param projects all the open projects in the workspace.
     * @param connector the pluggable connector
     */
    public void updateProjectsforPDC(IProject[] projects, PluggableConnector connector) {                
        Map<IProject, Integer> projectsToBeUpdated = new HashMap<IProject, Integer>();
        for (IProject project : projects) {
            PluggableConnector.PluginState enabledState =  PluggableConnector.getPluggableExtensionStateForProject(connector.getConnectorId(), project);
            // A project is queued only when the connector supports its nature and is enabled for
            // it. Any recorded version other than the current one queues it, and that version
            // becomes the starting point of its upgrade.
            if (connector.supportsProjectsNature(project) && enabledState == PluggableConnector.PluginState.ENABLED) { 
                final int projectVersion = connector.getPDCVersionForProject(project);
                if (projectVersion != connector.getCurrentVersion()) {
                    projectsToBeUpdated.put(project, projectVersion);
                }
            }
        }
        
        if (projectsToBeUpdated.isEmpty()) {
            LOGGER.debug("No projects require updating.");
            return;
        }

        //  Prompt the user to run PDC updates on or one or more of the projects.
        IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
        // An unset key gives an empty string, so the question is shown. Only the stored value
        // MessageDialogWithToggle.ALWAYS skips it, and the toggle dialog writes its choice back
        // under IGNORE_WARN.
        final String ignoreWarn = prefStore.getString(IGNORE_WARN);
        if (!ignoreWarn.equals(MessageDialogWithToggle.ALWAYS)) {
            String loc = connector.getConnectorId();
            final String msg = "Project upgrade is about to run for Pluggable Connector " + 
                                loc + " on open projects, this is a non-reversable operation.  Do you want to continue?"; //$NON-NLS-1$ //$NON-NLS-2$

            // user has opted to not ignore the warning this time, so open the warning dialog.
            Shell shell = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell();

            //3 - no
            MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(shell, "Upgrade Project", msg,
                    "Do not show me this message again", false, prefStore, IGNORE_WARN); //$NON-NLS-1$
            final int response = dlg.getReturnCode();
            // Only the "Yes" button's id proceeds with the upgrade. Any other code, including
            // closing the dialog, cancels it.
            if (response != IDialogConstants.YES_ID) { // no
                return;
            }
        }    
        
        try {
            Shell shell = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
            // With fork false, this call returns only after every queued project has been
            // processed. Failures thrown out of the operation arrive as InvocationTargetException
            // and are logged here, not rethrown.
            new ProgressMonitorDialog(shell).run(FORK_OPERATION, FORK_OPERATION,
                    new PDCProjectVersionUpgradeOperation(projectsToBeUpdated, connector));
        } catch (InvocationTargetException exp) {
            LOGGER.error("Error running project upgrade", exp);
            Log.log(IStatus.ERROR, "Error running project upgrade", exp, CorePlugin.getPluginId());
        } catch (InterruptedException exp) {
            LOGGER.error("Project upgrade interrupted", exp);
            Log.log(IStatus.ERROR, "Project upgrade interrupted", exp, CorePlugin.getPluginId());
        }    
    }
    
    /**
     * Operation that runs project PDC update.
     * 
     */
    static class PDCProjectVersionUpgradeOperation extends WorkspaceModifyOperation {
        
        /**
         * Maps each project to the version it had when it was queued. Its upgrade starts at the
         * version after this one.
         */
        private final Map<IProject,Integer> projectVersionMap;
        private final PluggableConnector connector;

        public PDCProjectVersionUpgradeOperation(Map<IProject,Integer> projectVersionMap, PluggableConnector connector) {
            this.projectVersionMap = projectVersionMap;
            this.connector = connector;
        }

        @Override
        protected void execute(IProgressMonitor monitor) throws CoreException,
                InvocationTargetException, InterruptedException {
            
            LOGGER.debug("executing project PDC upgrades for " + connector.getConnectorId());
            
            //Calculate the total number of versions to update each project.
            //Each version is worth 100 points.
            final int pointsPerVersionUpdate = 100;
            // Each missing version costs 100 units. For example, current version 5 with projects
            // at 3 and 4 gives (2 + 1) * 100 = 300 units, and each version step in updateProject
            // hands its 100 to a SubProgressMonitor.
            int totalWork = 0;
            for (Integer projVer : projectVersionMap.values()) {
                totalWork += (connector.getCurrentVersion() - projVer.intValue()) * pointsPerVersionUpdate;
            }
            
            LOGGER.debug("Total work for upgrading " + projectVersionMap.size() + " projects: " + totalWork); 
            monitor.beginTask("Updating project... ", totalWork);
            
            // Projects are processed in HashMap order, which is unspecified. An error stops only
            // that project's own loop, so the remaining projects are still upgraded.
            for (Map.Entry<IProject, Integer> entry : this.projectVersionMap.entrySet()) {
                LOGGER.debug("project PDC upgrade:  " + entry.getKey().getName());
                monitor.setTaskName("Updating project: " + entry.getKey().getName());
                this.updateProject(entry.getKey(), entry.getValue(), this.connector,monitor);
            }
            monitor.done();
            LOGGER.debug("executing project PDC upgrades for" + connector.getConnectorId()+" --DONE");
        }

        /**
         * Updates the specified project to the current version, and updates the
         * last version updated via version preferences.
         * 
         * @param project project to be updated.
         * @param fromVersion version to start update from (not included).
         * @param connector to be updated.
         * @param monitor for progress feedback.
         * @throws CoreException if error occurs.
         */
        private void updateProject(IProject project, int fromVersion, PluggableConnector connector,
          IProgressMonitor monitor) throws CoreException {
            
            // Collects the non-OK results of every step. Its severity is the highest among the
            // added children, and that severity decides whether the loop stops.
            final MultiStatus status = new MultiStatus(CorePlugin.getPluginId(), IStatus.OK, 
                    "Update status. Project: " + project.getName(), null); 
          
            int latestProjectVersion = fromVersion;
            // Versions are applied one at a time in ascending order. For example, from 2 with
            // current version 4, the upgrade class is called for 3 and then for 4.
            for (int v = fromVersion + 1; v <= connector.getCurrentVersion(); v++) {
                LOGGER.debug("updating to project version# " + v);
                
                final int toVersion = v;
                
                final IProgressMonitor subMon = new SubProgressMonitor(monitor, 100);
                try {
                    
                    final IProjectUpgrade updater = connector.getUpgradeClass();
                    final IStatus tmp = updater.upgradingProject(project, toVersion, subMon);

                    // The comparison is by reference, so only the shared Status.OK_STATUS instance
                    // is skipped. Any other status is added, though one with OK severity does not
                    // raise the overall severity.
                    if (tmp != Status.OK_STATUS) {
                       status.add(tmp);
                    }
                    
                } catch (CoreException exp) {
                    LOGGER.error("Caught exception upgrading project.  Project \"" + 
                            project.getName() + "\" update class: " + connector.getConnectorId(), exp); 
                    // Exceptions become child statuses instead of being thrown, so the severity
                    // check below sees them and stops the loop.
                    status.add(exp.getStatus());
                } catch (Exception exp) {
                    final String msg = "Caught exception upgrading project.  Project \"" + 
                        project.getName() + "\" update class: " + connector.getConnectorId();
                    LOGGER.error(msg, exp); 
                    
                    status.add(new Status(IStatus.ERROR, 
                            CorePlugin.getPluginId(), IStatus.OK, msg, exp));
                }
               
                // Warnings and info statuses do not stop the upgrade. On the first error, the
                // message box is posted with asyncExec to the display thread, and the loop ends
                // without advancing latestProjectVersion.
                if (status.getSeverity() >= IStatus.ERROR) {
                    LOGGER.error("Error updating project \"" + project.getName() 
                        + "\" to version #" + v);
                    final Display display = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay();
                    display.asyncExec(new Runnable() {
                         @Override
                         public void run() {
                            MessageDialog.openError(display.getActiveShell(), "Error", 
                                    "Orchestration Designer failed to update project \""
                                    + project.getName() + "\".  See Error Log for more details.");
                        }
                    });
                    break;
                }
                // Reached only after a step without error, so this holds the last version that
                // upgraded without error. For example, from 2 with current version 5 and an error
                // at 4, version 3 is recorded.
                latestProjectVersion = v;
            }
            
            // Any non-OK result is logged once per project after the loop. The version is then
            // stored even when the loop broke early or never ran, so a later check resumes from
            // the last successful step.
            if (status.getSeverity() != IStatus.OK) {
                Log.log(status);
            }
            
            //setPDC version
            connector.setPDCVersionForProject(project,latestProjectVersion);
            // Adds one unit beyond the 100 per version step already used up by the sub-monitors.
            monitor.worked(1);
        }
    }
}
