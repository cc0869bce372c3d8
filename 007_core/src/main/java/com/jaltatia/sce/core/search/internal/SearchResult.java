/*
 * Holds the matches of one SearchQuery for the search view and labels them with the query label
 * and the match count.
 */
package com.jaltatia.sce.core.search.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.ui.PlatformUI;

public class SearchResult extends AbstractTextSearchResult {
    private SearchQuery searchQuery;

    public SearchResult(SearchQuery query) {
        this.searchQuery = query;
    }

    public IEditorMatchAdapter getEditorMatchAdapter() {
        // No editor adapter, so matches are not linked to open editors through this result.
        return null;
    }

    public String getLabel() {
        int numMatches = getMatchCount();
        // E.g. a query labelled hello shows "hello - 1 match" with one match and "hello - 3
        // matches" with three.
        return searchQuery.getLabel() + " - " + //$NON-NLS-1$
                numMatches + " " + //$NON-NLS-1$
                (numMatches == 1 ? "match" : "matches"); //$NON-NLS-1$ //$NON-NLS-2$

    }

    public String getTooltip() {
        return null; // don't show a tooltip
    }

    public ImageDescriptor getImageDescriptor() {
        return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
                "IMG_OBJS_INFO_TSK");
    }

    public ISearchQuery getQuery() {
        return searchQuery;
    }

    public IFileMatchAdapter getFileMatchAdapter() {
        // No file adapter, so matches are not mapped to files through this result.
        return null;
    }

}
