/*
 * Runs one search described by a SearchInput as an Eclipse search query, passing each
 * TreeMatchElement reported by SearchOperationManager into a SearchResult as a Match. The result
 * object is created lazily and kept, and run clears it first, so rerunning the query replaces the
 * previous matches instead of adding to them.
 */
package com.jaltatia.sce.core.search.internal;

import com.jaltatia.sce.core.search.ISearchResultCollector;
import com.jaltatia.sce.core.search.SearchInput;
import com.jaltatia.sce.core.search.SearchOperationManager;
import com.jaltatia.sce.core.search.TreeMatchElement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;

/**
 * Asynchronously run searching process
 */
public class SearchQuery implements ISearchQuery {

    private SearchInput searchInput;
    private SearchResult searchResult;

    public SearchQuery(SearchInput input) {
        this.searchInput = input;
    }

    /**
     * @see org.eclipse.search.ui.ISearchQuery#canRerun()
     */
    public boolean canRerun() {
        return true;
    }

    /**
     * @see org.eclipse.search.ui.ISearchQuery#canRunInBackground()
     */
    public boolean canRunInBackground() {
        return true;
    }

    /**
     * @see org.eclipse.search.ui.ISearchQuery#getLabel()
     */
    public String getLabel() {
        // Unused-item searches show a fixed label because their pattern is not used; this label
        // also starts SearchResult.getLabel.
        if (searchInput.isSearchUnused()) {
            return "Unused Items";
        }
        return searchInput.getSearchString();
    }

    /**
     * @see org.eclipse.search.ui.ISearchQuery#getSearchResult()
     */
    public ISearchResult getSearchResult() {
        // Created once per query and reused on every run, so the search view keeps the same result
        // object.
        if (searchResult == null) {
            searchResult = new SearchResult(this);
        }
        return searchResult;
    }

    /**
     * @see org.eclipse.search.ui.ISearchQuery#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus run(final IProgressMonitor monitor) throws OperationCanceledException {
        final SearchResult result = (SearchResult) getSearchResult();
        // Clearing here is what makes a rerun show only the new matches.
        result.removeAll();
        // Result collector
        ISearchResultCollector collector = new ISearchResultCollector() {
            // Each element reported by the search manager is wrapped in a Match and added as it
            // arrives.
            public void accept(TreeMatchElement match) {
                result.addMatch(new Match(match));
            }
        };
        SearchOperationManager searchManager = SearchOperationManager.getInstance();
        // Passes the monitor on to the manager and returns only when the manager's search call
        // returns.
        searchManager.search(searchInput, collector, monitor);

        monitor.done();
        // OK is reported whenever the manager returns normally; the matches already collected stay
        // in the result.
        return Status.OK_STATUS;
    }

}
