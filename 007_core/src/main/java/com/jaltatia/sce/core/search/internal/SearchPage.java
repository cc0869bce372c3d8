/*
 * Provides the page of the Eclipse search dialog where the user enters a name pattern and ticks
 * the resource types to search. createControl reads saved history from the plugin's dialog
 * settings and builds the widgets, with one check button per element type from SearchUIManager.
 * setVisible refills the pattern combo from history and prefills it from the current selection.
 * performAction records the entry in history, snapshots the widgets into a SearchInput and starts
 * a SearchQuery in the background, and dispose writes the history back so it survives between
 * dialog sessions.
 */
package com.jaltatia.sce.core.search.internal;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.core.search.ISearchableElement;
import com.jaltatia.sce.core.search.SearchInput;
import com.jaltatia.sce.core.search.SearchOperationManager;
import com.jaltatia.sce.core.search.SearchUIManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * The class that serves as the search page in the "Search" dialog.
 */
public class SearchPage extends DialogPage implements ISearchPage {

    public static final String HELP_CONTEXT_ID = "com.jaltatia.sce.help.SearchPage";
    /**
     * Section in the plugin's dialog settings that holds all the keys below.
     */
    public static final String DD_SEARCH_PAGE_NAME = "dd_search_page"; //$NON-NLS-1$
    public static final String STORE_CASE_SENSITIVE = "case_sensitive"; //$NON-NLS-1$
    /**
     * Used as a prefix: history entry i is kept in its own subsection named search_history0,
     * search_history1 and so on.
     */
    public static final String STORE_SEARCH_HISTORY = "search_history"; //$NON-NLS-1$

    public static final String STORE_SEARCH_HISTORY_TEXT = "search_history_text"; //$NON-NLS-1$

    public static final String STORE_SEARCH_HISTORY_TYPE = "search_history_type"; //$NON-NLS-1$

    public static final String STORE_HISTORY_SIZE = "histor_size"; //$NON-NLS-1$

    /**
     * Caps only what writeSearchHistory stores; the in-memory list can grow past it during a
     * session, and the ArrayList size given here is just its initial capacity.
     */
    public static final int HISTORY_SIZE_LIMIT = 10;

    /**
     * Combo items mirror searchHistory in order, so a selection index in the combo is also an
     * index into the history.
     */
    private Combo pattern;
    private Button caseSensitive;
    private Button searchForUnused;
    /**
     * Persisted case flag: read from settings, updated by the check box listener and written on
     * dispose; getInput reads the check box itself instead.
     */
    private boolean isCaseSensitive;
    /**
     * Each button's data is a resource-type id string, possibly several ids separated by commas.
     */
    private Button[] searchFor;
    private ISearchPageContainer container;

    /**
     * Most recent entry first, see addToHistory.
     */
    private List<SearchData> searchHistory = new ArrayList<SearchData>(HISTORY_SIZE_LIMIT);

    /**
     * One history entry: the pattern text and the raw data strings of the type buttons that were
     * ticked.
     */
    private static class SearchData {
        public final String text;
        public final String[] types;

        public SearchData(String text, String[] types) {
            this.text = text;
            this.types = types;
        }

        /**
         * Writes the entry into its own subsection, with the types stored as a string array.
         */
        public void store(IDialogSettings section) {
            section.put(STORE_SEARCH_HISTORY_TEXT, text);
            section.put(STORE_SEARCH_HISTORY_TYPE, types);
        }
    }

    /**
     * Performs the search action. This method is called after the search button has been clicked.
     * 
     * @return <code>true</code>.
     */
    public boolean performAction() {
        // History keeps the text as typed, even when empty, while getInput turns an empty pattern
        // into *.
        addToHistory();
        SearchInput input = getInput();
        NewSearchUI.activateSearchResultView();
        // The query gets a SearchInput built from the widgets right now, so later changes on the
        // page do not reach a running search.
        NewSearchUI.runQueryInBackground(new SearchQuery(input));
        return true;
    }

