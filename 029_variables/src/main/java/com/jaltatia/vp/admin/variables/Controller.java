package com.jaltatia.vp.admin.variables;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.internal.PluggableConnector;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * This class controlls admin variable export when a variable file is saved
 */
public class Controller implements IProjectChangeListener {

    /**
     * Registers itself with the workspace controller on construction, so each instance made gets
     * its own project change events.
     */
    private Logger log = Logger.getLogger(this.getClass());

    public Controller() {
        IWorkspaceController workspaceController = CorePlugin.getDefault().getWorkspaceController();
        workspaceController.addProjectChangeListener(this);
    }

    /**
     * Called when a project change is detected
     */
    public void projectChanged(ProjectChangeEvent[] events) {

        // Only content changes to files with the variables extension trigger an export, and only
        // for projects whose connector is enabled.
        for (int i = 0; i < events.length; i++) {

            // if contents of file change
            if (events[i].getChange() == ProjectChangeEvent.ChangeType.RESOURCE_CONTENTCHANGED) {
                // Assumes getAdded() is never null for a content change event.
                IFile file = events[i].getAdded().getAdapter(IFile.class);

                // if added is variables file
                if (Resources.checkExt(file, "variables")) {
                    // admin variables are exported to file only when admin
                    // variable connector is enabled
                    if (isAdminVarEnabled(file.getProject())) {
                        try {
                            // export the admin var
                            ExportAdminVar.exportAdminVarToFile(file.getProject());
                        } catch (IOException e) {
                            // Export failures during a save are only logged; the save is not
                            // blocked and the user is not told.
                            log.error("Error exporting admin variables to file - " + e);
                        }
                    }
                }
            }
        }
    }

    /*
     * Admin variables are exported to file only when admin variable connector
     * is enabled
     */
    private boolean isAdminVarEnabled(IProject project) {
        // A null project counts as disabled.
        PluggableConnector.PluginState pluginState = PluggableConnector.PluginState.DISABLED;
        if (project != null) {
            pluginState = PluggableConnector.getPluggableExtensionStateForProject("com.jaltatia.vp.adminVariables", project);

            if (pluginState == PluggableConnector.PluginState.ENABLED) {
                return true;
            }
        }

        return false;
    }

}
