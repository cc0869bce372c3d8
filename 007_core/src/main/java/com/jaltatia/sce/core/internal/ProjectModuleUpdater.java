/*
 * Keeps the module references stored in each speech-nature project's module descriptor in step
 * with the modules the module manager currently holds. The constructor stores the controller and
 * manager, then registers the instance as a change listener, so each later module change calls
 * modulesChanged. That call rescans every supported project, not only the added or removed
 * modules. For each project the descriptor is read through the workspace controller, and each
 * reference's framework version and module version are copied from the matching workspace module
 * when they differ. The descriptor is then written back at most once per project.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.modules.IModuleRef;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * 
 * This is a package private class
 *
 */
class ProjectModuleUpdater implements IModuleManager.IModuleChangeListener {

    private static final Logger LOGGER = Logger.getLogger(ProjectModuleUpdater.class);

    private IWorkspaceController workspaceController;

    private IModuleManager moduleManager;

    /**
     * Registers this instance as a module change listener with the given module manager
     * @param ctrlr the workspace controller
     * @param moduleMgr the module manager to listen to
     */
    public ProjectModuleUpdater(IWorkspaceController ctrlr, IModuleManager moduleMgr) {
        // Both fields are set before registration, so a change notification arriving right after
        // addModuleChangeListener already finds the controller and manager in place.
        setWorkspaceController(ctrlr);
        setModuleManager(moduleMgr);
        getModuleManager().addModuleChangeListener(this);
    }

    /**
     * @return the {@link IModuleManager} attached to this listener instance
     */
    public IModuleManager getModuleManager() {
        return moduleManager;
    }

    /**
     * @return the IWorkspaceController attached to this listener instance
     */
    public IWorkspaceController getWorkspaceController() {
        return workspaceController;
    }

    /**
     * @see IModuleChangeListener#modulesChanged(List, List)
     */
    public void modulesChanged(List addedModules, List removedModules) {
        // The added and removed lists are not used; any change triggers a full pass over every
        // project the base controller reports for the speech nature.
        synchronizeModuleReferences(BaseWorkspaceController.getSupportedProjects(IWorkspaceController.SPEECH_NATURE));
    }

    void setModuleManager(IModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    void setWorkspaceController(IWorkspaceController workspaceController) {
        this.workspaceController = workspaceController;
    }

    private void synchronizeModuleReferences(IProject[] projects) {
        final IWorkspaceController ctrlr = getWorkspaceController();
        final IModuleManager modMgr = getModuleManager();

        LOGGER.debug("Updating project module references.");

        if (projects == null || projects.length == 0) {
            LOGGER.debug("No supported DD projects to update.");
        } else {
            for (int i = 0; i < projects.length; i++) {
                IProject project = projects[i];
                LOGGER.debug("Checking module references in project " + project.getName());

                IModuleDescriptor desc;

                try {
                    // A project whose descriptor cannot be read is logged and skipped, and the
                    // remaining projects are still processed.
                    desc = ctrlr.getProjectModuleDescriptor(project);
                } catch (Exception e) {
                    LOGGER.error("Error obtaining module descriptor for project: " + project.getName()
                            + "Cannot proceed synchronizing project module references.", e);
                    continue;
                }

                Collection refs = desc.getModuleDependancies();

                if (!refs.isEmpty()) {
                    // Records whether any reference changed, so the descriptor is saved once per
                    // project rather than once per changed reference.
                    boolean updateModuleDescriptor = false;

                    for (Iterator iter = refs.iterator(); iter.hasNext();) {
                        IModuleRef ref = (IModuleRef) iter.next();
                        LOGGER.debug("Synchronizing reference to module " + ref.getModuleName());
                        IModuleDescriptor module = modMgr.getModuleDescriptor(ref.getModuleName());

                        // A reference naming a module the manager does not know is left untouched
                        // and only warned about; the loop moves on to the next reference.
                        if (module == null) {
                            LOGGER.warn("Project "
                                    + project.getName()
                                    + " references module "
                                    + ref.getModuleName()
                                    + " which does not exist in the workspace--Unable to synchronize version information. "
                                    + "Also may indicate errors or incompatibilities in the environment");
                            continue; // next module ref
                        }

                        LOGGER.debug("module fwk version: " + module.getModuleFrameworkVersion()
                                + " reference fwk version: " + ref.getModuleFrameworkVersion());

                        // The workspace module's value wins: a reference at framework version 1.0
                        // against a module at 1.1 is rewritten to 1.1 and marks the descriptor for
                        // saving.
                        if (!module.getModuleFrameworkVersion().equals(ref.getModuleFrameworkVersion())) {
                            ref.setModuleFrameworkVersion(module.getModuleFrameworkVersion());
                            updateModuleDescriptor = true;
                            LOGGER.info("Updated module reference to framework version " + ref.getModuleFrameworkVersion());
                        }

                        LOGGER.debug("module version: " + module.getModuleVersion() + " reference version: " + ref.getModuleVersion());

                        // The module version is checked independently of the framework version, so
                        // one pass can change one, both or neither value on a reference.
                        if (!module.getModuleVersion().equals(ref.getModuleVersion())) {
                            ref.setModuleVersion(module.getModuleVersion());
                            updateModuleDescriptor = true;
                            LOGGER.info("Updated module reference to version " + ref.getModuleVersion());
                        }

                    } // end for over module refs

                    // Nothing is written when every reference already matched; a write failure is
                    // logged and does not stop the loop over the remaining projects.
                    if (updateModuleDescriptor) {
                        LOGGER.info("Updating module descriptor for project " + project.getName());

                        try {
                            ctrlr.updateModuleDescriptor(project, desc, new NullProgressMonitor());
                        } catch (Exception e) {
                            LOGGER.error("Error updating module descriptor for project: " + project.getName(), e);
                        }
                    }
                }
            }
        }
    }
}
