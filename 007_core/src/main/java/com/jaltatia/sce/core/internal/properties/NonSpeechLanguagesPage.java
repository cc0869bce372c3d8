/*
 * Runs a project property page that shows the project's languages in a one-column table and lets
 * the user add a language through a dialog, delete one after confirming, and pick a starting
 * language from a drop-down. Edits are not applied at once: each add or delete is queued with
 * addRequest as a workspace operation. Meanwhile the in-memory languageData map, the table viewer
 * and the startingLanguage combo are kept in step by hand. populateDataControls fills all three
 * from the workspace controller and keeps cloned copies in initialLanguages. The inner
 * LanguageDialog validates a new name against the map and, on OK, updates the map, table and combo
 * and queues the creation.
 */
package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.internal.ProjectLanguage;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Page state such as languageData, startingLanguage, initialLanguages, workspaceCtrlr, project and
 * addRequest is not declared here, so every handler below works on those shared members rather
 * than on local copies.
 */
public class NonSpeechLanguagesPage extends LanguagesBasePage {

    // components
    private TableViewer languageTableViewer;

    /** Constructs the Languages Page*/
    public NonSpeechLanguagesPage() {
        // JFace only honours this before the page's controls are created, so it belongs in the
        // constructor; the page then shows neither Restore Defaults nor Apply.
        noDefaultAndApplyButton();
        // Needed before createContents runs, because populateDataControls and the dialog's
        // loadContents both query the project's languages through this controller.
        workspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();        
    }

    /**
     * Suppresses the unchecked cast of the viewer input to Map<String, IProjectLanguage> inside
     * the content provider.
     */
    @SuppressWarnings("unchecked")
    protected Control createContents(Composite parent) {
        // Standard dialog page operation
        Composite pageContents = new Composite(parent, SWT.NONE);
        pageContents.setLayout(new GridLayout());

        // Group for language list view & buttons
        Group languagesGroup = new Group(pageContents, SWT.NONE);
        languagesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        languagesGroup.setLayout(new GridLayout(2, false));
        languagesGroup.setText("Project Languages"); //$NON-NLS-1$

        // table list view
        languageTableViewer =
                new TableViewer(languagesGroup, SWT.BORDER | SWT.V_SCROLL);
        // The table, both buttons and the starting-language composite all share this one help
        // context id.
        ContextHelpSystem.setHelp(languageTableViewer.getControl(), "com.jaltatia.sce.help.LanguagesTab");
        
        // table view standard initialization
        final Table table = languageTableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // The group has two columns, with the table in the first and the buttons in the second;
        // spanning five rows lets the table stretch down beside the stacked buttons.
        gd.verticalSpan = 5;
        table.setLayoutData(gd);

        // language column
        TableColumn column = new TableColumn(table, SWT.LEFT);
        column.setText("Language");
        column.setWidth(500);

        // Add language button
        final Button addLanguage = new Button(languagesGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(addLanguage, "com.jaltatia.sce.help.LanguagesTab");
        addLanguage.setText("Add");
        gd = new GridData();
        gd.widthHint = 75;
        addLanguage.setLayoutData(gd);

        // Delete language button
        final Button deleteLanguage = new Button(languagesGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(deleteLanguage, "com.jaltatia.sce.help.LanguagesTab");
        deleteLanguage.setText("Delete");
        gd = new GridData();
        gd.widthHint = 75;
        deleteLanguage.setLayoutData(gd);

        
        // Default language composite
        Composite startLang = new Composite(languagesGroup, SWT.NONE);
        // Spans both group columns so the label and combo sit on their own row below the table and
        // buttons.
        startLang.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT,
                true, true, 2, 1));
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = gl.marginWidth = 0;
        startLang.setLayout(gl);
        new Label(startLang, SWT.NONE).setText("Starting Language:");
        // Read-only, so only names in its item list can be chosen; the add and delete handlers
        // keep that list equal to the keys of languageData.
        startingLanguage = new Combo(startLang, SWT.DROP_DOWN | SWT.READ_ONLY);
        startingLanguage.setLayoutData(new GridData(100, SWT.DEFAULT));
        ContextHelpSystem.setHelp(startLang, "com.jaltatia.sce.help.LanguagesTab");
        

        // Add content & label provider to table view.
        languageTableViewer.setContentProvider(new IStructuredContentProvider() {

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput,
                    Object newInput) {
            }

            // The input is the languageData map given to setInput, so rows are its values ordered
            // by logical name, ignoring case; for example "beta", "Alpha", "gamma" show as Alpha,
            // beta, gamma.
            public Object[] getElements(Object inputElement) {
                // Sorted in Logical Name order
                Map<String, IProjectLanguage> data = (Map<String, IProjectLanguage>) inputElement;
                IProjectLanguage[] langs =
                        data.values().toArray(new IProjectLanguage[data.size()]);
                Arrays.sort(langs, new Comparator<IProjectLanguage>() {

                    public int compare(IProjectLanguage pl1,
                                       IProjectLanguage pl2) {
                        return pl1.getLogicalName()
                                .compareToIgnoreCase(pl2.getLogicalName());
                    }
                });
                return langs;
            }
        });

