package com.jaltatia.sce.core.ui.gef;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.parts.GraphicalEditorWithPalette;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * A SCE editor that supports a tree as the primary editor view object as well
 * as supporting a palette as an editing tool
 */

@Deprecated
public abstract class GraphicalTreeEditorWithPalette extends
        GraphicalEditorWithPalette {

    /**
     * The constructor
     */
    public GraphicalTreeEditorWithPalette() {
        super();
    }

    /**
     * A visitor interface for traversing the nodes of a SWT <code>Tree</code>.
     * The visitor stops the traversal early (i.e. before the entire tree is
     * visited) by invoking <code>stopTraversal</code>
     */
    public abstract class TreeItemVisitor {
        private boolean continueTraversal = true;

        /**
         * Returns <code>true</code> if the traversal should continue,
         * <code>false</code> otherwise
         * 
         * @return <code>true</code> if the traversal should continue,
         *         <code>false</code> otherwise
         */
        final boolean continueTraversal() {
            return continueTraversal;
        }

        /**
         * Stops the tree traversal
         */
        protected final void stopTraversal() {
            continueTraversal = false;
        }

        /**
         * Called for each node in the tree
         * 
         * @param item
         *            the tree item being visted
         */
        abstract public void visit(TreeItem item);
    }

    /*
     * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
     *      org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        // The input, edit domain and site are set before super.init, so they already exist during
        // parent initialisation.
        setInput(input);
        createEditDomain();
        setSite(site);
        super.init(site, input);
    }

    protected void createEditDomain() {
        setEditDomain(new DefaultEditDomain(this));
    }

    /*
     * @see org.eclipse.gef.ui.parts.GraphicalEditor#createGraphicalViewer(org.eclipse.swt.widgets.Composite)
     */
    protected void createGraphicalViewer(Composite parent) {
        // Uses the tree viewer, so traverseTree can cast the control to Tree.
        GraphicalViewer viewer = new GraphicalTreeViewer();
        viewer.createControl(parent);
        viewer.setEditDomain(getEditDomain());
        setGraphicalViewer(viewer);
        // Order matters: the viewer must be configured and hooked before contents are set.
        configureGraphicalViewer();
        hookGraphicalViewer();
        initializeGraphicalViewer();
    }

    /*
     * @see org.eclipse.gef.ui.parts.GraphicalEditor#initializeGraphicalViewer()
     */
    protected void initializeGraphicalViewer() {
        GraphicalViewer viewer = getGraphicalViewer();
        hookEditPartFactory(viewer);
        hookContextMenu(viewer);
        initializeViewerContents(viewer);
        // Registers the tree as this site's selection provider, so other views receive tree
        // selections.
        getSite().setSelectionProvider(viewer);
    }

    /**
     * Hook the context menu for this tree viewer. The default implementation
     * does nothing.
     * 
     * @param viewer
     *            the GraphicalViewer
     */
    protected void hookContextMenu(GraphicalViewer viewer) {
        // do nothing
    }

    /**
     * Hook an <code>EditPartFactory</code> being used to create edit parts
     * for this tree viewer.
     * 
     * @param viewer
     *            the GraphicalViewer
     */
    protected abstract void hookEditPartFactory(GraphicalViewer viewer);

    /**
     * Initialize the contents of the edit tree viewer.
     * 
     * @param viewer
     *            the GraphicalViewer
     */
    protected abstract void initializeViewerContents(GraphicalViewer viewer);

    /**
     * Expands the entire tree model
     */
    protected void expandEntireTree() {
        traverseTree(new TreeItemVisitor() {
            public void visit(TreeItem item) {
                item.setExpanded(true);
            }
        });
    }

    /**
     * Iterates over the tree in pre-order fashion
     * 
     * @param visitor
     *            the callback handler for the traversal
     */
    protected void traverseTree(TreeItemVisitor visitor) {
        Tree tree = (Tree) getGraphicalViewer().getControl();
        TreeItem[] roots = tree.getItems();

        // Checks for stop before each root, so an early stop skips all later subtrees.
        for (int i = 0; i < roots.length && visitor.continueTraversal(); i++) {
            recurseTreeItem(roots[i], visitor);
        }
    }

    /**
     * Recurse through a set of tree items
     * 
     * @param item
     * @param visitor
     */
    protected void recurseTreeItem(TreeItem item, TreeItemVisitor visitor) {
        visitor.visit(item);
        TreeItem children[] = item.getItems();
        // Pre-order: a parent is visited before its children, and the stop check runs before each
        // child.
        for (int i = 0; i < children.length && visitor.continueTraversal(); i++) {
            recurseTreeItem(children[i], visitor);
        }
    }

    /*
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Only update the selection actions when there is an active editor
        IWorkbenchPartSite site = getSite();
        // Actions are refreshed only when the whole site, window, page and editor chain exists.
        if (site != null) {
            IWorkbenchWindow window = site.getWorkbenchWindow();
            if (window != null) {
                IWorkbenchPage page = window.getActivePage();
                if (page != null) {
                    IEditorPart editorPart = page.getActiveEditor();
                    if (editorPart != null) {
                        updateActions(getSelectionActions());
                    }
                }
            }
        }
    }

    /**
     * @see org.eclipse.ui.IWorkbenchPart#dispose()
     */
    public void dispose() {
        // Deactivate the edit parts before dispose() is called on the parent
        getGraphicalViewer().getRootEditPart().deactivate();

        // Runs after edit parts are deactivated, so model listeners are gone before disposal.
        super.dispose();
    }

}
