/*
 * Lists the workspace projects found for the three natures in a read-only combo, sorted by name
 * ignoring case, with the first one preselected, and adds a check box below it. When OK is
 * pressed, okPressed copies the combo choice and the check state into fields before the dialog
 * closes and its widgets are disposed. Callers therefore read selectedProject() and isModule()
 * after open() returns, not the widgets. After Cancel both keep their initial values, null and
 * false.
 */
package com.jaltatia.vp.admin.variables.simulation;

import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.ui.ProjectSelector;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the project whose configurable variables are imported into the simulation profile,
 * and whether it is imported as a module (names prefixed with the project name).
 */
public class ProjectDialog extends Dialog {

    /**
     * Passed to getSupportedProjects to choose which projects the combo offers.
     */
    private static final String[] NATURES = { "com.jaltatia.sce.core.speechnature",
            "com.jaltatia.sce.core.messageflownature", "com.jaltatia.sce.core.datanature" };

    /**
     * The combo items are added in the order of this array, so a combo index is also an index into
     * it.
     */
    private IProject[] projects;
    private Combo projectCombo;
    private Button moduleButton;
    private IProject selectedProject;
    private boolean module;

    public ProjectDialog(Shell parentShell) {
        super(parentShell);
        projects = BaseWorkspaceController.getSupportedProjects(NATURES);
        // Sorting here, before createDialogArea fills the combo, keeps the array order and the
        // combo order the same, which okPressed relies on.
        Arrays.sort(projects, ProjectSelector.PROJECT_COMPARATOR_IGNORE_CASE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Import Variables");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(2, false));

        Label label = new Label(container, SWT.NONE);
        label.setText("Project:");
        projectCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        projectCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        for (IProject project : projects) {
            projectCombo.add(project.getName());
        }
        // With no qualifying project the combo stays empty and unselected, so okPressed stores
        // null even when OK is pressed.
        if (projects.length > 0) {
            projectCombo.select(0);
        }

        moduleButton = new Button(container, SWT.CHECK);
        moduleButton.setText("Module project (prefix variable names with the project name)");
        GridData moduleData = new GridData(GridData.FILL_HORIZONTAL);
        moduleData.horizontalSpan = 2;
        moduleButton.setLayoutData(moduleData);
        return container;
    }

    @Override
    protected void okPressed() {
        int index = projectCombo.getSelectionIndex();
        // getSelectionIndex gives -1 when nothing is selected; that case is mapped to null instead
        // of indexing the array.
        selectedProject = (index != -1 ? projects[index] : null);
        // Read before super.okPressed, which closes the dialog and disposes the button.
        module = moduleButton.getSelection();
        super.okPressed();
    }

    /**
     * @return the chosen project, or null when the dialog was cancelled
     */
    public IProject selectedProject() {
        return selectedProject;
    }

    /**
     * False unless OK was pressed with the box checked.
     */
    public boolean isModule() {
        return module;
    }
}
