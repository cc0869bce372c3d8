package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.eclipse.ConfigurationElementVisitor;
import com.jaltatia.ade.common.core.utils.eclipse.Extensions;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectUpgrade;
import com.jaltatia.sce.core.IProjectVersionUpgradeMgr;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.utils.IPropertyStore;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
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

/**
 * Manages upgrading a VoicePortal project IDE version to the "current" version
 * 
 */
class ProjectVersionUpgradeMgr implements IProjectVersionUpgradeMgr {

  /** When set to true, runs the upgrade operation in a background (forked) thread */  
  private static final boolean FORK_OPERATION = false;
  
  final static Logger LOGGER = Logger.getLogger(ProjectVersionUpgradeMgr.class);
  
  /** Preference ID for the "do not show me this message again" toggle of the
   * warning displayed before projects are upgraded
   */
  private final static String IGNORE_WARN = "com.jaltatia.sce.core.projectupgrade.ignoreerrors";

  /*
   * (non-Javadoc) @see
   * com.jaltatia.sce.core.IProjectVersionUpgradeMgr#projectIDEUpdateCheck(IProject[])
   */
  public void projectIDEUpdateCheck(IProject[] projects) {
    IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
    //go thru the list of projects, check each one's version
    //if the version is not the current one, add to the upgrade list
    Map<IProject, Integer> projectVersionMap = new HashMap<IProject, Integer>();
    for (IProject project : projects) {
      IPropertyStore propStore;
      try {
        // A project whose store cannot be loaded is skipped, and the other projects are still
        // checked.
        propStore = ctrlr.getProjectPropertyStore(project);
      } catch (Exception e) {
        String msg = 
          "Error loading project property store--unable to upgrade project: "+
          project.getName();
        LOGGER.error(msg, e);
        com.jaltatia.ade.common.core.Log.log(IStatus.ERROR, msg, e, CorePlugin.getPluginId());
        continue;
      }
      int version = getProjectIDEVersion(propStore);
      
      if (version != IProjectUpgrade.PROJECT_IDE_VERSION_CURRENT) {
        projectVersionMap.put(project, version);
      }
    }
    
    if (projectVersionMap.isEmpty()) {
      //don't run -- none of the projects require updating!
      LOGGER.debug("No projects require updating.");
      return;
    }
    
    //check to see if the user wants to be warned when projects are updating
    {
      IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
      // The toggle stores "always" in IGNORE_WARN once the user ticks it. Any other value,
      // including unset, shows the warning again.
      if (!prefStore.getString(IGNORE_WARN).equals("always")) {
        // need to warn the user we're going to try to update their projects!
        String loc = CorePlugin.getWorkspace().getRoot().getLocation().toString();
        String msg = "Project upgrade is about to run on workspace " + loc +
          ", this is a non-reversable operation.  Do you want to continue?";
        Shell shell = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell();
        MessageDialogWithToggle dlg =
            MessageDialogWithToggle.openYesNoQuestion(
                shell,
                "Upgrade Project",
                msg,
                "Do not show me this message again",
                false,
                prefStore,
                IGNORE_WARN);
    
        // Only an explicit Yes continues with the upgrade. Closing the dialog any other way
        // cancels it.
        if (dlg.getReturnCode() != IDialogConstants.YES_ID) {
          // "no" chosen--we're done!
          return;
        }
      }
    }
    
    //do the project upgrade!
    try {
      Shell shell = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
      // FORK_OPERATION is false, so the operation runs on the calling thread, and the false second
      // argument makes the dialog non-cancelable.
      new ProgressMonitorDialog(shell).run(FORK_OPERATION, false,
          new ProjectVersionUpgradeOperation(ctrlr, projectVersionMap));
    } catch (InvocationTargetException e) {
      LOGGER.error("Error running project upgrade", e);
      //TODO localize message
      com.jaltatia.ade.common.core.Log.log(IStatus.ERROR, "Error running project upgrade", e, CorePlugin.getPluginId());
    } catch (InterruptedException e) {
      LOGGER.error("Project upgrade interrupted", e);
      //TODO localize message
      com.jaltatia.ade.common.core.Log.log(IStatus.ERROR, "Project upgrade interrupted", e, CorePlugin.getPluginId());
    }
  }

  /**
   * Gets the project IDE version stored in the project's property store.
   * 
   * @param propStore property store of the project
   * @return version, or 1 if the property is missing or not a number
   */
  private int getProjectIDEVersion(IPropertyStore propStore) {
    String projectIDEVersion =  
      propStore.getProperty("sage.general.ide.version");
    //if no IDE version property is found, the project is from the "first generation"
    //of Orchestration Designer tools and gets set to version # 1
    try {
      // A missing or non-numeric property makes parseInt throw, and every such case maps to
      // version 1.
      return Integer.parseInt(projectIDEVersion);
    } catch (Exception e) {
      return IProjectUpgrade.PROJECT_IDE_VERSION_FIRST;
    }
  }
  
  /**
   * Workspace-modify operation for running project IDE upgrades
   * TODO include message to let user know if version is newer!
   */
  static class ProjectVersionUpgradeOperation extends WorkspaceModifyOperation {

    private final Map<IProject, Integer> projectVersionMap;
    private final IWorkspaceController controller;
    
