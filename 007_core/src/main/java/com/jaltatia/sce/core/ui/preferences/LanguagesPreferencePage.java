/*
 * Eclipse preference page that edits the workspace's ASR and TTS language-code lists and its
 * installed audio localization packages. init copies the supported codes into mutable lists and
 * fetches the installed bundle list. createContents then builds one group per list, each with a
 * ListViewer and Add/Delete buttons whose listeners change the backing list and the viewer
 * together. Language edits reach the preference store only in performOk. Bundle installs and
 * uninstalls are queued in updateOperations and run in order when performOk is called, so Cancel
 * discards them.
 */
package com.jaltatia.sce.core.ui.preferences;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ILocalizationBundle;
import com.jaltatia.sce.core.ILocalizationBundleManager;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.internal.langbundle.LocalizationBundleMgr;
import com.jaltatia.sce.core.internal.langbundle.LocalizationBundleUtils;
import com.jaltatia.sce.core.utils.JarCertificateValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Preference page for managing TTS and ASR languages, as well as audio
 * localization packages.  Audio localization packages can be loaded here.
 *
 * This preference page uses two ListViewer objects for displaying the
 * language codes.  Upon initialization, the page creates new List objects
 * for storing the language codes.  These are passed in to the
 * ListViewer.setInput() method.  Adding and deleting languages is performed
 * on the list, and then the ListViewer's add() and remove() methods are
 * called for each change.  The Language ID list are updated when the 'OK' button is
 * pressed.
 */