    /**
     * Create SearchInput holding all the search options
     * 
     * @return SearchInput
     */
    public SearchInput getInput() {
        SearchInput input = new SearchInput();

        String searchString = pattern.getText();
        // An empty pattern searches for everything, using the * wildcard the page label describes.
        if (searchString.length() == 0) {
            searchString = "*";
        }
        input.setSearchString(searchString);

        input.setCaseSensitive(caseSensitive.getSelection());

        List<String> searchElementTypes = new ArrayList<String>();
        for (int i = 0; i < searchFor.length; i++) {
            if (searchFor[i].getSelection()) {
                // each button may hold multiple search types keys delimited by ,
                String typeIdData = (String) searchFor[i].getData();
                // E.g. button data "a, b" adds the two types "a" and "b".
                for (String id : typeIdData.split(",")) {
                    searchElementTypes.add(id.trim());
                }
            }
        }
        input.setSearchElement(searchElementTypes.toArray(new String[0]));

        input.setSearchScope(SearchScope.createSearchScope(container));

        // The pattern and case flag are still set above when this is ticked; the check box only
        // greys out their widgets.
        input.setSearchUnused(searchForUnused.getSelection());

        return input;
    }

    private void addToHistory() {
        String text = pattern.getText();
        // Drops earlier entries with the same text so the new entry replaces them at the front
        // instead of duplicating them.
        for (int i = 0; i < searchHistory.size(); i++) {
            if (text.equals(searchHistory.get(i).text)) {
                searchHistory.remove(i);
            }
        }
        List<String> types = new ArrayList<String>();
        for (int i = 0; i < searchFor.length; i++) {
            if (searchFor[i].getSelection()) {
                // Stores the raw, unsplit data string, because setTypeSelections compares it with
                // each button's data by equality.
                types.add((String) searchFor[i].getData());
            }
        }
        // Inserting at index 0 keeps the newest entry first, which setVisible relies on when it
        // falls back to entry 0.
        searchHistory.add(0, new SearchData(text, types.toArray(new String[0])));
    }

    /**
     * @see org.eclipse.search.ui.ISearchPage#setContainer(org.eclipse.search.ui.ISearchPageContainer)
     */
    public void setContainer(ISearchPageContainer container) {
        this.container = container;
    }

