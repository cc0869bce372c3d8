package com.jaltatia.sce.core.ui.gef;

import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IContextHelp;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * A SCE editor that supports a tree as the primary editor view object as well
 * as supporting a flyout palette as an editing tool
 */

public abstract class GraphicalTreeEditorWithFlyoutPalette extends
        GraphicalEditorWithFlyoutPalette {

    private static final String PREF_PALETTE_SIZE = "flyout.palette.size";
    private static final String PREF_PALETTE_STATE = "flyout.palette.state";
    private static final String PREF_PALETTE_DOCK_LOCATION = "flyout.palette.docklocation";
    private static final int DEFAULT_PALETTE_SIZE = 130;
    private static FlyoutPaletteComposite.FlyoutPreferences DEFAULT_FLYOUT_PREFERENCES;

    static {
        IPreferenceStore prefStore = CorePlugin.getDefault()
                .getPreferenceStore();
        // These defaults are registered once, when the class loads, before any editor reads the
        // palette settings.
        prefStore.setDefault(PREF_PALETTE_SIZE, DEFAULT_PALETTE_SIZE);
        // Values follow the FlyoutPaletteComposite state and PositionConstants conventions as
        // stored numbers.
        prefStore.setDefault(PREF_PALETTE_STATE, FlyoutPaletteComposite.STATE_PINNED_OPEN);
        prefStore.setDefault(PREF_PALETTE_DOCK_LOCATION, PositionConstants.WEST);

        // One shared instance backed by the core plugin store, so every editor using the default
        // shares palette size, state and dock location.
        DEFAULT_FLYOUT_PREFERENCES = new FlyoutPaletteComposite.FlyoutPreferences() {
            private IPreferenceStore prefStore = CorePlugin.getDefault()
                    .getPreferenceStore();

            public int getDockLocation() {
                return prefStore.getInt(PREF_PALETTE_DOCK_LOCATION);
            }

            public int getPaletteState() {
                return prefStore.getInt(PREF_PALETTE_STATE);
            }

            public int getPaletteWidth() {
                return prefStore.getInt(PREF_PALETTE_SIZE);
            }

            public void setDockLocation(int location) {
                prefStore.setValue(PREF_PALETTE_DOCK_LOCATION, location);
            }

            public void setPaletteState(int state) {
                prefStore.setValue(PREF_PALETTE_STATE, state);
            }

            public void setPaletteWidth(int width) {
                prefStore.setValue(PREF_PALETTE_SIZE, width);
            }
        };
    }

    public static FlyoutPaletteComposite.FlyoutPreferences getDefaultFlyoutPreferences() {
        return DEFAULT_FLYOUT_PREFERENCES;
    }

    /**
     * The constructor
     */
    public GraphicalTreeEditorWithFlyoutPalette() {
        super();
    }

    /**
     * A visitor interface for traversing the nodes of a SWT <code>Tree</code>.
     * The visitor stops the traversal early (i.e. before the entire tree is
     * visited) by invoking <code>stopTraversal</code>
     */
    public abstract class TreeItemVisitor {
        /**
         * Set once per visitor, so a visitor that has stopped cannot be reused for a full
         * traversal.
         */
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
        // The input, edit domain and site are set before super.init, so they already exist when
        // the parent initialises.
        setInput(input);
        createEditDomain();
        setSite(site);
        super.init(site, input);

        IWorkbench workbench = CorePlugin.getDefault().getWorkbench();
        IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
        // There may be no active window or page during startup, so each step is checked for null.
        if (activeWindow != null) {
            IWorkbenchPage activePage = activeWindow.getActivePage();

            if (activePage != null) {
                // Explicitly activate the palette view if it is open

                IViewPart paletteView = activePage
                        .findView("org.eclipse.gef.ui.palette_view");
                if (paletteView != null) {
                    // Only an open palette view is brought forward; no new one is opened.
                    activePage.activate(paletteView);
                }

            }
        }
    }

    protected void createEditDomain() {
        setEditDomain(new DefaultEditDomain(this));
    }

    /*
     * @see org.eclipse.gef.ui.parts.GraphicalEditor#createGraphicalViewer(org.eclipse.swt.widgets.Composite)
     */
    protected void createGraphicalViewer(Composite parent) {
        // A tree viewer takes the place of the usual graphical viewer, so getControl returns an
        // SWT Tree.
        GraphicalViewer viewer = new GraphicalTreeViewer();
        viewer.createControl(parent);
        viewer.setEditDomain(getEditDomain());
        setGraphicalViewer(viewer);
        // Configure, hook and initialise run in that order, because initialisation needs the
        // configured, hooked viewer.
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
        getSite().setSelectionProvider(viewer);
        getGraphicalViewer().addDropTargetListener(
                new TemplateTransferDropTargetListener(getGraphicalViewer()) {
                    protected CreationFactory getFactory(Object template) {
                        // Templates that are not CreationFactory still get a factory that makes a
                        // plain Object, so a drop is not refused for lack of a factory.
                        if (!(template instanceof CreationFactory)) {
                            return new CreationFactory() {
                                public Object getNewObject() {
                                    return new Object();
                                }

                                public Object getObjectType() {
                                    return Object.class;
                                }
                            };
                        } else
                            return (CreationFactory) template;
                    }
                });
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
        // Relies on createGraphicalViewer having installed a GraphicalTreeViewer; any other
        // control fails the cast.
        Tree tree = (Tree) getGraphicalViewer().getControl();
        TreeItem[] roots = tree.getItems();

        // Checks continueTraversal before each root, so a stop inside a subtree also skips the
        // remaining roots.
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
        for (int i = 0; i < children.length && visitor.continueTraversal(); i++) {
            recurseTreeItem(children[i], visitor);
        }
    }

    public void setContextHelpForSelection(ISelection selection) {
        if (selection instanceof StructuredSelection) {
            StructuredSelection ss = (StructuredSelection) selection;
            // A single selection takes help from the selected element; an empty or multiple
            // structured selection falls back to the editor's own help.
            if (ss.size() == 1) {
                if (ss.getFirstElement() instanceof IAdaptable) {
                    IAdaptable adaptableObject = (IAdaptable) ss
                            .getFirstElement();

                    IContextHelp csHelp = adaptableObject
                            .getAdapter(IContextHelp.class);
                    if (csHelp != null) {
                        csHelp.bindContextHelp(); /*bind help - using the contexts*/
                    }

                }
            } else {

                IContextHelp csHelp = (IContextHelp) getAdapter(IContextHelp.class); /*get csHelp*/
                if (csHelp != null) {
                    csHelp.bindContextHelp(); /*bind help - using the contexts*/
                }

            }
        }
    }

    /*
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Update context help
        setContextHelpForSelection(selection);

        // Only update the selection actions when there is an active editor
        IWorkbenchPartSite site = getSite();
        if (site != null) {
            IWorkbenchWindow window = site.getWorkbenchWindow();
            if (window != null) {
                IWorkbenchPage page = window.getActivePage();
                if (page != null) {
                    IEditorPart editorPart = page.getActiveEditor();
                    if (editorPart != null) {
                        // Action enablement is refreshed only while some editor is active, not
                        // necessarily this one.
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

        // Must come after the root deactivation, so edit parts remove their model listeners while
        // the viewer still exists.
        super.dispose();
    }

    /**
     * Gets the palette preferences. Subclasses may override this to provide own
     * values to avoid conflicts. The default implementation returns the default
     * instance of <code>FlyoutPreferences</code>
     * 
     * @return palette preferences
     * 
     * @see org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences
     */
    protected FlyoutPaletteComposite.FlyoutPreferences getPalettePreferences() {
        // Overriding lets an editor keep its palette layout apart from the shared default.
        return GraphicalTreeEditorWithFlyoutPalette
                .getDefaultFlyoutPreferences();
    }

    /**
     * Factory method. Creates the PaletteViewerProvider. To add dragSourceListeners, override
     * configurePaletteViewer(PaletteViewer) in the provider.
     *
     * @return the PaletteViewerProvider
     */
    protected PaletteViewerProvider createPaletteViewerProvider() {
        return new PaletteViewerProvider(getEditDomain()) {
            protected void configurePaletteViewer(PaletteViewer paletteViewer) {
                super.configurePaletteViewer(paletteViewer);
                // Palette entries become drag sources for templates, which pairs with the drop
                // listener added to the viewer.
                paletteViewer
                        .addDragSourceListener(new TemplateTransferDragSourceListener(
                                paletteViewer));
            }
        };
    }

}
