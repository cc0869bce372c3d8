package com.jaltatia.sce.core.ui;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for selecting a language
 * 
 *
 */
public class LanguageSelectionDialog extends Dialog {
    private LanguageSelector langSelector;
    private String selectedLanguage;
    private Collection<String> selectedLanguages;
    private IProject project;
    private String title;
    private String labelText;
    private boolean isMulti;
    private boolean canCancel;

    /**
     * Constructor
     * 
     * @param parentShell
     *            the parent shell of this Dialog
     * @param project
     *            the project containing the locales tree
     * @param title
     *            the title of this dialog
     * @param labelText
     *            the label of this dialog
     * @param isMulti
     *            determine if this dialog is multi-select
     * @param canCancel
     *            boolean value indicating if the cancel action is available
     */
    public LanguageSelectionDialog(Shell parentShell, IProject project, String title, String labelText, boolean isMulti, boolean canCancel) {
        super(parentShell);

        this.project = project;
        this.title = title;
        this.labelText = labelText;
        this.isMulti = isMulti;
        this.canCancel = canCancel;
    }

    protected Control createDialogArea(Composite parent) {
        int numColumns = 1;
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = numColumns;
        gridLayout.verticalSpacing = 9;
        gridLayout.makeColumnsEqualWidth = true;

        composite.setLayout(gridLayout);

        Label label = new Label(composite, SWT.NONE);
        label.setText(labelText);

        // multi or single selection, followed by the selector's display flags
        langSelector = new LanguageSelector(composite, new StructuredSelection(project), (isMulti ? 2 : 4), 2, 6, null);

        getShell().setText(title);

        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // When cancelling is not allowed only OK is shown, forcing a choice to be made.
        if (!canCancel) {
            // only add OK button
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        } else {
            super.createButtonsForButtonBar(parent);
        }
    }

    /**
     * @return Returns the selectedLanguage.
     */
    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * @return Returns the selectedLanguages.
     */
    public Collection<String> getSelectedLanguages() {
        return selectedLanguages;
    }

    protected void okPressed() {
        IResource[] resources = langSelector.getSelectedLanguages();
        // With no selection neither result field is set, so the getters return null after OK.
        if (resources != null) {
            if (isMulti) {
                selectedLanguages = new ArrayList<String>();
                for (int i = 0; i < resources.length;) {
                    selectedLanguages.add(resources[i++].getName());
                }
            } else {
                // Single mode keeps only the first resource and assumes the array is not empty; an
                // empty array throws here.
                selectedLanguage = resources[0].getName();
            }
        }

        super.okPressed();
    }
}