    private ISelection getSelection() {
        return container.getSelection();
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Must come before the convert...InCharsToPixels calls below, which use the font metrics
        // measured here.
        initializeDialogUnits(parent);
        // Loads saved history before setVisible fills the combo from it.
        readSearchHistory();

        Composite result = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 10;
        result.setLayout(layout);

        Control expressionComposite = createExpression(result);
        expressionComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
                false, 2, 1));

        // Invisible label used only as a spacer about a third of a character high.
        Label separator = new Label(result, SWT.NONE);
        separator.setVisible(false);
        GridData data = new GridData(GridData.FILL, GridData.FILL, false, false, 2, 1);
        data.heightHint = convertHeightInCharsToPixels(1) / 3;
        separator.setLayoutData(data);

        Control searchFor = createSearchFor(result);
        searchFor.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));

        setControl(result);
        Dialog.applyDialogFont(result);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(result, HELP_CONTEXT_ID);
    }

    private Control createExpression(Composite parent) {
        Composite result = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        result.setLayout(layout);

        // Pattern text + info
        Label label = new Label(result, SWT.LEFT);
        label.setText("Search by item name (* = any string, ? = any character)");

        label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 2, 1));

        // Pattern combo
        pattern = new Combo(result, SWT.SINGLE | SWT.BORDER);
        // Choosing a previous pattern restores the type buttons ticked with it; the index lines up
        // because setVisible fills the combo in history order.
        pattern.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int index = pattern.getSelectionIndex();
                setTypeSelections(index);
            }
        });
        pattern.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {/* do nothing */
            }
        });

        GridData data = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
        data.widthHint = convertWidthInCharsToPixels(50);
        pattern.setLayoutData(data);

        caseSensitive = new Button(result, SWT.CHECK);
        caseSensitive.setText("Case Sensitive");
        caseSensitive.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                isCaseSensitive = caseSensitive.getSelection();
            }
        });

        caseSensitive.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        searchForUnused = new Button(result, SWT.CHECK);
        searchForUnused.setText("Search for unused items");
        // Searching for unused items ignores the pattern, so the pattern and case controls are
        // greyed out while this is ticked.
        searchForUnused.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean unUsedChecked = searchForUnused.getSelection();
                pattern.setEnabled(!unUsedChecked);
                caseSensitive.setEnabled(!unUsedChecked);
            }
        });
        searchForUnused.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1,
                1));

        return result;
    }

    private Control createSearchFor(Composite parent) {
        // Search for grid.
        Group result = new Group(parent, SWT.NONE);
        result.setText("Search For Type");
        // Four equal columns; buttons wrap onto new rows as more element types are contributed.
        result.setLayout(new GridLayout(4, true));

        SearchOperationManager.getInstance();

        // The search button labels and keys are read off of the supported
        // search providers contributed by the plugins.
        List<Button> buttons = new ArrayList<Button>();
        // One check button per contributed element type, labelled by it and carrying its
        // resource-type id as data; none start ticked.
        for (SearchUIManager.SearchElementType type : SearchUIManager.getInstance().getSearchElements()) {
            buttons.add(createButton(result, SWT.CHECK, //
                    type.getLabel(), type.getResourceTypeId(), false));
        }
        searchFor = buttons.toArray(new Button[0]);

        // Invisible filler cell in the grid.
        Label filler = new Label(result, SWT.NONE);
        filler.setVisible(false);
        filler.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
        return result;
    }

    /**
     * The data string set here is what setTypeSelections and setSearchForType later match against.
     */
    private Button createButton(Composite parent, int style, String text, String data,
            boolean isSelected) {
        Button button = new Button(parent, style);
        button.setText(text);
        button.setData(data);
        button.setLayoutData(new GridData());
        button.setSelection(isSelected);
        return button;
    }

    private void setTypeSelections(int index) {
        // Clears every button first, so an entry without saved types leaves none ticked.
        for (Button button : searchFor) {
            button.setSelection(false);
        }
        // types may be null when the saved subsection had no type array.
        String[] types = searchHistory.get(index).types;
        if (types == null) {
            return;
        }
        for (Button button : searchFor) {
            String data = (String) button.getData();
            for (String type : types) {
                // Exact equality with the stored data string, so a button is restored only if its
                // data is the same as when the entry was saved.
                if (data.equals(type)) {
                    button.setSelection(true);
                    break;
                }
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Stays empty unless the selection or the history supplies a pattern.
        String text = ""; //$NON-NLS-1$
        if (visible && (pattern != null)) {
            String[] previousSearch = new String[searchHistory.size()];
            for (int i = 0; i < previousSearch.length; i++) {
                previousSearch[i] = searchHistory.get(i).text;
            }
            // Combo items in history order, newest first.
            pattern.setItems(previousSearch);

            String extension = ""; //$NON-NLS-1$
            ISelection selection = getSelection();
            if (selection instanceof TreeSelection) {
                Object element = ((TreeSelection) selection).getFirstElement();
                // A file supplies its simple name and extension; a searchable element supplies a
                // colon path and its type, and is checked second so it wins if an object is both.
                if (element instanceof IFile) {
                    text = Resources.getSimpleName((IFile) element);
                    extension = ((IFile) element).getFileExtension();
                }
                if (element instanceof ISearchableElement) {
                    text = constructSearchString((ISearchableElement) element);
                    extension = ((ISearchableElement) element).getType();
                }
                // Only ticks buttons; buttons already ticked stay ticked.
                setSearchForType(extension);
            }
            // When the selection gave nothing, the most recent history entry and its types are
            // restored.
            if ("".equals(extension) && text.equals("") && (searchHistory.size() > 0)) {
                text = previousSearch[0];
                setTypeSelections(0);
            }
            pattern.setText(text);
            pattern.setFocus();
        }
        // Enables the search button whether the page is being shown or hidden.
        container.setPerformActionEnabled(true);
        super.setVisible(visible);
    }

    /**
     * Builds a colon path from the outermost searchable ancestor down to the element; an element
     * whose parent is a workspace resource and that has children gets a trailing *. E.g. item
     * hello under greetings under a file gives "greetings:hello", and selecting greetings itself
     * gives "greetings*".
     */
    private String constructSearchString(ISearchableElement element) {
        String searchString = element.getName();
        if ((element.getParent() instanceof IResource) && (element instanceof ISearchableElement)
                && (element.hasChildren())) {
            searchString += "*";
        }
        while ((element.getParent() != null)
                && (element.getParent() instanceof ISearchableElement)) {
            element = (ISearchableElement) element.getParent();
            searchString = element.getName() + ":" + searchString;
        }
        return searchString;
    }

    /**
     * Ticks each button whose data contains the provider's resource id as a substring, so a button
     * holding several comma-separated ids is ticked when any one of them matches; an extension
     * with no provider changes nothing.
     */
    private void setSearchForType(String fileExt) {
        try {
            IJaltatiaResourceProvider provider =
                    ResourceProviders.getProviderByExtension(fileExt);
            if (provider == null) {
                return;
            }
            String resourceTypeId = provider.getResourceId();
            for (Button button : searchFor) {
                String typeIdData = (String) button.getData();
                if (typeIdData.indexOf(resourceTypeId) != -1) {
                    button.setSelection(true);
                }
            }
        }
        catch (CoreException e) {
            // A failed provider lookup leaves the buttons as they were.
            e.printStackTrace();
        }
    }

    /**
     * Return the dialog store, to cache the dialog settings.
     * 
     * @return the dialog settings to be used
     */
    private IDialogSettings getPageSettings() {
        // Gets or creates the page's section so later reads and writes always have one.
        IDialogSettings dialogSettings = CorePlugin.getDefault().getDialogSettings();
        IDialogSettings settings = dialogSettings.getSection(DD_SEARCH_PAGE_NAME);
        if (settings == null) {
            settings = dialogSettings.addNewSection(DD_SEARCH_PAGE_NAME);
        }
        return settings;
    }

    private void readSearchHistory() {
        IDialogSettings s = getPageSettings();
        // getBoolean gives false when the key was never saved.
        isCaseSensitive = s.getBoolean(STORE_CASE_SENSITIVE);
        try {
            // On first use no size is stored and getInt throws NumberFormatException, which the
            // empty catch turns into an empty history.
            int historySize = s.getInt(STORE_HISTORY_SIZE);
            for (int i = 0; i < historySize; i++) {
                IDialogSettings histSettings = s.getSection(STORE_SEARCH_HISTORY + i);
                // Missing entry subsections are skipped, so the list can end up shorter than the
                // stored size.
                if (histSettings != null) {
                    String text = histSettings.get(STORE_SEARCH_HISTORY_TEXT);
                    String[] types = histSettings.getArray(STORE_SEARCH_HISTORY_TYPE);
                    searchHistory.add(new SearchData(text, types));
                }
            }
        }
        catch (NumberFormatException e) {
        }
    }

    private void writeSearchHistory() {
        IDialogSettings s = getPageSettings();
        s.put(STORE_CASE_SENSITIVE, isCaseSensitive);
        // Only the newest HISTORY_SIZE_LIMIT entries are saved; e.g. 12 entries in memory write
        // subsections 0 to 9.
        int historySize = Math.min(searchHistory.size(), HISTORY_SIZE_LIMIT);
        s.put(STORE_HISTORY_SIZE, historySize);
        for (int i = 0; i < historySize; i++) {
            IDialogSettings histSettings = s.addNewSection(STORE_SEARCH_HISTORY + i);
            SearchData data = searchHistory.get(i);
            data.store(histSettings);
        }
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
     */
    @Override
    public void dispose() {
        // History is saved only here, when the page is disposed.
        writeSearchHistory();
        super.dispose();
    }

}
