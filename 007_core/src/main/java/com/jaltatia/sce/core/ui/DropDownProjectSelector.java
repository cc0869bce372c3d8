package com.jaltatia.sce.core.ui;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.ui.ProjectSelector;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.core.CorePlugin;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A Drop down control that selects a project name.
 */
public class DropDownProjectSelector implements IResourceChangeListener, IProjectChangeListener {

    private Combo viewer;
    private IProject[] projects;
    private WorkbenchLabelProvider labelProvider;

    private ArrayList<SelectionListener> listeners;

    /**
     * Stored because both the constructor and reloadProjects filter the workspace projects by
     * these natures.
     */
    private String natures[]; // kept so the project list can be reloaded

    public DropDownProjectSelector(Composite parent, IStructuredSelection selection, String contextHelpId, String[] natures) {

        this.natures = natures;

        labelProvider = new WorkbenchLabelProvider();

        listeners = new ArrayList<SelectionListener>();

        // the projects supporting the given natures
        projects = BaseWorkspaceController.getSupportedProjects(natures);
        // Sorted ignoring case so the list order is stable; reloadProjects does not sort again, so
        // after a reload the order is whatever the controller returns.
        Arrays.sort(projects, ProjectSelector.PROJECT_COMPARATOR_IGNORE_CASE);

        viewer = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        ContextHelpSystem.setHelp(viewer, contextHelpId);
        // Run before the default project is chosen, since setText on a read-only combo only takes
        // effect for a name already among its items.
        setViewerInput(); // update with projects

        IProject defaultProject = null; // see what project is the current
        // selection of the user

        // get the project of the selected resource
        if (selection != null && selection instanceof IStructuredSelection) {
            Object obj = selection.getFirstElement();
            if (obj != null && obj instanceof IResource) {
                IResource r = (IResource) obj;
                defaultProject = r.getProject();
            }
        }

        // otherwise get the project for the current open editor
        if (defaultProject == null) {
            IWorkbench workbench = CorePlugin.getDefault().getWorkbench();
            if (workbench != null) {
                IWorkbenchWindow ww = workbench.getActiveWorkbenchWindow();
                if (ww != null) {
                    IWorkbenchPage wp = ww.getActivePage();
                    if (wp != null) {
                        IEditorPart eiPart = wp.getActiveEditor();
                        if (eiPart != null) {
                            IEditorInput ei = eiPart.getEditorInput();
                            if (ei != null && ei instanceof IFileEditorInput) {
                                IFile file = ((IFileEditorInput) ei).getFile();
                                defaultProject = file.getProject();
                            }
                        }
                    }
                }
            }
        }
        if (defaultProject != null) {
            viewer.setText(defaultProject.getName());
        }

        // Listening on PRE_BUILD and on project changes keeps the list current when projects are
        // added, removed or change natures.
        CorePlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_BUILD);
        CorePlugin.getDefault().getWorkspaceController().addProjectChangeListener(this);
        viewer.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                CorePlugin.getWorkspace().removeResourceChangeListener(DropDownProjectSelector.this);
                CorePlugin.getDefault().getWorkspaceController().removeProjectChangeListener(DropDownProjectSelector.this);
            }
        });
    }

    /**
     * attempt to select the last project selected by the user if the project is
     * still there otherwise select none
     */
    private void setViewerInput() {
        if (viewer.isDisposed()) {
            return; // may run asynchronously after the widget was disposed
        }

        boolean s = false;
        String sel = viewer.getText();
        // The current text is read before the items are cleared, because removeAll also clears the
        // shown selection.
        viewer.removeAll();
        for (IProject project : projects) {
            viewer.add(project.getName());

            if (project.getName().equals(sel))
                s = true;
        }
        // When the earlier choice is gone, listeners are called with a null event, so each
        // listener must accept null.
        if (!s) {
            // selected project no longer exists,
            // so fire a selection change event to trigger
            // re-filter

            for (SelectionListener listener : listeners) {
                listener.widgetSelected(null);
            }
        } else {
            viewer.setText(sel);
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        viewer.addSelectionListener(listener);
        // Kept in a separate list so setViewerInput can notify listeners itself when the selection
        // disappears.
        listeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        viewer.removeSelectionListener(listener);
        listeners.remove(listener);
    }

    /**
     * @return the project currently selected by the user in the viewer
     */
    public IProject getSelectedProject() {
        String projectName = viewer.getText();

        // find the project by its unique name
        if (projects.length > 0) {
            for (IProject project : projects) {
                if (project.getName().equals(projectName)) {
                    return project;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * The workspace keeps a reference to this object, so this never runs while the listeners are
     * registered; they are removed when the combo is disposed.
     */
    protected void finalize() throws Throwable {
        labelProvider.dispose();

        listeners.clear();
        listeners = null;

        CorePlugin.getWorkspace().removeResourceChangeListener(this);
        CorePlugin.getDefault().getWorkspaceController().removeProjectChangeListener(this);
        super.finalize();
    }

    private void reloadProjects() {
        IProject[] supportedProjects = BaseWorkspaceController.getSupportedProjects(natures);
        projects = supportedProjects;
        // queue work to be done on the main user interface thread
        com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
            public void run() {
                setViewerInput();
            }
        });
    }

    /**
     * with any resource change, read the list of projects and refresh the
     * combo
     */
    public void resourceChanged(IResourceChangeEvent event) {
        reloadProjects();
    }

    public void projectChanged(ProjectChangeEvent[] event) {
        reloadProjects();
    }

    public void setLayoutData(Object layoutData) {
        viewer.setLayoutData(layoutData);
    }

    public Control getControl() {
        return viewer;
    }

}
