/*
 * A workbench action that writes the admin variables of the selected project to
 * data/adminvarinfo.xml, plus a static export that Controller also calls when a variables file
 * changes. selectionChanged records the first selected element when it is a project. It enables
 * the action only for an open project whose admin variables connector is ENABLED. run then exports
 * that project and reports success or failure in a dialog on the shell captured by init.
 * exportAdminVarToFile gets the XML text from ProjectExporter and writes it as UTF-8, replacing
 * any earlier file.
 */
package com.jaltatia.vp.admin.variables;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.internal.PluggableConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Exports all the configurable variables of this project to data/adminvarinfo
 * file under this project.
 */
public class ExportAdminVar implements IWorkbenchWindowActionDelegate {
    /**
     * Parent shell for dialogs; set by init and cleared by dispose.
     */
    private Shell shell;
    /**
     * Project from the last selectionChanged, or null when that selection was not a project.
     */
    private IProject project;
    private static final String ADMIN_VARINFO_FILENAME = "adminvarinfo.xml";

    @Override
    public void dispose() {
        shell = null;
    }

    @Override
    public void init(final IWorkbenchWindow window) {
        shell = window.getShell();
    }

    /**
     * Relies on selectionChanged having enabled the action only for a non-null, open project. On
     * IOException the error is logged and an error dialog is shown, and the early return skips the
     * success dialog.
     */
    @Override
    public void run(final IAction action) {
        try {
            exportAdminVarToFile(project);
        } catch (IOException e) {
            Log.logException(e, CorePlugin.getPluginId());
            MessageDialog
                    .openError(shell, "Orchestration Designer",
                            "Unable to export configurable variables to " + "data" + "/"
                                    + ADMIN_VARINFO_FILENAME + ". Please check the log for detail error info.");
            return;
        }
        MessageDialog.openInformation(shell, "Orchestration Designer", "Configurable variables has been exported into "
                + "data" + "/" + ADMIN_VARINFO_FILENAME + " successfully.");
    }

    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        // Reset first so that a later selection that is not a project does not keep the previous
        // project.
        project = null;

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            Object obj = sel.getFirstElement();
            if (obj != null && obj instanceof IProject) {
                project = (IProject) obj;
            }
        }

        PluggableConnector.PluginState pluginState = PluggableConnector.PluginState.DISABLED;
        if (project != null) {
            pluginState = PluggableConnector.getPluggableExtensionStateForProject(
                    "com.jaltatia.vp.adminVariables", project);
        }

        // Two checks run in order. The connector state sets enablement, then a null or closed
        // project forces it off. For example, an ENABLED but closed project ends up disabled.
        action.setEnabled(pluginState == PluggableConnector.PluginState.ENABLED);

        // if project is not open
        if (project == null || !(project.isOpen())) {
            action.setEnabled(false);
        }

    }

    /**
     * The data folder must already exist on disk, because FileOutputStream does not create parent
     * directories. Opening the stream truncates any existing file, and the finally block closes
     * the writer whether the write succeeds or fails.
     */
    public static void exportAdminVarToFile(IProject project) throws IOException {
        // create file to export admin var to
        final IFolder dataFolder = project.getFolder("data");
        File file = new File(dataFolder.getRawLocation() + File.separator + ADMIN_VARINFO_FILENAME);

        OutputStreamWriter outputStreamWriter = null;
        try {
            // The charset is named explicitly so the output does not depend on the platform
            // default encoding.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

            // write the exported admin variables
            String fileContents = ProjectExporter.getAdminVarForExport(project);
            outputStreamWriter.write(fileContents);
        } finally {
            if (outputStreamWriter != null) {
                outputStreamWriter.close();
            }
        }
    }
}
