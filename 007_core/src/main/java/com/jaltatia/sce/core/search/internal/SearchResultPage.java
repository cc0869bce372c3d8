/*
 * Shows search matches as a tree in which each element knows its parent, and walks up to the
 * roots. A root is shown if any match lies below it. Labels, images and opening are handed to the
 * SearchUIManager singleton, so every element must be a TreeMatchElement; the casts below fail
 * otherwise. Any change to the result refreshes the whole viewer.
 */
package com.jaltatia.sce.core.search.internal;

import com.jaltatia.sce.core.search.SearchUIManager;
import com.jaltatia.sce.core.search.TreeMatchElement;
import com.jaltatia.sce.core.search.TreeParentMatchElement;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PartInitException;

/**
 * Search view page of a {@link SearchResult}: the matches as a tree of project, file, node and
 * item; opening a match opens it through the search support of its resource type.
 */
public class SearchResultPage extends AbstractTextSearchViewPage {

    public SearchResultPage() {
        // Only the tree layout is offered to the search view.
        super(FLAG_LAYOUT_TREE);
    }

    protected void configureTreeViewer(TreeViewer viewer) {
        viewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object input) {
                // the roots of the matched elements
                Set<Object> roots = new LinkedHashSet<Object>();
                if (input instanceof AbstractTextSearchResult) {
                    for (Object element : ((AbstractTextSearchResult) input).getElements()) {
                        TreeMatchElement root = (TreeMatchElement) element;
                        while (root.getParent() != null) {
                            root = root.getParent();
                        }
                        roots.add(root);
                    }
                }
                return roots.toArray();
            }

            public Object[] getChildren(Object parent) {
                // Leaf elements such as items report no children, so hasChildren is false for
                // them.
                if (parent instanceof TreeParentMatchElement) {
                    return ((TreeParentMatchElement) parent).getChildren();
                }
                return new Object[0];
            }

            public Object getParent(Object element) {
                return ((TreeMatchElement) element).getParent();
            }

            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        viewer.setLabelProvider(new MatchLabelProvider());
    }

    protected void configureTableViewer(TableViewer viewer) {
        // The flat layout lists the matched elements themselves, not their roots.
        viewer.setContentProvider(new ArrayContentProvider() {
            public Object[] getElements(Object input) {
                return input instanceof AbstractTextSearchResult ? ((AbstractTextSearchResult) input).getElements()
                        : new Object[0];
            }
        });
        viewer.setLabelProvider(new MatchLabelProvider());
    }

    protected void elementsChanged(Object[] objects) {
        // The viewer is null before the page's control is created, so early notifications are
        // skipped. A full refresh re-runs getElements, which recomputes the roots.
        if (getViewer() != null) {
            getViewer().refresh();
        }
    }

    protected void clear() {
        if (getViewer() != null) {
            getViewer().refresh();
        }
    }

    protected void showMatch(Match match, int currentOffset, int currentLength, boolean activate)
            throws PartInitException {
        // The offset and length are ignored; the element decides where it opens.
        SearchUIManager.getInstance().open((TreeMatchElement) match.getElement());
    }

    /**
     * Both layouts share this provider, so text and icons match in tree and table.
     */
    private static class MatchLabelProvider extends LabelProvider {
        public String getText(Object element) {
            return SearchUIManager.getInstance().getText((TreeMatchElement) element);
        }

        public Image getImage(Object element) {
            return SearchUIManager.getInstance().getImage((TreeMatchElement) element);
        }
    }
}
