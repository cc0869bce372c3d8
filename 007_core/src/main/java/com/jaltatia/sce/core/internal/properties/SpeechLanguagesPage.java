/*
 * Shows a project's speech languages and all known localization bundles in two tables, and lets
 * the user add, edit or delete languages, pick a starting language and install or uninstall bundle
 * logic. populateDataControls fills the inherited languageData map (logical name to language) and
 * localizationBundleData (bundle to installed flag). These maps are the viewer inputs, and the
 * button handlers change them in place so the tables and the starting-language combo show the
 * edited state. No handler changes the project itself; each builds a workspace operation and
 * passes it to addRequest. LanguageDialog creates a language when given no data and edits the one
 * it is given otherwise.
 */
package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ILocalizationBundle;
import com.jaltatia.sce.core.ILocalizationBundleManager;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.IProjectLanguage.AudioLocation;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.internal.ProjectLanguage;
import com.jaltatia.sce.core.internal.langbundle.LocalizationBundleMgr;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Property page for managing project languages and localization bundles
 */
public class SpeechLanguagesPage extends LanguagesBasePage
{
    /**
     * Internal UI display text
     */
    private static final String INSTALLED_LABEL = "installed";
    /**
     * Shown in the Standard Phrases column and in the dialog's read-only phrases field; okPressed
     * reads the install choice back by comparing that field's text with INSTALLED_LABEL, so the
     * displayed word is the state.
     */
    private static final String NOT_INSTALLED_LABEL = "not installed";
    /**
     * Captions for the bundle buttons and the dialog's phrases toggle; the toggle picks its next
     * action by comparing its own caption with INSTALL_LABEL, so a caption that matches neither
     * constant makes it behave as Uninstall.
     */
    private static final String INSTALL_LABEL = "Install";
    private static final String UNINSTALL_LABEL = "Uninstall";
    
    /**
     * Data indexes for project language information
     */
    private static final int INDEX_LANGDATA_NAME                    = 0;
    /**
     * These indexes must follow the row order of LANGUAGE_COLUMN_HEADERS, because that order fixes
     * each column's index and the label provider picks text by index.
     */
    private static final int INDEX_LANGDATA_LANG_ASR                = 1;
    private static final int INDEX_LANGDATA_LANG_TTS                = 2;
    private static final int INDEX_LANGDATA_LANG_LOCALE             = 3;
    private static final int INDEX_LANGDATA_INSTALLED_STDPHRASES    = 4;
    
    /**
     * Table header data for language information
     */
    private static final String[][] LANGUAGE_COLUMN_HEADERS = {
            {"Language", "125"},
            {"ASR", "50"},
            {"TTS", "50"},
            {"Localization", "100"},
            {"Standard Phrases", "100"}
    };
    
    /**
     * Data indexes for localization bundle information
     */
    private static final int INDEX_LOCALEDATA_LANGCODE              = 0;
    /**
     * Must match the order of the two columns, Language then Installed, created for the bundle
     * table in createContents.
     */
    private static final int INDEX_LOCALEDATA_INSTALLED_BUNDLE      = 1;
    
    /**
     * @return The display string for the specified ILocalizationBundle
     */
    private static String getBundleDisplayString(ILocalizationBundle locBundle)
    {
        // Builds "id (version)", e.g. id "fr" and version "2.0" give "fr (2.0)"; String.valueOf
        // turns a null id into the text "null". This string is the sort key of the bundle table
        // and the key used to find a language's bundle in the dialog's locale combo, so two
        // bundles with equal id and version cannot be told apart there.
        return new StringBuilder(String.valueOf(locBundle.getBundleId()))
                .append(" (")
                .append(locBundle.getVersion())
                .append(')')
                .toString();
    }

    /**
     * Key is every bundle the manager lists, value is whether its localization logic is installed
     * in the project, first read at load and then flipped by Install and Uninstall. The bundle
     * viewer's label provider and selection listener unbox the value from get, so every row must
     * be a key here or they throw NullPointerException.
     */
    private Map<ILocalizationBundle, Boolean> localizationBundleData;

    /**
     * Created in createContents; populateDataControls sets their input, so they must exist before
     * it runs.
     */
    private TableViewer languageTableViewer;
    private TableViewer localizationTableViewer;

    /**
     * Create a new SpeechLanguagesPage instance
     */
    public SpeechLanguagesPage()
    {
        //  Hide the "Restore Defaults" and "Apply" buttons
        //
        noDefaultAndApplyButton();
        
        //  Setup the workspace controller to be used
        //
        workspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
    }
    
