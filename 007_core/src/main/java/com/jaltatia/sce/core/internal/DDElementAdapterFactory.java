/*
 * Adapts objects to a search-page score computer, which is created on the first call to either
 * adapter method and then reported as the only adapter type this factory supplies.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.sce.core.search.internal.DDSearchPageScoreComputer;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.search.ui.ISearchPageScoreComputer;

public class DDElementAdapterFactory implements IAdapterFactory {
    /**
     * Static and empty until some instance first creates its computer; from then on it names
     * ISearchPageScoreComputer for every instance of this factory.
     */
    private static Class[] PROPERTIES = new Class[0];

    private ISearchPageScoreComputer searchPageScoreComputer;

    /**
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
     *      java.lang.Class)
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        updateLazyLoadedAdapters();
        // Any adapter type other than ISearchPageScoreComputer yields null.
        if (searchPageScoreComputer != null
                && ISearchPageScoreComputer.class.equals(adapterType)) {
            return searchPageScoreComputer;
        }

        return null;
    }

    /**
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class[] getAdapterList() {
        updateLazyLoadedAdapters();
        return PROPERTIES;
    }

    private void updateLazyLoadedAdapters() {
        // The computer is built at most once per instance.
        if (searchPageScoreComputer == null)
            createSearchPageScoreComputer();
    }

    private void createSearchPageScoreComputer() {
        searchPageScoreComputer = new DDSearchPageScoreComputer();
        PROPERTIES = new Class[] { ISearchPageScoreComputer.class };
    }

}