        class LanguageTableLabelProvider extends LabelProvider implements ITableLabelProvider {

            public Image getColumnImage(Object element, int columnIndex) {
                return null; // not required in this table view
            }

            /**
             * The table has a single column, so every index gets the logical name.
             */
            public String getColumnText(Object element, int columnIndex) {
                // for this table view, return text for all columns
                IProjectLanguage langData = (IProjectLanguage) element;
                return langData.getLogicalName();

            }
        }
        languageTableViewer.setLabelProvider(new LanguageTableLabelProvider());

        // selection listener for the list view
        languageTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            // Delete is switched off first and re-enabled only when a row is selected and the
            // table holds more than one row; with one row left it stays disabled even when that
            // row is selected.
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                boolean enable = !selection.isEmpty();

                deleteLanguage.setEnabled(false);

                // delete always enable except when only one item is left in the list, this is because
                // the default and only language cannot be deleted
                if (languageTableViewer.getTable().getItemCount() > 1) {
                        deleteLanguage.setEnabled(enable);
                }
            }
        });

        // Add button
        addLanguage.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                // The dialog is opened with no language, so it runs in add mode; its own okPressed
                // updates the map, table and combo, which is why the return code of open is not
                // checked.
                LanguageDialog dlg = new LanguageDialog(getShell());

                dlg.open();
            }
        });

        // delete Button
        deleteLanguage.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) languageTableViewer.getSelection();

                // The selection listener disables Delete when nothing is selected, so this guard
                // is reached only if the button is pressed with an empty selection anyway.
                if (selection.isEmpty()) {
                    throw new IllegalStateException("Language selection must be made");
                }

                IProjectLanguage languageData = (IProjectLanguage) selection.getFirstElement();

                String msg = new StringBuilder("Are you sure you want to delete \"")
                        .append(languageData.getLogicalName()).append("\"?\n")
                        .append("Deleting the language will remove all resources and Java classes associated with the language. ")
                        .append("After the language has been deleted, it can not be undone.").toString();
                // Nothing changes unless the user confirms. The delete is queued first, then the
                // row, the map entry and the selection are cleared; clearing the selection fires
                // the listener, which disables Delete again.
                if (MessageDialog.openQuestion(getShell(), "Delete Language", msg)) {
                    addRequest(new DeleteProjectLanguageWorkspaceOperation(project, languageData));
                    languageTableViewer.remove(languageData);
                    // The local languageData shadows the page field, so the outer instance must be
                    // named explicitly to reach the map.
                    NonSpeechLanguagesPage.this.languageData.remove(languageData.getLogicalName());
                    languageTableViewer.setSelection(StructuredSelection.EMPTY);

                    // update combo box with first language as default language
                    if (languageData.getLogicalName().equals(startingLanguage.getText())) {
                        String newStartLang = NonSpeechLanguagesPage.this.languageData.values()
                                .iterator().next().getLogicalName();
                        startingLanguage.setText(newStartLang);
                    }

                    // remove language from combo list
                    startingLanguage.remove(languageData.getLogicalName());
                }
            }
        });

        // Loads the table and combo once the providers are attached. No row is selected yet, so
        // Delete starts disabled.
        populateDataControls();
        deleteLanguage.setEnabled(false); // enabled once a language is selected

        return pageContents;
    }

    /**
     * populate the controls with corresponding data values
     */
    private void populateDataControls() {
        IProject project = getProject();

        // The languages are cloned into initialLanguages so that in-place edits made later through
        // the dialog do not change this snapshot. The cast assumes the controller returns
        // ProjectLanguage instances.
        IProjectLanguage[] tmp = workspaceCtrlr.getProjectLanguages(project);
        initialLanguages = new IProjectLanguage[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            initialLanguages[i] = (IProjectLanguage) ((ProjectLanguage) tmp[i]).clone();
        }

        // A second fetch supplies the objects used for the map, table and combo; these are
        // separate from the clones above.
        IProjectLanguage[] languages = workspaceCtrlr.getProjectLanguages(project);
        int size = languages.length;
        String[] languageNames = new String[size];
        // The initial capacity is twice the count, for example 6 for three languages, which stays
        // under HashMap's default 0.75 load factor so the map is not resized while it is filled.
        languageData = new HashMap<String, IProjectLanguage>(size << 1);
        for (int i = 0; i < size; i++) {
            IProjectLanguage language = languages[i];
            // Keyed by logical name; if two languages share a name, the map keeps only the later
            // one while languageNames lists both.
            languageData.put(language.getLogicalName(), language);
            languageNames[i] = language.getLogicalName();
        }

        // set inputs to viewers
        languageTableViewer.setInput(languageData);

        startingLanguage.setItems(languageNames);
        // If no starting language is stored, the combo text falls back to SCE.EMPTY_STRING instead
        // of receiving null.
        String stLang = getStartingLanguage();
        if (stLang == null) {
            stLang = SCE.EMPTY_STRING;
        }
        startingLanguage.setText(stLang);
    }

    /** Dialog class use for adding and editing project languages */
    private class LanguageDialog extends TitleAreaDialog {

        // control components
        private Object languageData;
        /**
         * Created only in add mode, as is asrLanguageCombo; in edit mode both stay null.
         */
        private Combo baseLanguageCombo;
        private Combo asrLanguageCombo;
        private Text languageText;

        //
        // Protected Constructor & Overrides
        //
        /**
         * Creates a dialog box used to collect information to create a new language.
         * The project languages are loaded into the base language combo box and
         * the supported ASR language codes into the language ID combo box.
         * When OK is pressed a new language is created.
         * @param parentShell parent shell
         */
        protected LanguageDialog(Shell parentShell) {
            // Passing null as the language puts the dialog in add mode, and the page's Add button
            // uses only this constructor.
            this(parentShell, null);

        }

        /**
         * Creates a dialog box used to add a new language, or to edit the
         * given language when one is supplied.
         * @param shell parent shell
         * @param languageData language data to edit
         */
        public LanguageDialog(Shell shell, Object languageData) {
            super(shell);
            this.languageData = languageData;
        }

        @Override
        protected Control createContents(Composite parent) {
            // The superclass creates the button bar here, so validation runs afterwards to set the
            // OK button's initial state from the empty name field.
            Control contents = super.createContents(parent);
            validateInfo();
            return contents;
        }

        protected Control createDialogArea(Composite parent) {

            // top level component for the dialog
            Composite dlgArea = (Composite) super.createDialogArea(parent);

            // Standard shell initialization            
            getShell().setText("Project Language");
            
            // dialog title, message and image
            if (languageData == null) {
                setTitle("New language");
                setMessage("Create a new project language");
            } else {
                setTitle("Edit language");
                setMessage("Edit the project language");
            }
            setTitleImage(Images.getImage(CorePlugin.getDefault(), "langwizbanproj.gif"));
            
            Composite contents = new Composite(dlgArea, SWT.NONE);
            contents.setLayout(new GridLayout(2, false));
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.widthHint = 350;
            contents.setLayoutData(gd);

            Label label = new Label(contents, SWT.NONE);
            label.setText("Language Name");

            languageText = new Text(contents, SWT.SINGLE | SWT.BORDER);
            languageText.setToolTipText("The logical name for the language.");
            languageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // The base-language and language-ID rows are built only when adding; an edit shows
            // only the name field.
            if (languageData == null) {

                label = new Label(contents, SWT.NONE);
                label.setText("Base Language");
                baseLanguageCombo = new Combo(contents, SWT.DROP_DOWN | SWT.READ_ONLY);
                baseLanguageCombo.setToolTipText("The existing project language that will be used as the base for the new language.\n" +
                        "A copy of this language and all resources associated it is made as the basis for the new language");
                baseLanguageCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

                label = new Label(contents, SWT.NONE);
                label.setText("Language ID:");
                asrLanguageCombo = new Combo(contents, SWT.DROP_DOWN | SWT.READ_ONLY);
                ContextHelpSystem.setHelp(asrLanguageCombo, "com.jaltatia.sce.help.SpeechProjectWizard");
            }

            // Every keystroke in the name field re-runs validation, which enables or disables OK
            // and shows or clears the error message.
            languageText.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    validateInfo();
                }
            });

            // Runs inside createDialogArea, before the button bar exists; in edit mode setText
            // fires the modify listener, and validateInfo then finds no OK button yet.
            loadContents();

            return dlgArea;
        }

        /**
         * In edit mode the name is not checked at all. The null check below covers calls made
         * before the buttons exist, while the add-mode branch relies on OK already existing when
         * the name is invalid.
         */
        protected void validateInfo() {
            Button okButton = getButton(IDialogConstants.OK_ID);

            if (languageData == null) {
                if (!validateLanguageName()) {
                    okButton.setEnabled(false);
                    return;
                }
            }

            // Now we can remove error message
            setMessage(null);
            if (okButton != null) {
                okButton.setEnabled(true);
            }
        }

        /**
         * The checks run in a fixed order and the first failure sets its message: a dot, then a
         * reserved folder name compared in lower case, then the LanguageAndNaming rules for URL
         * segments and Java packages, then a duplicate. For example, "fr.ca" fails on the dot
         * before any other check.
         */
        private boolean validateLanguageName() {
            if (languageText.getText().indexOf('.') != -1) {
                // Display an invalid message
                setMessage("Invalid language name, a language name cannot contain '.'", IMessageProvider.ERROR);
                return false;
            }
            if (SCE.INVALID_LANGUAGE_NAMES.contains(languageText.getText().toLowerCase())){
                setMessage("Invalid language name, name is a reserved project folder name", IMessageProvider.ERROR);
                return false;
            }
            
            IStatus[] valid = LanguageAndNaming.isValidProjectElementName(languageText.getText(), 
                    LanguageAndNaming.VALID_ASCII_URL_SEGMENT | LanguageAndNaming.VALID_JAVA_PACKAGE);
            IStatus status = LanguageAndNaming.getInvalidStatus(valid, true);
            // Only an ERROR status rejects the name; lesser severities fall through to the
            // duplicate check.
            if (status != null && status.getSeverity() == IStatus.ERROR) {
                // Display invalid message
                String msg = new StringBuilder("Invalid language name: ")
                        .append(status.getMessage()).toString();
                setMessage(msg, IMessageProvider.ERROR);
                return false;
            } else if (NonSpeechLanguagesPage.this.languageData.containsKey(languageText.getText())) {
                // Display language already exists message
                String msg =
                        new StringBuilder("A language named \"")
                                .append(languageText.getText())
                                .append("\" already exists.  ")
                                .append("\nPlease provide a unique name.").toString();
                setMessage(msg, IMessageProvider.ERROR);
                return false;
            }

            return true;
        }

        private void loadContents() {

            // get the data to be edited or data needed to be added
            if (languageData == null) {
                // add new language mode

                IProjectLanguage[] projectLanguages =
                        workspaceCtrlr.getProjectLanguages(getProject());
                // The base choices come from the workspace controller, not from the page's
                // languageData map.
                for (IProjectLanguage lang : projectLanguages) {
                    baseLanguageCombo.add(lang.getLogicalName());
                }

                String[] langs = LanguageAndNaming.getSupportedASRLanguageCodes();
                if (langs != null) {
                    for (int i = 0; i < langs.length; i++) {
                        asrLanguageCombo.add(langs[i]);
                    }
                } else {
                    MessageDialog.openError(getShell(), "Configuration Error",
                            "Unable to get supported ASR/TTS languages.\n" +
                                    "Check error log for exception details.");
                }

                // Default selection to the last ASR language persisted
                IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
                // The preference key holds the last ASR code stored; a read-only combo accepts
                // setText only when the text matches one of its items.
                asrLanguageCombo.setText(store.getString("jaltatia.com.sce.core.lastasr"));

                // The first listed language is preselected, so the base combo's text is a project
                // language name whenever the project has at least one language.
                baseLanguageCombo.select(0);
                asrLanguageCombo.select(0);

            } else {

                // edit language mode
                IProjectLanguage data = (IProjectLanguage) languageData;

                // get language id name
                languageText.setText(data.getLogicalName());
                // cannot of course edit the name
                languageText.setEditable(false);
            }

        }

        /**
         * In add mode, a new ProjectLanguage is built, added to the map, the table and the
         * starting-language combo, and a create operation is queued with the base language
         * resolved by name. In edit mode the existing object is updated in place and its row
         * refreshed. super.okPressed then closes the dialog with the OK code.
         */
        protected void okPressed() {
            String language = languageText.getText();
            String asrCode = asrLanguageCombo.getText();

            if (languageData == null) {
                ProjectLanguage newLanguage = new ProjectLanguage(getProject());

                newLanguage.setLogicalName(language);
                newLanguage.setASRLanguageCode(asrCode);
                // The chosen language ID is used as the ASR, TTS and localization code alike.
                newLanguage.setTTSLanguageCode(asrCode);
                newLanguage.setLocalizationLanguageCode(asrCode);

                NonSpeechLanguagesPage.this.languageData.put(newLanguage.getLogicalName(), newLanguage);
                languageTableViewer.add(newLanguage);
                startingLanguage.add(newLanguage.getLogicalName());

                IProjectLanguage baseLanguage = NonSpeechLanguagesPage.this.languageData.get(baseLanguageCombo.getText());

                addRequest(new NewProjectLanguageWorkspaceOperation(project, newLanguage, baseLanguage));

            } else {
                // edit mode: update the language object in place
                ProjectLanguage pl = (ProjectLanguage) languageData;
                pl.setASRLanguageCode(asrCode);
                pl.setTTSLanguageCode(asrCode);
                pl.setLocalizationLanguageCode(asrCode);

                // Only this row is redrawn, since the object already in the map and viewer was
                // changed in place.
                languageTableViewer.refresh(pl);
            }

            super.okPressed();
        }
    }
}