public class LanguagesPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Returned by the input validator when the format check fails; InputDialog shows a non-null
     * validator result as its error text and keeps its OK button disabled.
     */
    private static final String LANG_CODE_FORMAT_MSG = "Language code must be in the format \"ll-cc\" (language code-country code).";

    /**
     * List of TTS language codes.
     */
    private List<String> ttsLanguages;
    /**
     * List of ASR language codes.
     */
    private List<String> asrLanguages;
    /**
     * List of localization bundles installed in the workspace.
     */
    private List<ILocalizationBundle> localizationPackages;
    /**
     * The list of Eclipse workspace operations that will perform the
     * update to the Localization bundles.  These operations are performed when the OK button is pressed.
     */
    private List<WorkspaceModifyOperation> updateOperations;

    /**
     * log4j logger named after the runtime class, so a subclass logs under its own name.
     */
    private Logger log = Logger.getLogger(getClass());

    /**
     * Performs basic string format validation of a language code.
     *
     * @param langCode the language code to check
     * @return null if the code is valid, otherwise an error message
     */
    private static String isValidLanguageCode(String langCode) {
        // Follows the IInputValidator convention, where null means valid and any string is the
        // error shown to the user.
        return LocalizationBundleUtils.isValidLanguageCode(langCode) ? null : LANG_CODE_FORMAT_MSG;
    }

    /**
     * No-arg constructor.
     */
    public LanguagesPreferencePage() {
        // The queue is built here rather than in init so listeners can always append to it; only
        // performOk removes entries, from the front.
        updateOperations = new LinkedList<WorkspaceModifyOperation>();
    }

    /**
     * This method is called when this preference page is first initialized.
     * The ASR and TTS language codes are retrieved from the workspace's preference
     * store.
     */
    public void init(IWorkbench workbench) {
        // The store set here is the one performOk later hands to LanguageAndNaming when saving
        // both code lists.
        setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());

        // The codes are copied into ArrayLists because the Add and Delete listeners mutate the
        // lists in place; the returned arrays are never edited.
        String[] ttsCodes = LanguageAndNaming.getSupportedTTSLanguageCodes();
        ttsLanguages = new ArrayList<String>(ttsCodes.length);
        for (String langCode : ttsCodes) {
            ttsLanguages.add(langCode);
        }

        String[] asrCodes = LanguageAndNaming.getSupportedASRLanguageCodes();
        asrLanguages = new ArrayList<String>(asrCodes.length);
        for (String langCode : asrCodes) {
            asrLanguages.add(langCode);
        }

        // This list object becomes the localization viewer's input and is the reference the Add
        // listener checks with contains.
        localizationPackages = CorePlugin.getDefault().getLocalizationBundleManager().getLocalizationBundleList();
    }

    /**
     * Runs the queued bundle operations first and saves the ASR and TTS codes only if every one of
     * them succeeds; a failure returns false, so the page does not accept OK and the language
     * lists are not written.
     */
    public boolean performOk() {
        while (!updateOperations.isEmpty()) {
            // Always takes the head, so operations run in the order the user queued them; an
            // uninstall queued before a reinstall of the same bundle therefore runs first.
            WorkspaceModifyOperation op = updateOperations.get(0);
            try {
                // Runs in the calling thread with no progress monitor.
                op.run(null);
                // Removed only after a successful run, so a failing operation and everything
                // behind it stay queued and a later OK retries from that point.
                updateOperations.remove(0);
            } catch (Exception e) {
                log.error("Error performing workspace operation", e);
                return false;
            }
        }

        // toArray with an empty array yields a String array sized to the list, in the order shown
        // in the viewer.
        LanguageAndNaming.setSupportedASRLanguageCodes(getASRLanguages().toArray(SCE.EMPTY_STRING_ARRAY), getPreferenceStore());

        LanguageAndNaming.setSupportedTTSLanguageCodes(getTTSLanguages().toArray(SCE.EMPTY_STRING_ARRAY), getPreferenceStore());
        return true;
    }

    /**
     * Stacks the ASR, TTS and localization groups vertically, each filling the available width.
     */
    protected Control createContents(Composite parent) {
        Composite contents = new Composite(parent, SWT.NONE);
        contents.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        contents.setLayout(new GridLayout());

        addASRContents(contents);
        addTTSContents(contents);
        addLocalizationContents(contents);

        return contents;
    }

    /**
     * Lays the group out as a two-column grid: a note across both columns, then the list spanning
     * three rows in column one with Add and Delete stacked in column two.
     */
    private void addASRContents(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Automated Speech Recognition");

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 90;
        group.setLayoutData(gd);
        group.setLayout(new GridLayout(2, false));

        // A read-only Text given the group's background, so it reads as a label.
        Text t = new Text(group, SWT.NONE);

        t.setBackground(group.getBackground());
        t.setEditable(false);
        t.setText("*-Used as Language ID for non speech apps");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        t.setLayoutData(gd);


        // SINGLE selection means the Delete listener sees at most one selected code.
        org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(group, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);

        // Set help info
        ContextHelpSystem.setHelp(list, "com.jaltatia.sce.help.LanguagesPrefs");

        gd = new GridData(GridData.FILL_BOTH);
        gd.verticalSpan = 3;
        list.setLayoutData(gd);


        Button addButton = new Button(group, SWT.PUSH);
        // Set help info
        ContextHelpSystem.setHelp(addButton, "com.jaltatia.sce.help.LanguagesPrefs");
        gd = new GridData();
        gd.widthHint = 75;
        addButton.setLayoutData(gd);
        addButton.setText("Add");

        Button delButton = new Button(group, SWT.PUSH);
        // Set help info
        ContextHelpSystem.setHelp(delButton, "com.jaltatia.sce.help.LanguagesPrefs");
        gd = new GridData();
        gd.widthHint = 75;
        delButton.setLayoutData(gd);
        delButton.setText("Delete");

        // The content provider ignores input changes, so after setInput the widget is kept in step
        // only by the explicit add and remove calls in the listeners below.
        final ListViewer asrListViewer = new ListViewer(list);
        asrListViewer.setContentProvider(new ListContentProvider());
        asrListViewer.setLabelProvider(new LabelProvider());
        // Passes the live list, not a copy; the same object is edited by the listeners and saved
        // by performOk.
        asrListViewer.setInput(getASRLanguages());
        // Preselects the first code so Delete has a target without the user clicking first.
        asrListViewer.getList().setSelection(0);

        addButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                IInputValidator validator = new IInputValidator() {
                    // Checks the format first and, only if that passes, checks for a duplicate
                    // against the live list, so a code added earlier in this session is also
                    // rejected; for example entering a code already listed gives Language "<code>"
                    // has already been defined.
                    public String isValid(String newText) {
                        String msg = isValidLanguageCode(newText);
                        if (msg == null && getASRLanguages().contains(newText)) {
                            msg = new StringBuilder("Language \"").append(newText).append("\" has already been defined").toString();
                        }
                        return msg;
                    }
                };
                InputDialog dlg = new InputDialog(getShell(), "Add Automated Speech Recogntion (ASR) Language",
                        "Enter the language code for the automated speech recognition language.\nLanguage codes must be in the format \"ll-cc\" (language code-country code).",
                        "ll-cc", validator);
                // The value is written to the backing list for performOk and appended to the
                // viewer for display; neither step alone keeps both in sync.
                if (dlg.open() == Window.OK) {
                    getASRLanguages().add(dlg.getValue());
                    asrListViewer.add(dlg.getValue());
                    log.info(new StringBuilder("Added ASR language to workspace: ").append(dlg.getValue()).toString());
                }
            }
        });
        delButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                // Counts widget items; with one left the delete is refused, so this button can
                // never empty the list.
                if (asrListViewer.getList().getItemCount() == 1) {
                    MessageDialog.openError(getShell(), "Error", "There must be at least one automated speech recognition code defined in the workspace.");
                    return;
                }
                // getFirstElement returns null when nothing is selected, which the next check
                // turns into a silent no-op.
                String elem = (String) ((IStructuredSelection) asrListViewer.getSelection()).getFirstElement();
                if (elem == null) {
                    return;
                }

                // Two confirmations are required: a plain OK/Cancel question, then a warning that
                // removal may invalidate projects.
                boolean delete = MessageDialog.openConfirm(getShell(), "Question", new StringBuilder("Do you want to delete the automated speech recognition language code \"").append(elem).append("\" from the workspace?\n").toString());
                if (delete) {
                    // Buttons are Yes then No with default index 1, so No is the default; open
                    // returns the pressed button's index, and Yes at index 0 equals Window.OK.
                    MessageDialog dialog = new MessageDialog(getShell(), "Warning",
                            null, "Removing language codes may invalidate projects.\n\nAre you sure you want to continue?",
                            MessageDialog.WARNING, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
                    if (dialog.open() == Window.OK) {
                        // Both the backing list and the viewer are updated; the preference store
                        // is not touched until performOk.
                        getASRLanguages().remove(elem);
                        asrListViewer.remove(elem);
                        log.info(new StringBuilder("Deleted ASR language from workspace: ").append(elem).toString());
                    }
                }
            }
        });
    }

    /**
     * Builds the same list-plus-buttons layout as the ASR group without the note line, with a
     * smaller height hint.
     */
    private void addTTSContents(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Text-to-Speech");

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 75;
        group.setLayoutData(gd);
        group.setLayout(new GridLayout(2, false));

        org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(group, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);

        // Set help info
        ContextHelpSystem.setHelp(list, "com.jaltatia.sce.help.LanguagesPrefs");

        gd = new GridData(GridData.FILL_BOTH);
        gd.verticalSpan = 3;
        list.setLayoutData(gd);


        Button addButton = new Button(group, SWT.PUSH);
        // Set help info
        ContextHelpSystem.setHelp(addButton, "com.jaltatia.sce.help.LanguagesPrefs");
        gd = new GridData();
        gd.widthHint = 75;
        addButton.setLayoutData(gd);
        addButton.setText("Add");

        Button delButton = new Button(group, SWT.PUSH);
        // Set help info
        ContextHelpSystem.setHelp(delButton, "com.jaltatia.sce.help.LanguagesPrefs");
        gd = new GridData();
        gd.widthHint = 75;
        delButton.setLayoutData(gd);
        delButton.setText("Delete");

        final ListViewer ttsListViewer = new ListViewer(list);
        ttsListViewer.setContentProvider(new ListContentProvider());
        ttsListViewer.setLabelProvider(new LabelProvider());
        // The viewer's input is the live TTS list that the listeners below edit and performOk
        // saves.
        ttsListViewer.setInput(getTTSLanguages());
        ttsListViewer.getList().setSelection(0);

        addButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                IInputValidator validator = new IInputValidator() {
                    // Same two-step check as the ASR validator, applied to the TTS list only, so a
                    // code may appear in both lists.
                    public String isValid(String newText) {
                        String msg = isValidLanguageCode(newText);
                        if (msg == null && getTTSLanguages().contains(newText)) {
                            msg = new StringBuilder("Language \"").append(newText).append("\" has already been defined").toString();
                        }
                        return msg;
                    }
                };
                InputDialog dlg = new InputDialog(getShell(), "Add Text-to-Speech (TTS) Language",
                        "Enter the language code for the Text-to-Speech language.\nLanguage codes must be in the format \"ll-cc\" (language code-country code).",
                        "ll-cc", validator);
                if (dlg.open() == Window.OK) {
                    getTTSLanguages().add(dlg.getValue());
                    ttsListViewer.add(dlg.getValue());
                    log.info(new StringBuilder("Added TTS language to workspace: ").append(dlg.getValue()).toString());
                }
            }
        });
        delButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                // Refuses to remove the last remaining TTS code, mirroring the ASR rule.
                if (ttsListViewer.getList().getItemCount() == 1) {
                    MessageDialog.openError(getShell(), "Error", "There must be at least one Text-to-Speech code defined in the workspace.");
                    return;
                }
                String elem = (String) ((IStructuredSelection) ttsListViewer.getSelection()).getFirstElement();
                if (elem == null) {
                    return;
                }

                boolean delete = MessageDialog.openConfirm(getShell(), "Question", new StringBuilder("Do you want to delete the Text-to-Speech language code \"").append(elem).append("\" from the workspace?\n").toString());
                if (delete) {

                    MessageDialog dialog = new MessageDialog(getShell(), "Warning",
                            null, "Removing language codes may invalidate projects.\n\nAre you sure you want to continue?",
                            MessageDialog.WARNING, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
                    // Only the Yes button, at index 0, matches Window.OK and proceeds with the
                    // removal.
                    if (dialog.open() == Window.OK) {
                        getTTSLanguages().remove(elem);
                        ttsListViewer.remove(elem);
                        log.info(new StringBuilder("Deleted TTS language from workspace: ").append(elem).toString());
                    }

                }
            }
        });
    }

    /**
     * Unlike the language groups, changes here are not applied to the lists directly: Add and
     * Delete queue workspace operations that run in performOk, and only the viewer shows the
     * pending result.
     */
    private void addLocalizationContents(Composite parent) {

        Group group = new Group(parent, SWT.NONE);
        group.setText("Audio Localization Packages");

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 75;
        group.setLayoutData(gd);
        group.setLayout(new GridLayout(2, false));

        org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(group, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        // Set help info
        ContextHelpSystem.setHelp(list, "com.jaltatia.sce.help.LanguagesPrefs");
        gd = new GridData(GridData.FILL_BOTH);
        gd.verticalSpan = 3;
        list.setLayoutData(gd);


        Button addButton = new Button(group, SWT.PUSH);
        // Set help info
        ContextHelpSystem.setHelp(addButton, "com.jaltatia.sce.help.LanguagesPrefs");
        gd = new GridData();
        gd.widthHint = 75;
        addButton.setLayoutData(gd);
        addButton.setText("Add");

        Button delButton = new Button(group, SWT.PUSH);
        // Set help info
        ContextHelpSystem.setHelp(delButton, "com.jaltatia.sce.help.LanguagesPrefs");
        gd = new GridData();
        gd.widthHint = 75;
        delButton.setLayoutData(gd);
        delButton.setText("Delete");

        final ListViewer localizationBundleListViewer = new ListViewer(list);
        // A separate content provider is used because the input is a list of bundles rather than
        // strings; getElements returns them in list order.
        localizationBundleListViewer.setContentProvider(new IStructuredContentProvider() {
            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            public Object[] getElements(Object inputElement) {
                return ((List) inputElement).toArray();
            }
        });
        localizationBundleListViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                ILocalizationBundle bundle = (ILocalizationBundle) element;

                // Labels each bundle as its id followed by the version in parentheses;
                // String.valueOf turns a null id into the text null instead of throwing.
                return new StringBuilder(String.valueOf(bundle.getBundleId())).append(" (").append(bundle.getVersion()).append(")").toString();
            }
        });
        localizationBundleListViewer.setInput(getLocalizationPackages());
        // Preselects the first bundle so Delete has a target.
        localizationBundleListViewer.getList().setSelection(0);


        addButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            // Checks a chosen jar in stages: structure, then signature, then whether it is already
            // installed, before an install operation is queued.
            public void widgetSelected(SelectionEvent e) {
                // Browse for a file here
                FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
                dlg.setText("Browse for localization package");
                dlg.setFilterExtensions(new String[]{"*.jar"});
                // FileDialog.open returns null when the user cancels, which ends the listener with
                // no change.
                String filePath = dlg.open();
                if (filePath != null) {
                    File file = new File(filePath);
                    // A structurally invalid package is refused outright with the status message;
                    // the certificate stage is never reached.
                    IStatus status = LocalizationBundleUtils.isValidLocalizationBundle(file);
                    if (!status.isOK()) {
                        MessageDialog.openError(getShell(), "Import Error", new StringBuilder("Cannot add localization package.\n").append(status.getMessage()).toString());
                        return;
                    }
                    try {
                        JarCertificateValidator.CertificateValidationResult result = LocalizationBundleUtils.isSignedLocalizationBundle(file, false);
                        status = result.getValidateStatus();
                        // IStatus severities rise from OK and INFO through WARNING to ERROR and
                        // CANCEL, so any WARNING or worse needs the user's consent while OK and
                        // INFO pass silently.
                        if (status.getSeverity() >= IStatus.WARNING) {
                            log.info("Localization bundle certificate validation did not pass--giving user choice to continue");
                            Log.log(status);

                            // The user decides from the validation result; declining ends the add
                            // with nothing queued.
                            if (!JarCertificateValidator.openConfirmDialog(getShell(), result)) {
                                log.info("User chose not to install bundle");
                                return;
                            } else {
                                log.info("User installed bundle");
                            }
                        }
                    } catch (IOException ex) {
                        // A failure reading certificates is not fatal: the error is logged and the
                        // user may still choose to continue.
                        log.error("Caught exception validating localization bundle certificates",
                                ex);
                        if (!MessageDialog.openQuestion(getShell(), "Question", "Orchestration Designer could not validate the authenticity of the localization package.  Do you want to continue?")) {
                            log.info("User chose not to install bundle.");
                            return;
                        }
                    }

                    // A reference built from the file is compared by equals against the list
                    // captured in init to detect a package that is already installed.
                    ILocalizationBundle bundle = LocalizationBundleMgr.createLocalizationBundleRef(file);
                    if (localizationPackages.contains(bundle)) {
                        String question = new StringBuilder("A localization package already exists for language ").append(bundle.getBundleId()).append(
                                "(version ").append(bundle.getVersion()).append(
                                ").  Do you want to overwrite the existing files in the workspace?\n\nNOTE: Projects that have installed the older version of the localization package ").append(
                                "are not automatically updated.").toString();
                        // Declining the overwrite question leaves the queue and the viewer
                        // unchanged.
                        if (!MessageDialog.openQuestion(getShell(), "Question", question)) {
                            return;
                        }
                    }
                    ILocalizationBundleManager lbm = CorePlugin.getDefault().getLocalizationBundleManager();

                    // The install is only queued here; it runs when performOk is called, so Cancel
                    // discards it.
                    updateOperations.add(
                            lbm.getInstallLocalizationBundleOperation(file,
                                    false));

                    log.debug(new StringBuilder("Added localization bundle to workspace: ").append(bundle).toString());
                    
                    // A new row is added only when the bundle was not in the init list, because
                    // overwriting an installed bundle keeps its existing row.
                    if (!localizationPackages.contains(bundle)) {
	                    localizationBundleListViewer.add(bundle);
                    }
                }
            }
        });
        delButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            // Delete flow: refuse the last bundle, block removal while any project uses it, ask
            // twice, then hide the row and queue the uninstall.
            public void widgetSelected(SelectionEvent e) {
                // Counts visible rows, which include bundles queued for install and exclude ones
                // queued for removal.
                if (localizationBundleListViewer.getList().getItemCount() == 1) {
                    MessageDialog.openError(getShell(), "Error", "There must be at least one localization package defined in the workspace.");
                    return;
                }
                ILocalizationBundle locBundle = (ILocalizationBundle) ((IStructuredSelection) localizationBundleListViewer.getSelection()).getFirstElement();
                if (locBundle == null) {
                    return;
                }

                // Checks only projects that actually use the bundle; if the list is non-empty,
                // every name is listed on its own tabbed line in the error.
                Collection<IProject> projects = getProjectsUsingBundle(locBundle);

                if (!projects.isEmpty()) {
                    StringBuilder sb = new StringBuilder(
                        "Cannot remove this bundle.  It is being used by the following projects: ");
                    for (IProject project : projects) {
                        sb.append("\n\t");
                        sb.append(project.getName());
                    }
                    sb.append("\nRemove the project dependencies on this bundle before removing it.");

                    MessageDialog.openError(getShell(), "Error", sb.toString());

                    return;
                }

                boolean delete = MessageDialog.openConfirm(getShell(), "Question", new StringBuilder("Do you want to remove the \"").append(
                        locBundle.getBundleId()).append(" (").append(locBundle.getVersion()).append(")").append("\" localization bundle from the workspace?").toString());
                if (delete) {
                    MessageDialog dialog = new MessageDialog(getShell(), "Warning",
                            null, "Removing localization bundles may invalidate projects.\n\nAre you sure you want to continue?",
                            MessageDialog.WARNING, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
                    // Yes is button index 0, which equals Window.OK; the default button is No.
                    if (dialog.open() == Window.OK) {
                        // Only the viewer row is removed; localizationPackages still holds the
                        // bundle, and the workspace changes only when the queued uninstall runs in
                        // performOk.
                        localizationBundleListViewer.remove(locBundle);
                        // delete will occur on OK
                        ILocalizationBundleManager mgr = CorePlugin.getDefault().getLocalizationBundleManager();

                        updateOperations.add(mgr.getUninstallLocalizationBundleOperation(locBundle));
                        log.info(new StringBuilder("Deleted localization bundle from workspace: ").append(locBundle).toString());
                    }
                }
            }
        });
    }

    /**
     * Gets a collection of projects in the workspace that have a language using a
     * specified bundle.  If a language is using a bundle, the project cannot
     * remove the bundle, because resources in the workspace will become invalid.
     *
     * @param locBundle The localization bundle you are looking for.
     * @return The collection of projects that are using the specified bundle.
     */
    protected Collection<IProject> getProjectsUsingBundle(ILocalizationBundle locBundle) {
        // Walks every project with the speech nature and each of its languages; a project counts
        // as affected when a language uses an equal bundle and either its standard phrases or the
        // bundle's localization logic is installed for that project.
        ILocalizationBundleManager bundleManager = CorePlugin.getDefault().getLocalizationBundleManager();
        IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();
        // LinkedHashSet keeps projects in discovery order and holds each project once.
        Collection<IProject> affectedProjects = new LinkedHashSet<IProject>();

        for (IProject project : BaseWorkspaceController.getSupportedProjects(IWorkspaceController.SPEECH_NATURE)) {
            for (IProjectLanguage language : controller.getProjectLanguages(project)) {
                if (language.getLocalizationBundle().equals(locBundle)) {
                    if (language.isStandardPhrasesInstalled() ||
                            bundleManager.isLocalizationLogicInstalled(
                                    project, locBundle)) {
                        affectedProjects.add(project);
                        // Once a project is added, its remaining languages need not be checked, so
                        // the inner loop stops.
                        break;
                    }
                }
            }
        }
        return affectedProjects;
    }

    /**
     * Returns the live list rather than a copy, so callers share state with the viewer input.
     */
    private List<ILocalizationBundle> getLocalizationPackages() {
        return localizationPackages;
    }

    /**
     * Live list: the ASR listeners add and remove through it, and performOk saves its contents.
     */
    private List<String> getASRLanguages() {
        return asrLanguages;
    }

    /**
     * Live list: the TTS listeners edit it in place and performOk saves it.
     */
    private List<String> getTTSLanguages() {
        return ttsLanguages;
    }

    /**
     * This is the source of the data for the list viewer.  In this case,
     * the input array is the list of ASR or TTS language codes passed
     * into the ListViewer.setInput() operation.
     */
    private static class ListContentProvider implements
            IStructuredContentProvider {

        public void dispose() {
        }

        /**
         * Left empty, so setting the input never refreshes the widget; the listeners add and
         * remove items themselves.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public Object[] getElements(Object inputElement) {
            // Unchecked cast of the viewer input; it returns an array snapshot in list order, so
            // later list edits reach the viewer only through explicit add and remove calls.
            return ((List<String>) inputElement).toArray();
        }
    }
}