    /**
     * Builds the widgets, attaches the content and label providers and all listeners, and only
     * then calls populateDataControls, because setInput needs the providers in place. The buttons
     * are disabled last since no row is selected yet; the selection listeners turn them on later.
     */
    @Override
    protected Control createContents(Composite parent)
    {
        //  Create the layout data for the language entries
        //
        Composite pageContents = new Composite(parent, SWT.NONE);
        // One column: the languages group above the localization group.
        pageContents.setLayout(new GridLayout());
       
        //  Create the layout for the languages group box
        //
        Group languagesGroup = new Group(pageContents, SWT.NONE);
        languagesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two grid columns: the table on the left and a stack of buttons on the right.
        languagesGroup.setLayout(new GridLayout(2, false));
        languagesGroup.setText("Project Languages");
       
        //  Create the table layout for the language information
        //
        languageTableViewer = new TableViewer(languagesGroup, SWT.SINGLE |
                                                              SWT.V_SCROLL | 
                                                              SWT.FULL_SELECTION | 
                                                              SWT.BORDER );
        // Every control on this page uses the same help context id.
        ContextHelpSystem.setHelp(languageTableViewer.getControl(), "com.jaltatia.sce.help.LanguagesTab");        

        Table table = languageTableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // The table spans three rows so Add, Edit and Delete stack in the second column beside it.
        gd.verticalSpan = 3;
        table.setLayoutData(gd);

        //  Define the table column data using the language headings
        //  we previously defined
        //
        TableColumn column;
        // One column per header row; the width text is parsed with Integer.parseInt, so a width
        // that is not a number throws NumberFormatException while the page is built.
        for ( int i = 0 ; i < LANGUAGE_COLUMN_HEADERS.length ; i++ )
        {
             column = new TableColumn(table, SWT.LEFT);
             column.setText(LANGUAGE_COLUMN_HEADERS[i][0]);
             column.setWidth(Integer.parseInt(LANGUAGE_COLUMN_HEADERS[i][1]));
        }

        //  Create the buttons for managing languages
        //
        final Button addLanguage = new Button(languagesGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(addLanguage, "com.jaltatia.sce.help.LanguagesTab");        
        addLanguage.setText("Add");
        gd = new GridData();
        gd.widthHint = 75;
        addLanguage.setLayoutData(gd);

        final Button editLanguage = new Button(languagesGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(editLanguage, "com.jaltatia.sce.help.LanguagesTab");        
        editLanguage.setText("Edit");
        gd = new GridData();
        gd.widthHint = 75;
        editLanguage.setLayoutData(gd);

        final Button deleteLanguage = new Button(languagesGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(deleteLanguage, "com.jaltatia.sce.help.LanguagesTab");        
        deleteLanguage.setText("Delete");
        gd = new GridData();
        gd.widthHint = 75;
        deleteLanguage.setLayoutData(gd);
        
        // Spans both grid columns (2, 1) so the starting-language row sits below the table and its
        // buttons; zero margins keep it in line with the table edge.
        Composite startLang = new Composite(languagesGroup, SWT.NONE);
        startLang.setLayoutData(
                new GridData(SWT.DEFAULT,SWT.DEFAULT,true,true,2,1));
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        startLang.setLayout(gl);
        
        Label startLabel = new Label(startLang, SWT.NONE);
        startLabel.setText("Starting Language:");
        // Read-only drop-down, so the user can only choose names placed in it by setItems or add;
        // the delete and dialog handlers keep its items in step with languageData.
        startingLanguage = new Combo(startLang, SWT.DROP_DOWN | SWT.READ_ONLY);
        
        startingLanguage.setLayoutData(new GridData(100,SWT.DEFAULT));
        ContextHelpSystem.setHelp(startLang, "com.jaltatia.sce.help.LanguagesTab");
        
        //  Create a separate section for managing localization
        //  bundles and their installation
        //
        Group localizationGroup = new Group(pageContents, SWT.NONE);
        localizationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localizationGroup.setLayout(new GridLayout(2, false));
        localizationGroup.setText("Localization Bundles");
        
        // Same layout as the language table, with a two-column group holding the table and the
        // Install and Uninstall buttons.
        localizationTableViewer = new TableViewer(localizationGroup,
                                                      SWT.SINGLE | 
                                                      SWT.FULL_SELECTION |
                                                      SWT.BORDER);
        ContextHelpSystem.setHelp(localizationTableViewer.getControl(),
                                  "com.jaltatia.sce.help.LanguagesTab");        
        // The table variable is reused for the second viewer's table.
        table = localizationTableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        gd = new GridData(GridData.FILL_BOTH);
        gd.verticalSpan = 3;
        table.setLayoutData(gd);

        // Two columns only, matching INDEX_LOCALEDATA_LANGCODE and
        // INDEX_LOCALEDATA_INSTALLED_BUNDLE.
        column = new TableColumn(table, SWT.LEFT);
        column.setText("Language");
        column.setWidth(200);
        column = new TableColumn(table, SWT.LEFT);
        column.setText("Installed");
        column.setWidth(200);

        final Button installLocale = new Button(localizationGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(installLocale, "com.jaltatia.sce.help.LanguagesTab");        
        installLocale.setText(INSTALL_LABEL);
        gd = new GridData();
        gd.widthHint = 75;
        installLocale.setLayoutData(gd);

        final Button uninstallLocale = new Button(localizationGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(uninstallLocale, "com.jaltatia.sce.help.LanguagesTab");        
        uninstallLocale.setText(UNINSTALL_LABEL);
        gd = new GridData();
        gd.widthHint = 75;
        uninstallLocale.setLayoutData(gd);
        
        //  Assign the data provider to the language viewer
        //
        languageTableViewer.setContentProvider(new IStructuredContentProvider()
        {
            public void dispose() { }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

            // Copies the map's values and sorts them by logical name ignoring case, e.g.
            // "english", "French", "german". The viewer has no comparator, so this order is
            // applied only when elements are fetched from the input; a language later added with
            // languageTableViewer.add is not placed by this sort.
            public Object[] getElements(Object inputElement)
            {
                // Unchecked cast: the viewer input must be the Map<String, IProjectLanguage> set
                // in populateDataControls, or this throws ClassCastException.
                Map<String,IProjectLanguage> data = (Map<String,IProjectLanguage>) inputElement;
                IProjectLanguage[] langs = data.values().
                                            toArray(new IProjectLanguage[data.size()]);
                Arrays.sort(langs, new Comparator<IProjectLanguage>() {
                    public int compare(IProjectLanguage pl1, IProjectLanguage pl2) {
                        return pl1.getLogicalName().compareToIgnoreCase(pl2.getLogicalName());
                    }
                });
                return langs;
            }
        });
        
        //  Assign the label provider to the language viewer
        //
        class LanguageTableLabelProvider 
                                  extends LabelProvider 
                                  implements   ITableLabelProvider
        {
            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
             */
            public Image getColumnImage(final Object element, final int columnIndex)
            {
                return null;
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
             */
            public String getColumnText(final Object element, final int columnIndex)
            {
                // Chooses text by column index; each branch reads one property of the language.
                IProjectLanguage langData = (IProjectLanguage) element;
                if ( columnIndex == INDEX_LANGDATA_NAME )
                {
                    return langData.getLogicalName();
                }
                else if ( columnIndex == INDEX_LANGDATA_LANG_ASR )
                {
                    return langData.getASRLanguageCode();
                }
                else if ( columnIndex == INDEX_LANGDATA_LANG_TTS )
                {
                    return langData.getTTSLanguageCode();
                }
                else if ( columnIndex == INDEX_LANGDATA_LANG_LOCALE )
                {
                    ILocalizationBundle bundleInfo = langData.getLocalizationBundle();
                    // The Localization column shows the language's bundle in the same "id
                    // (version)" form as the bundle table.
                    return getBundleDisplayString(bundleInfo);
                }
                else if ( columnIndex == INDEX_LANGDATA_INSTALLED_STDPHRASES )
                {
                    // Shows the label word rather than the boolean.
                    return langData.isStandardPhrasesInstalled() ? INSTALLED_LABEL
                                                                 : NOT_INSTALLED_LABEL;
                }
                
                // Any index outside 0 to 4 gets no text.
                return null;
            }
        }
        languageTableViewer.setLabelProvider(new LanguageTableLabelProvider());
        
        //  Set up the selection handling for the language table
        //
        languageTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            // Edit is enabled for any selected row. Delete is first switched off and then enabled
            // only if the table holds more than one row, so with a single language it stays off
            // even when selected. The row count is read only here, when the selection changes, not
            // when rows are added or removed.
            public void selectionChanged(final SelectionChangedEvent event)
            {
                ISelection selection = event.getSelection();
                boolean enable = !selection.isEmpty();
                editLanguage.setEnabled(enable);
                
                //  Do not allow the last language to be deleted
                //
                deleteLanguage.setEnabled(false);
                // E.g. two rows and one selected gives Delete enabled; one row and one selected
                // leaves it disabled.
                if ( languageTableViewer.getTable().getItemCount() > 1 )
                {
                    deleteLanguage.setEnabled(enable);
                }
            }
        });
        
        //  Set up the double-click handling for the language table
        //
        languageTableViewer.addDoubleClickListener(new IDoubleClickListener()
        {
            // Double-click opens the same edit dialog as the Edit button; an empty selection
            // throws IllegalStateException instead of opening a dialog.
            public void doubleClick(DoubleClickEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                if ( selection.isEmpty() )
                {
                    throw new IllegalStateException("Language selection must be made");
                }
                // Passing the selected element puts the dialog in edit mode for that language.
                LanguageDialog dlg = new LanguageDialog(getShell(), selection.getFirstElement());
                dlg.open();
            }
        });
        
        //  Assign the data provider to the localization bundle viewer
        //
        localizationTableViewer.setContentProvider(new IStructuredContentProvider()
        {
            public void dispose() { }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

            // Returns the map's keys sorted by display string ignoring case, so versions of one
            // bundle id sort next to each other as text, e.g. "fr (1.0)" before "fr (2.0)".
            public Object[] getElements(Object inputElement)
            {
                Map<ILocalizationBundle,Boolean> data = (Map<ILocalizationBundle,Boolean>) inputElement;
                // A zero-length array lets toArray allocate one of the right size.
                ILocalizationBundle[] bundles = data.keySet().toArray(new ILocalizationBundle[0]);
                Arrays.sort(bundles, new Comparator<ILocalizationBundle>() {
                    public int compare(ILocalizationBundle o1, ILocalizationBundle o2) {
                        return getBundleDisplayString(o1).compareToIgnoreCase(getBundleDisplayString(o2));
                    }
                });

                return bundles;
            }
        });
        
        //  Assign the label provider to the localization bundle viewer
        //
        class LocalizationBundleTableLabelProvider extends LabelProvider implements ITableLabelProvider 
        {
            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
             */
            public Image getColumnImage(final Object element, final int columnIndex)
            {
                return null;
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
             */
            public String getColumnText(final Object element, final int columnIndex)
            {
                // Column 0 shows the bundle's display string, column 1 its installed flag from
                // localizationBundleData.
                ILocalizationBundle bundleInfo = (ILocalizationBundle) element;
                if ( columnIndex == INDEX_LOCALEDATA_LANGCODE )
                {
                    return getBundleDisplayString(bundleInfo);
                }
                else if ( columnIndex == INDEX_LOCALEDATA_INSTALLED_BUNDLE )
                {
                    // Boolean.toString, so this column shows "true" or "false", not the installed
                    // / not installed labels used elsewhere.
                    return localizationBundleData.get(bundleInfo).toString();
                }

                return null;
            }
        }
        localizationTableViewer.setLabelProvider(new LocalizationBundleTableLabelProvider());
        
        //  Set up the selection handling for the localization bundle table
        //
        localizationTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            // Install is enabled only if the selected bundle is not installed and no other version
            // with the same bundle id is installed; Uninstall only if the selected one is
            // installed. Example: bundle id "fr" in versions 1.0 and 2.0 with 1.0 installed;
            // selecting 2.0 gives installed false and conflict true, so both buttons are off.
            public void selectionChanged(final SelectionChangedEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                ILocalizationBundle bundleInfo = (ILocalizationBundle) selection.getFirstElement();
                // An empty selection has no bundle, so neither Install nor Uninstall applies.
                if ( bundleInfo == null ) {
                    installLocale.setEnabled(false);
                    uninstallLocale.setEnabled(false);
                    return;
                }
                // Unboxes the map value; a bundle missing from the map would throw
                // NullPointerException here.
                boolean localeBundleInstalled = localizationBundleData.get(bundleInfo);
                boolean conflictVersion = isConflictingLogicVersionInstalled(bundleInfo);
                installLocale.setEnabled(!localeBundleInstalled && !conflictVersion);
                uninstallLocale.setEnabled(localeBundleInstalled);
            }

            // Scans every known bundle for one with the same id that is not equal to the given
            // bundle and is flagged installed; it depends on ILocalizationBundle.equals to tell
            // versions apart and returns at the first such match.
            private boolean isConflictingLogicVersionInstalled(ILocalizationBundle bundleInfo)
            {
                for (ILocalizationBundle bundle : localizationBundleData.keySet()) {
                    if ( bundle.getBundleId().equals(bundleInfo.getBundleId()) &&
                         !bundle.equals(bundleInfo) ) {
                        boolean installed = localizationBundleData.get(bundle);
                        if ( installed ) {
                            return true;
                        }
                    }
                }
                
                return false;
            }
        });
                            
        //  Add callbacks for selection in the buttons
        //
        addLanguage.addSelectionListener(new SelectionListener()
        {
            // Add opens the dialog in create mode (no language data).
            public void widgetDefaultSelected(SelectionEvent e) { }

            public void widgetSelected(SelectionEvent e)
            {
                LanguageDialog dlg = new LanguageDialog(getShell());
                dlg.open();
            }
        });
        
        editLanguage.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e) { }

            public void widgetSelected(SelectionEvent e)
            {
                // Edit reads the current viewer selection; the button is enabled only while a row
                // is selected, but an empty selection still throws IllegalStateException.
                IStructuredSelection selection = (IStructuredSelection) languageTableViewer.getSelection();
                if ( selection.isEmpty() )
                {
                    throw new IllegalStateException("Language selection must be made");
                }
                
                LanguageDialog dlg = new LanguageDialog(getShell(), selection.getFirstElement());
                dlg.open();
            }
        });
        
        deleteLanguage.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e) { }