    /**
     * CTOR--specify list of projects to update
     */
    public ProjectVersionUpgradeOperation(IWorkspaceController controller, Map<IProject, Integer> projectVersionMap) {
      this.controller = controller;
      this.projectVersionMap = projectVersionMap;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void execute(IProgressMonitor monitor) throws CoreException,
        InvocationTargetException, InterruptedException {
      LOGGER.debug("executing project IDE upgrades");

        int totalWork = 0;
        for (Integer projVersion : projectVersionMap.values()) {
          // Each missing version step counts 100 units, matching the SubProgressMonitor of 100 per
          // step. For example, a project at 415 adds (417-415)*100 = 200. A version above 417 adds
          // negative work.
          totalWork += (IProjectUpgrade.PROJECT_IDE_VERSION_CURRENT - projVersion) * 100;
        }
        LOGGER.debug("Total work for upgrading " + projectVersionMap.size() + " projects: " + totalWork);
        
        monitor.beginTask("Updating project... ", totalWork);
        for (Map.Entry<IProject, Integer> entry : projectVersionMap.entrySet()) {
          LOGGER.debug("project IDE upgrade:  " + entry.getKey().getName());
          monitor.setTaskName("Updating project: " + entry.getKey().getName());
          updateProject(entry.getKey(), entry.getValue(), monitor);
        }
        monitor.done();
        
        LOGGER.debug("executing project IDE upgrades--DONE");
    }
    
    /**
     * Updates the project specified from "oldVersion" to the current version
     * 
     * @param project
     * @param oldVersion
     * @throws CoreException
     */
    private void updateProject(final IProject project, int oldVersion, IProgressMonitor monitor) throws CoreException {
      // keep a status in case a problem occurs
      final MultiStatus status = new MultiStatus(CorePlugin.getPluginId(), IStatus.OK,
              "Update status. Project: "+project.getName(), null);
      
      int newVersion = oldVersion;
      // Steps run one version at a time, from oldVersion+1 through 417, so every registered
      // upgrader sees each intermediate version in order. A project already at or above 417 runs
      // no steps and keeps its version.
      for (int i = oldVersion + 1 ; i <= IProjectUpgrade.PROJECT_IDE_VERSION_CURRENT; i++) {
        LOGGER.debug("updating to project version# " + i);
        final int toVersion = i;
        
        // The child monitor is created before the visitor, so every upgrader for this version step
        // shares the same 100 units.
        final IProgressMonitor subMon = new SubProgressMonitor(monitor, 100);
        
        //if the updater is found, run it
        //TODO improve messaging of progressMonitor!
        ConfigurationElementVisitor<IProjectUpgrade> visitor = 
          new ConfigurationElementVisitor<IProjectUpgrade>() {
            @Override
          public void visit(IConfigurationElement config, IProjectUpgrade updater) {
              try {
                IStatus tmp = updater.upgradingProject(project, toVersion, subMon);
                // This compares by identity, so any status other than the shared OK_STATUS
                // instance is recorded, even one whose severity is OK.
                if (tmp != Status.OK_STATUS) {
                  status.add(tmp);
                }
              } catch (CoreException e) {
                LOGGER.error("Caught exception upgrading project.  Project \""+project.getName() +
                    "\" update class: "+updater.getClass().getName(), e);
                // Failures are collected into the shared MultiStatus instead of being thrown, so
                // the rest of the upgraders for this step still run.
                status.add(e.getStatus());
              } catch (Exception e) {
                String msg = "Caught exception upgrading project.  Project \""+project.getName() +
                  "\" update class: "+updater.getClass().getName();
                LOGGER.error(msg, e);
                status.add(new Status(IStatus.ERROR, CorePlugin.getPluginId(), IStatus.OK,
                    msg, e));
              }
            }
          };
        subMon.done();
          
        // Every "provider" contributed to this extension point is instantiated and visited for
        // each version step. Each upgrader decides for itself whether toVersion concerns it.
        Extensions.loadExtensionFromPluginRegistry(visitor,
            "com.jaltatia.sce.core.ddprojectupgrade", "provider", "class", IProjectUpgrade.class);

        // On the first version step that ends in error, the loop stops and newVersion stays at the
        // last step that fully succeeded. That value is what gets saved, so a later check retries
        // from there.
        if (status.getSeverity() >= IStatus.ERROR) {
          LOGGER.error("Error updating project \"" + 
              project.getName() +"\" to version #" + i);
          final Display display = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay();
          // The dialog is posted asynchronously to the UI thread, which avoids blocking while the
          // operation may be running inside the progress dialog.
          display.asyncExec(
              new Runnable() {
                public void run() {
                  MessageDialog.openError(display.getActiveShell(), "Error",
                      "Orchestration Designer failed to update project \"" + 
                      project.getName() +"\".  See Error Log for more details.");
                }
              });
          break;
        } else {
          newVersion = i;
        }

      }

      // Warnings and info are logged as well as errors; only a fully OK status skips logging.
      if (status.getSeverity() != IStatus.OK) {
        Log.log(status);
      }

      //save the updated value of the project version
      try {
        // The version is written even when no step succeeded, and even when a step failed. A
        // failure to save is logged and never rethrown, so the next project still runs.
        IPropertyStore propStore = controller.getProjectPropertyStore(project);
        propStore.setProperty(
            "sage.general.ide.version", Integer.toString(newVersion));
        controller.updateProjectPropertyStore(project, propStore, monitor);
      } catch (Exception e) {
        //if unable to save the project property store we're hosed...
        String msg = "Error saving project property store: "+project.getName();
        LOGGER.error(msg, e);
        com.jaltatia.ade.common.core.Log.log(IStatus.ERROR, msg, e, CorePlugin.getPluginId());
      }
      
    }
  }
}