            public void widgetSelected(SelectionEvent e)
            {
                // Delete works on the first selected language; the table is single-selection, so
                // that is the only one.
                IStructuredSelection selection = (IStructuredSelection) languageTableViewer.getSelection();
                if ( selection.isEmpty() )
                {
                    throw new IllegalStateException("Language selection must be made");
                }
                
                IProjectLanguage languageData = (IProjectLanguage) selection.getFirstElement();
                String msg = new StringBuilder("Are you sure you want to delete \"")
                                    .append(languageData.getLogicalName())
                                    .append("\"?\n")
                                    .append("Deleting the language will remove all resources and Java classes associated with the language. ")
                                    .append("After the language has been deleted, it can not be undone.")
                                    .toString();
                             
                // openQuestion returns true only when the user answers Yes; otherwise nothing
                // changes.
                if ( MessageDialog.openQuestion(getShell(), "Delete Language", msg) )
                {
                    // The deletion itself is handed to addRequest as a
                    // DeleteProjectLanguageWorkspaceOperation; the steps below update only the
                    // page's in-memory state.
                    addRequest(new DeleteProjectLanguageWorkspaceOperation(project, languageData));

                    //  Remove it from the table viewer
                    //
                    languageTableViewer.remove(languageData);
                    // The page map is keyed by logical name, so removing by that name drops this
                    // language from later lookups such as the dialog's duplicate-name check and
                    // base-language list.
                    SpeechLanguagesPage.this.languageData.remove(languageData.getLogicalName());
                    // Setting an empty selection fires the selection listener, which disables Edit
                    // and Delete again.
                    languageTableViewer.setSelection(StructuredSelection.EMPTY);
                    
                    //  If it was the designated starting language, change the
                    //  first language in the list to be the starting language
                    //
                    if (languageData.getLogicalName().equals(startingLanguage.getText())) {
                        // The deleted entry has already left the page's languageData map. HashMap
                        // order is unspecified, so which language becomes the start language is
                        // arbitrary.
                        String newStartLang = SpeechLanguagesPage.this.languageData.values().iterator().next().getLogicalName();
                        // Delete is enabled only when more than one row is shown, so at least one
                        // language should remain for iterator().next(). Example: languages A, B
                        // and C with A as start; deleting A sets the combo to B or C, whichever
                        // the map yields first.
                        startingLanguage.setText(newStartLang);
                    }
                    // Removed after the replacement start language is chosen, so the deleted name
                    // is no longer offered.
                    startingLanguage.remove(languageData.getLogicalName());
                }
            }
        });
        
        installLocale.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e) { }

            // Install works on the selected bundle; the button is enabled only for an uninstalled
            // bundle with no other version of its id installed.
            public void widgetSelected(SelectionEvent e)
            {
                IStructuredSelection selection = (IStructuredSelection) localizationTableViewer.getSelection();
                ILocalizationBundle localeData = (ILocalizationBundle) selection.getFirstElement();
                ILocalizationBundleManager manager = CorePlugin.getDefault().getLocalizationBundleManager();
                addRequest(
                    manager.getLocalizationLogicInstallOperation(getProject(), localeData)
                );
                // Marks the bundle installed in the page map so the Installed column and the
                // conflict check see the change before the queued operation runs.
                localizationBundleData.put(localeData, true);
                localizationTableViewer.refresh(localeData);
                // Re-applying the selection fires the selection listener, which now disables
                // Install and enables Uninstall for this bundle.
                localizationTableViewer.setSelection(selection);
            }
        });
        
        uninstallLocale.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e) { }

            // Mirror of Install: queues the manager's uninstall operation for the selected bundle
            // and flips its flag.
            public void widgetSelected(SelectionEvent e)
            {
                IStructuredSelection selection = (IStructuredSelection) localizationTableViewer.getSelection();
                ILocalizationBundle localeData = (ILocalizationBundle) selection.getFirstElement();
                ILocalizationBundleManager manager = CorePlugin.getDefault().getLocalizationBundleManager();
                addRequest(
                    manager.getLocalizationLogicUninstallOperation(getProject(), localeData)
                );
                // With the flag now false, other versions of the same bundle id no longer count as
                // conflicting.
                localizationBundleData.put(localeData, false);
                localizationTableViewer.refresh(localizationBundleData);
                // Re-applying the selection reruns the listener: Uninstall turns off and Install
                // turns on unless another version of the same id is still installed.
                localizationTableViewer.setSelection(selection);
            }
        });
        
        //  Fill the data contents of the controls
        //
        populateDataControls();

        //  Set the initial button enable/disable state
        //
        editLanguage.setEnabled(false);
        // All four buttons start disabled because nothing is selected after the viewers get their
        // input.
        deleteLanguage.setEnabled(false);
        installLocale.setEnabled(false);
        uninstallLocale.setEnabled(false);

        return pageContents;
    }
    
    /**
     * Populate the dynamic parts of the language and localization sections
     */
    private void populateDataControls()
    {
        // Reads the project's languages twice: once into clones stored in initialLanguages, once
        // into languageData, whose objects the edit dialog later changes in place.
        IProject project = getProject();
        IProjectLanguage[] tmp = workspaceCtrlr.getProjectLanguages(project);
        // The cast to ProjectLanguage is needed for clone; any other IProjectLanguage
        // implementation throws ClassCastException here. The clones keep the values the project
        // had before any edit on this page.
        initialLanguages = new IProjectLanguage[tmp.length];
        for (int i=0; i<tmp.length; i++)
            initialLanguages[i] = (IProjectLanguage) ((ProjectLanguage) tmp[i]).clone();
        // These objects become the rows of the language table and the values of languageData.
        IProjectLanguage[] languages = workspaceCtrlr.getProjectLanguages(project);
        int size = languages.length;
        String languageNames[]  = new String[size];
        // Capacity is twice the language count, e.g. 3 languages give capacity 6 (rounded up to
        // 8), which stays under HashMap's 0.75 load factor so no rehash occurs. Two languages with
        // the same logical name would leave only the later one in the map while both names go into
        // languageNames.
        languageData = new HashMap<String,IProjectLanguage>(size << 1);
        for ( int i = 0 ; i < size ; i++ )
        {
            IProjectLanguage language = languages[i];
            languageData.put(language.getLogicalName(), language);
            languageNames[i] = language.getLogicalName();
        }
        
        //  Get the localization bundles and their installation state
        //
        ILocalizationBundleManager lbmgr = CorePlugin.getDefault().getLocalizationBundleManager();
        // Every bundle known to the manager is listed, whether or not the project uses it; each
        // gets its installed state for this project from the manager.
        List<ILocalizationBundle> localeBundles = lbmgr.getLocalizationBundleList();
        localizationBundleData = new HashMap<ILocalizationBundle,Boolean>(localeBundles.size() << 1);
           
        for ( ILocalizationBundle ref : localeBundles )
        {
            localizationBundleData.put(ref, lbmgr.isLocalizationLogicInstalled(project, ref));
        }
        
        //  Set the input source for the table viewers
        //
        languageTableViewer.setInput(languageData);
        localizationTableViewer.setInput(localizationBundleData);
        
        //  Set the displayed values for the starting language combo
        //
        startingLanguage.setItems(languageNames);
      
        //  Update the starting language with the value from
        //  the base class.
        //
        String stLang = getStartingLanguage();
        // SWT's setText does not accept null, so a missing starting language falls back to
        // SCE.EMPTY_STRING.
        if (stLang == null)
            stLang = SCE.EMPTY_STRING;
        startingLanguage.setText(stLang);
    }
    
    /**
     * Popup used for editing /creating a new language
     */
    private class LanguageDialog extends TitleAreaDialog
    {
        /**
         * Null in create mode; otherwise the IProjectLanguage being edited. It hides the page's
         * languageData map, which is why the dialog reaches the map through
         * SpeechLanguagesPage.this.
         */
        private Object languageData;
        
        protected LanguageDialog(Shell parentShell)
        {
            // Create mode: no language data.
            this(parentShell, null);
        }

        public LanguageDialog(Shell shell, Object languageData)
        {
            super(shell);
            this.languageData = languageData;
        }

        /**
         * Set in createDialogArea and createLanguageBundleOptions; baseLanguageCombo is created
         * only in create mode and stays null when editing.
         */
        private Button externalAudioButton;
        private Button installStdPhrasesButton;
        private Combo  baseLanguageCombo;
        private Combo  asrLanguageCombo;
        private Combo  ttsLanguageCombo;
        private Combo  localeLanguageCombo;
        private Text   languageText;
        private Text   localizationInstalledText;

        @Override
        protected Control createContents(Composite parent)
        {
            // super.createContents builds the dialog area and the button bar; validateInfo must
            // run after it so getButton can return the OK button and the initial OK state matches
            // the loaded fields.
            Control contents = super.createContents(parent);
            validateInfo();
            return contents;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected Control createDialogArea(Composite parent)
        {
           Composite dlgArea = (Composite) super.createDialogArea(parent);
           
           // Title and message depend on whether a language is being created or edited.
           getShell().setText("Project Language");
           
           if (languageData == null) {
               setTitle("New language");
               setMessage("Create a new project language");
           } else {
               setTitle("Edit language");
               setMessage("Edit the project language");
           }
           
           setTitleImage(Images.getImage(CorePlugin.getDefault(), "langwizbanproj.gif"));
   
           //  Create the language settings controls
           //
           Composite contents = new Composite(dlgArea, SWT.NONE);
           // Two grid columns: a label on the left and its input control on the right.
           contents.setLayout(new GridLayout(2, false));
           GridData gd = new GridData(GridData.FILL_BOTH);
           // The width hint gives the dialog a fixed starting width for its controls.
           gd.widthHint = 350;
           contents.setLayoutData(gd);
           
           Label label = new Label(contents, SWT.NONE);
           label.setText("Language Name");
           languageText = new Text(contents, SWT.BORDER | SWT.SINGLE);
           languageText.setToolTipText("The logical name for the language.");
           languageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
           
           // Only a new language gets a base-language choice; okPressed looks the chosen name up
           // in the page's language map.
           if (languageData == null ) {
               label = new Label(contents, SWT.NONE);
               label.setText("Base Language");
               baseLanguageCombo = new Combo(contents, SWT.DROP_DOWN | SWT.READ_ONLY);
               baseLanguageCombo.setToolTipText(
                        "The existing project language that will be used as the base for the new language.\n" +
                        "A copy of this language and all resources associated it is made as the basis for the new language");
               baseLanguageCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
           }
            
           label = new Label(contents, SWT.NONE);
           label.setText("ASR Language");
           asrLanguageCombo = new Combo(contents, SWT.DROP_DOWN | SWT.READ_ONLY);
           asrLanguageCombo.setToolTipText("The language used for speech recognition (ASR) engines.");
           asrLanguageCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
           
           label = new Label(contents, SWT.NONE);
           label.setText("TTS Language");
           ttsLanguageCombo = new Combo(contents, SWT.DROP_DOWN | SWT.READ_ONLY);
           ttsLanguageCombo.setToolTipText("The language used for text-to-speech (TTS) engines.");
           ttsLanguageCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

           label = new Label(contents, SWT.NONE);
           label.setText("Localization Language");
           localeLanguageCombo = new Combo(contents, SWT.DROP_DOWN | SWT.READ_ONLY);
           localeLanguageCombo.setToolTipText("The language used for localization of application data to audio clips.");
           localeLanguageCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
           // Changing the localization bundle reruns validation so a version conflict with another
           // language shows a warning at once.
           localeLanguageCombo.addSelectionListener(new SelectionAdapter() {
               public void widgetSelected(SelectionEvent e) {
                   validateInfo();
               }
           });
            
           // Localization bundle options
           //
           ExpandableComposite expandable = new ExpandableComposite(contents, SWT.NONE);
           expandable.setText("Localization Bundle Options");
           gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1);
           gd.horizontalIndent=15;
           expandable.setLayoutData(gd);
           // The options composite is created with the expandable as parent and then set as its
           // client so the expandable can show or hide it.
           expandable.setClient(createLanguageBundleOptions(expandable));
           expandable.addExpansionListener(new ExpansionAdapter() {
               @Override
               public void expansionStateChanged(ExpansionEvent e) {
                   // Keeps the shell at least as wide as before and sets the height to the new
                   // preferred height. Example: old size 400x300 and computed 380x360 give
                   // 400x360.
                   Point oldSize = getShell().getSize();
                   getShell().layout(true, true);
                   Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
                   oldSize.x = Math.max(oldSize.x, newSize.x);
                   oldSize.y = newSize.y;
                   getShell().setSize(oldSize);
               }
           });
           
           // Every edit of the name reruns validation, so OK follows the name as typed.
           languageText.addModifyListener(new ModifyListener()
           {
               public void modifyText(ModifyEvent e)
               {
                   validateInfo();
               }
           });

           // Runs last because it fills combos and fields that must already exist.
           loadContents();
           
           return dlgArea;
        }

        /**
         * Three grid columns: label, read-only status field and toggle button; the external-audio
         * check box spans all three on the next row.
         */
        private Control createLanguageBundleOptions(Composite parent) {
            Composite control = new Composite(parent, SWT.NONE);
            control.setLayout(new GridLayout(3, false));

            Label label = new Label(control, SWT.NONE);
            label.setText("Standard Phrases:");
            localizationInstalledText = new Text(control, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
            localizationInstalledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            installStdPhrasesButton = new Button(control, SWT.PUSH);
            GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            gd.widthHint = 75;
            installStdPhrasesButton.setLayoutData(gd);
            installStdPhrasesButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Only the widgets change here; okPressed later reads the status field to
                    // decide what to install. Going to installed disables the locale combo; going
                    // back to not installed re-enables the combo and also the external-audio check
                    // box if it was disabled.
                    boolean wasInstall = installStdPhrasesButton.getText().equals(INSTALL_LABEL);
                    installStdPhrasesButton.setText(wasInstall ? UNINSTALL_LABEL : INSTALL_LABEL);
                    localizationInstalledText.setText(wasInstall ? INSTALLED_LABEL : NOT_INSTALLED_LABEL);
                    localeLanguageCombo.setEnabled(!wasInstall);
                    if (!externalAudioButton.isEnabled() && !wasInstall) {
                        externalAudioButton.setEnabled(!wasInstall);
                    }
                }
            });
            externalAudioButton = new Button(control, SWT.CHECK);
            externalAudioButton.setText("Use standard phrases on an external server.");
            externalAudioButton.setToolTipText("Select this option to reference the standard audio files that are installed on an external server.");
            gd = new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, 3, 1);
            gd.horizontalIndent = 25;
            externalAudioButton.setLayoutData(gd);
            externalAudioButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // The information dialog appears only when the box becomes checked, not when
                    // it is cleared.
                    if ( ((Button)e.widget).getSelection() ) {
                        String msg = "Selecting this option means that the audio files for the localization bundle will not be installed in the project.\n" +
                                     "You must edit the phraseset file for the standard phrases and configure the localization bundle to use \"External Audio\" " +
                                     "files and set the \"Base URL\" for the audio file location.";
                        MessageDialog.openInformation(getShell(), "External Audio", msg);
                    }
                }
            });
            
            return control;                        
        }
       
        /**
         * Validates that the data the developer entered into the
         * controls is valid.
         */
        protected void validateInfo()
        {
            // getButton returns null until the button bar exists, which is why the final enable is
            // guarded; the two create-mode failure branches call setEnabled without that guard.
            Button okButton = getButton(IDialogConstants.OK_ID);

            // Only a new language is checked, first the name and then the bundle version; in edit
            // mode the message is cleared and OK is enabled.
            if (languageData == null) {
                if (!validateLanguageName()) {
                    okButton.setEnabled(false);
                    return;
                }
                // A version conflict shows a warning and disables the OK button.
                if (!validateLocalizationSelection()) {
                    okButton.setEnabled(false);
                    return;
                }
            }
            
            // Clears any earlier error or warning once the checks pass.
            setMessage(null);
            if ( okButton != null ) {
                okButton.setEnabled(true);
            }
        }

        private boolean validateLocalizationSelection()
        {
            // No selected bundle counts as valid here; okPressed handles that case for new
            // languages.
            int index = localeLanguageCombo.getSelectionIndex();
            if (index == -1) {
                return true;
            }

            // The combo's data list is set in loadContents in the same order as its items, so the
            // selection index picks the matching bundle.
            List<ILocalizationBundle> bundles = (List<ILocalizationBundle>) localeLanguageCombo.getData();
            ILocalizationBundle bundle = bundles.get(index);
            
            Collection<IProjectLanguage> projLangs = SpeechLanguagesPage.this.languageData.values();
            // Compares the chosen bundle with every page language that uses the same bundle id;
            // the first one with a different version gives a warning and false. Example: "French"
            // uses "fr" version 1.0; choosing "fr (2.0)" warns and OK stays disabled.
            for (IProjectLanguage language : projLangs) {
                if (bundle.getBundleId().equals(language.getLocalizationLanguageCode())) {
                    String version = language.getLocalizationBundleVersion();
                    if ( !version.equals(bundle.getVersion()) ) {
                        String msg = String.format("\"%s\" uses version \"%s\". " +
                        		                   "Languages that use the same localization bundle should use the same version (\"%s\").",
                                                   language.getLogicalName(), version, version);
                        setMessage(msg, IMessageProvider.WARNING);
                        return false;
                    }
                }
            }
            
            return true;
        }

        /**
         * Checks in order, stopping at the first failure: no '.', not a reserved name (compared in
         * lower case), a valid project element name, and not already a key of the page's language
         * map. The map check is case-sensitive, so "english" passes when "English" exists.
         * Example: "fr.CA" fails at the first check.
         */
        private boolean validateLanguageName()
        {
            //  Language names cannot contain '.'
            //
            if ( languageText.getText().indexOf('.') != -1 )
            {
                setMessage("Invalid language name, " +
                           "a language name cannot contain '.'", IMessageProvider.ERROR);
                return false;
            }
            
            //  Validate against the restricted root directory names
            //
            if ( SCE.INVALID_LANGUAGE_NAMES.contains(languageText.getText().toLowerCase()) )
            {
                setMessage("Invalid language name, " +
                           "name is a reserved project folder name", IMessageProvider.ERROR);
                return false;
            }

            //  Validate the name as a project element name
            //
            IStatus[] valid = LanguageAndNaming.isValidProjectElementName(languageText.getText(), 
                                                                          5);
            IStatus status = LanguageAndNaming.getInvalidStatus(valid, true);
            if ( status != null && status.getSeverity() == IStatus.ERROR )
            {
                setMessage("Invalid language name: " + status.getMessage(), IMessageProvider.ERROR);
                return false;
            }

            //  Validate against all other names
            //
            if ( SpeechLanguagesPage.this.languageData.containsKey(languageText.getText()) )
            {
                setMessage("A language named \"" + languageText.getText() + "\" already exists.  " +
                           "\nPlease provide a unique name.", IMessageProvider.ERROR);
                return false;
            }
            
            return true;
        }
        
        /**
         * Load the combos with languages
         */
        private void loadContents()
        {
            //  Load the combos with valid language data pulled from LanguageAndNaming
            //
            String tmpArray[];
            // The index variable is reset to 0 before the second loop reuses it.
            int i = 0;

            tmpArray = LanguageAndNaming.getSupportedASRLanguageCodes();
            for (; i < tmpArray.length; i++)
            {
                asrLanguageCombo.add(tmpArray[i]);
            }
            i = 0;
            
            tmpArray = LanguageAndNaming.getSupportedTTSLanguageCodes();
            for (; i < tmpArray.length; i++)
            {
                ttsLanguageCombo.add(tmpArray[i]);
            }
            
            //  Load the localization bundles
            //
            List<ILocalizationBundle> bundleList = CorePlugin.getDefault()
                                                             .getLocalizationBundleManager()
                                                             .getLocalizationBundleList();
            // Stores the bundle list on the combo so okPressed and validateLocalizationSelection
            // can map the selection index back to a bundle.
            localeLanguageCombo.setData(bundleList);
            for ( ILocalizationBundle ref : bundleList )
            {
                localeLanguageCombo.add(getBundleDisplayString(ref));
            }
            
            //  Edit values against current data
            if ( languageData == null )
            {
                // The base combo is filled in the map's iteration order, which HashMap does not
                // define, so the default selected by select(0) can be any existing language.
                for ( IProjectLanguage lang : SpeechLanguagesPage.this.languageData.values() )
                {
                    baseLanguageCombo.add(lang.getLogicalName());
                }
    
                baseLanguageCombo.select(0);
                asrLanguageCombo.select(0);
                ttsLanguageCombo.select(0);
                // A new language starts from the first entry of each combo with standard phrases
                // not installed.
                localeLanguageCombo.select(0);
                
                localizationInstalledText.setText(NOT_INSTALLED_LABEL);
                installStdPhrasesButton.setText(INSTALL_LABEL);
            }
            else
            {
                int index;
                // The name is shown but not editable because it is the key of the page's language
                // map.
                IProjectLanguage data = (IProjectLanguage) languageData;
                
                languageText.setText(data.getLogicalName());
                languageText.setEditable(false);

                // A code not in the supported list gives -1 and leaves the combo without a
                // selection.
                index = asrLanguageCombo.indexOf(data.getASRLanguageCode());
                if ( index != -1 )
                {
                    asrLanguageCombo.select(index);
                }
                
                index = ttsLanguageCombo.indexOf(data.getTTSLanguageCode());
                if ( index != -1 )
                {
                    ttsLanguageCombo.select(index);
                }
                
                // The bundle is found by its display string; if no item matches, the combo stays
                // unselected and okPressed falls back to a compatible bundle for the old code.
                index = localeLanguageCombo.indexOf(getBundleDisplayString(data.getLocalizationBundle()));
                if ( index != -1 )
                {
                    localeLanguageCombo.select(index);
                }
                
                boolean installed = data.isStandardPhrasesInstalled();
                localizationInstalledText.setText(installed ? INSTALLED_LABEL : NOT_INSTALLED_LABEL);
                installStdPhrasesButton.setText(installed ? UNINSTALL_LABEL : INSTALL_LABEL);
                // With phrases installed, the bundle and the external-audio option are locked
                // until the user clicks Uninstall in the options section.
                localeLanguageCombo.setEnabled(!installed);
                externalAudioButton.setEnabled(!installed);
                externalAudioButton.setSelection(data.getStandardPhrasesLocation().equals(AudioLocation.EXTERNAL));
            }
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.dialogs.Dialog#okPressed()
         */
        @Override
        protected void okPressed()
        {
            // Reads the dialog's widgets and either builds a new language or updates the edited
            // one in place, passing the needed workspace operations to addRequest before closing.
            boolean installStdPhrases;
            String language;
            String asrCode;
            String ttsCode;
            String localeCode;
            String bundleVersion;
            
            ILocalizationBundleManager manager = CorePlugin.getDefault().getLocalizationBundleManager();
            // The install choice comes from the status field's text, which the toggle button keeps
            // in step with its caption.
            installStdPhrases = localizationInstalledText.getText().equals(INSTALLED_LABEL);
            language = languageText.getText();
            asrCode  = asrLanguageCombo.getText();
            ttsCode  = ttsLanguageCombo.getText();
            
            int index;
            List<ILocalizationBundle> bundles = (List<ILocalizationBundle>) localeLanguageCombo.getData();
            // The page's shell is handed to the phrase-install operations.
            Shell shell = SpeechLanguagesPage.this.getShell();
            
            if (languageData == null)
            {
                // Validation accepts an empty bundle selection, so a new language without one
                // throws here.
                index = localeLanguageCombo.getSelectionIndex();
                if (index == -1)
                    throw new IllegalStateException("Invalid localization bundle selection!");
                
                ILocalizationBundle localization = bundles.get(index);
                localeCode = localization.getBundleId();
                
                //  Create the new language using the supplied information
                //
                ProjectLanguage newLanguage = new ProjectLanguage(getProject());
                newLanguage.setLogicalName(language);
                newLanguage.setASRLanguageCode(asrCode);
                newLanguage.setTTSLanguageCode(ttsCode);
                newLanguage.setLocalizationLanguageCode(localeCode);
                newLanguage.setLocalizationBundleVersion(localization.getVersion());
                newLanguage.setStandardPhrasesInstalled(installStdPhrases);
                newLanguage.setStandardPhrasesLocation(externalAudioButton.getSelection() ?
                                                           AudioLocation.EXTERNAL :
                                                           AudioLocation.LOCAL);

                // Registered in the page map, the table and the starting-language combo before the
                // create operation is requested, so later dialogs see the new name as taken.
                SpeechLanguagesPage.this.languageData.put(newLanguage.getLogicalName(), newLanguage);
                languageTableViewer.add(newLanguage);
                
                //  Add the new language as a possible starting language
                //
                startingLanguage.add(newLanguage.getLogicalName());
                
                //  Add the request to create the new project language
                //
                IProjectLanguage baseLanguage = SpeechLanguagesPage.this.languageData.get(baseLanguageCombo.getText());
                // Assumes the base combo text is a key of the page map; the base language is
                // looked up after the new one is stored, so both are present.
                addRequest(new NewProjectLanguageWorkspaceOperation(project,
                                                                    newLanguage,
                                                                    baseLanguage));
                
                //  Add the standard phrases installation if required.  If the standard
                //  phrases for the language bundle of the project languages are the same,
                //  skip this. The base language should have the standard phrases already 
                //  installed.
                //
                if ( installStdPhrases &&
                     (!baseLanguage.getLocalizationLanguageCode()
                              .equals(newLanguage.getLocalizationLanguageCode()) ||
                      !baseLanguage.isStandardPhrasesInstalled()) )
                {
                    // Phrases are installed only if requested and the base uses a different bundle
                    // id or lacks its phrases. Example: base "English" on "en" with phrases
                    // installed and the new language also on "en" skips this; choosing "fr"
                    // requests the install.
                    addRequest(manager.getStandardPhraseInstallOperation(project, newLanguage, shell));
                }
            }
            else
            {
                // Edits change the page's own ProjectLanguage object directly; ASR, TTS and audio
                // location are set at once, while the bundle fields wait until the phrase
                // operations have been built from the old values.
                ProjectLanguage pl = (ProjectLanguage) languageData;
                pl.setASRLanguageCode(asrCode);
                pl.setTTSLanguageCode(ttsCode);
                pl.setStandardPhrasesLocation(
                        externalAudioButton.getSelection() ? AudioLocation.EXTERNAL 
                                                           : AudioLocation.LOCAL);
                
                //  Get the selected locale, supplying a compatible
                //  bundle if no locale is selected
                //
                index = localeLanguageCombo.getSelectionIndex();
                // A selected bundle supplies both id and version; otherwise the old code is kept
                // and the version comes from LocalizationBundleMgr.getCompatibleBundle, and a
                // missing compatible bundle throws.
                if ( index != -1 )
                {
                    ILocalizationBundle lb = bundles.get(index);
                    localeCode = lb.getBundleId();
                    bundleVersion = lb.getVersion();
                }
                else
                {
                    //  Locale combo might not be populated.  Get the last
                    //  language known
                    //
                    localeCode = pl.getLocalizationLanguageCode();
                    ILocalizationBundle compatible = LocalizationBundleMgr.getCompatibleBundle(localeCode, 
                                                                                               false);
                    if ( compatible == null )
                    {
                        throw new IllegalStateException("No localization bundles for language " + 
                                                        localeCode);
                    }
                    else
                    {
                        bundleVersion = compatible.getVersion();
                    }
                }
                
                //  Get the old standard phrases installation to see if a change
                //  is required if the the locale changed, its a saved change if
                //  the phrase installation for the current locale is different
                //  than it was before
                //
                String oldLocaleCode = pl.getLocalizationLanguageCode();
                // Same bundle id: act only if the install choice changed, or if phrases stay
                // installed but the version differs.
                if ( oldLocaleCode.equals(localeCode) )
                {
                    if ( installStdPhrases != pl.isStandardPhrasesInstalled() )
                    {
                        // The clone holds the language's state at this point, so later setters on
                        // pl do not change what the operation sees.
                        ProjectLanguage copy = (ProjectLanguage) pl.clone();
                        if ( installStdPhrases )
                        {
                            addRequest(manager.getStandardPhraseInstallOperation(project, copy, shell));
                        }
                        else
                        {
                            addRequest(manager.getStandardPhraseUninstallOperation(project, copy));
                        }
                    }
                    else if ( installStdPhrases && !bundleVersion.equals(pl.getLocalizationBundleVersion()) )
                    {
                        //  The user changed the bundle within a bundle series.  Update the language data
                        //  with the new bundle version information to track the installation version.
                        //
                        ProjectLanguage old = (ProjectLanguage) pl.clone();
                        // Uninstall of the old version is requested before install of the new one,
                        // each on its own clone; newOne differs only in version.
                        ProjectLanguage newOne = (ProjectLanguage) pl.clone();
                        newOne.setLocalizationBundleVersion(bundleVersion);
                        addRequest(manager.getStandardPhraseUninstallOperation(project, old));
                        addRequest(manager.getStandardPhraseInstallOperation(project, newOne, shell));                        
                    }
                }
                else
                {
                    // Different bundle id: remove the old phrases if they were installed, then
                    // install for the new id if requested. Example: "en" installed, the user
                    // clicks Uninstall, picks "fr", clicks Install; this requests uninstall for
                    // "en" and install for "fr".
                    if ( pl.isStandardPhrasesInstalled() )
                    {
                        //  Remove the standard phrases for the old locale
                        //
                        ProjectLanguage copy = (ProjectLanguage) pl.clone();
                        addRequest(manager.getStandardPhraseUninstallOperation(project, copy));
                    }
                    
                    //  ... and install the standard phrases if desired
                    //
                    if ( installStdPhrases )
                    {
                        // pl still holds the old bundle, so the clone gets the new id and version
                        // before the install request.
                        ProjectLanguage copy = (ProjectLanguage) pl.clone();
                        copy.setLocalizationLanguageCode(localeCode);
                        copy.setLocalizationBundleVersion(bundleVersion);
                        addRequest(manager.getStandardPhraseInstallOperation(project, copy, shell));
                    }
                }
                
                //  Update the language data with the new settings
                //
                pl.setLocalizationLanguageCode(localeCode);
                // pl is updated only after all operations were built, which is why the clones
                // above carry the old bundle id and version.
                pl.setLocalizationBundleVersion(bundleVersion);
                pl.setStandardPhrasesInstalled(installStdPhrases);
                // Refreshes only this row so the table shows the new codes, bundle and phrase
                // state.
                languageTableViewer.refresh(pl);
            }

            // Closes the dialog with an OK return code after the page state is updated.
            super.okPressed();
        }
    }
}
