/*
 * Hosts a graphical editor for a call flow file: init checks the input, picks a palette
 * configuration from the project nature and main/sub flow status, and builds the edit domain,
 * while configureGraphicalViewer installs a zoomable root, context menu, key handler and an edit
 * part factory that also files every part under its flow object id. initializeGraphicalViewer then
 * leases the application flow from the callflow controller, locks the file and shows the flow, and
 * dispose gives the lease and lock back. The registry keyed by flow object id is the shared lookup
 * behind marker navigation, the outline tree parts and execution highlighting. getAdapter lazily
 * builds a three-page content outline (flow nodes, thumbnail, bookmarks). Simulator execution
 * events are mapped to flow nodes and passed to a highlight manager that queues one clear request
 * per highlight and runs it later from a timer.
 */
package com.jaltatia.sce.callflow.ui.editor;

import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.IExecutionListener;
import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.utils.SimpleTimer;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectVisitor;
import com.jaltatia.sce.callflow.internal.appflow.AppRoot;
import com.jaltatia.sce.callflow.internal.appflow.Bookmark;
import com.jaltatia.sce.callflow.internal.appflow.SymbolicNode;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowClipboard;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.action.ChangeColorAction;
import com.jaltatia.sce.callflow.ui.action.CopyFlowNodesSelectionAction;
import com.jaltatia.sce.callflow.ui.action.CreateSymbolicNodeAction;
import com.jaltatia.sce.callflow.ui.action.CustomizeFormAction;
import com.jaltatia.sce.callflow.ui.action.CutFlowNodesSelectionAction;
import com.jaltatia.sce.callflow.ui.action.DistributeAction;
import com.jaltatia.sce.callflow.ui.action.EditJavaFileAction;
import com.jaltatia.sce.callflow.ui.action.OpenNodeAction;
import com.jaltatia.sce.callflow.ui.action.PasteFlowNodesSelectionAction;
import com.jaltatia.sce.callflow.ui.action.RedrawConnectorAction;
import com.jaltatia.sce.callflow.ui.action.SelectReferencedNodeAction;
import com.jaltatia.sce.callflow.ui.action.SetBreakPointAction;
import com.jaltatia.sce.callflow.ui.action.ToggleEnablementBreakPointAction;
import com.jaltatia.sce.callflow.ui.editpart.AppRootEditPart;
import com.jaltatia.sce.callflow.ui.editpart.terminals.TerminalEditPart;
import com.jaltatia.sce.callflow.ui.requests.HighlightRequest;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemEditor;
import com.jaltatia.sce.core.IContextHelp;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.Channel;
import com.jaltatia.sce.core.ui.UnsortedPropertySheetPage;
import com.jaltatia.sce.core.ui.gef.DynamicEditPartFactory;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeEditorWithFlyoutPalette;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeViewer;
import com.jaltatia.sce.core.ui.gef.IGraphicalTreeItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.tools.SelectEditPartTracker;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.ToggleGridAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * The editor class for the call flow.
 */
public class FlowEditor extends GraphicalEditorWithFlyoutPalette
        implements
            IGotoMarker {
    /**
     * Public identifier string for this editor; nothing in this class reads it.
     */
    public static final String EDITOR_ID = "com.jaltatia.sce.callflow.ui.flow.FlowEditor";
    /**
     * Preference key holding the user's grid choice; initializeGraphicalViewer reads it and the
     * viewer property listener writes it back whenever the grid-enabled property changes.
     */
    private static final String PREF_KEY_SHOW_GRID = "callflow.showgrid";
    /**
     * Palette configurations used only for projects without the message flow nature; init picks
     * the main or sub flow variant from the controller's isProjectMainFlow answer.
     */
    private static final String MAIN_FLOW_PALETTE_CONFIG = "config/palettes/floweditor.xml";
    private static final String SUB_FLOW_PALETTE_CONFIG = "config/palettes/subfloweditor.xml";

    /**
     * Servlet name whose execution events the execution listener drops before any node lookup,
     * just like "AppRoot".
     */
    private static final String DEFAULT_DISCONNECT_HANDLER = "JaltatiaDefaultDisconnectHandler";

    /**
     * Prefixes handed to DynamicEditPartFactory when the model is the AppRoot, chosen by project
     * type in the viewer's edit part factory; the speech prefix is the fallback when no other
     * project check matches.
     */
    private static final String SPEECH_PREFIX = "Speech";
    private static final String MESSAGE_PREFIX = "Message";
    private static final String DATA_PREFIX = "Data";
    private static final String WEB_PREFIX = "Web";

    /**
     * Project of the edited file, set early in init; the edit part factory reads it to choose an
     * AppRoot prefix and skips the prefix choice while it is null.
     */
    IProject proj;

    /**
     * Enum that defines the available "pages" in the content outline view of the
     * flow editor.
     */
    private enum OutlinePage {
        /** Shows the logical flow graph */
        FLOW_NODE_OUTLINE,
        /** Shows the graphical thumbnail view */
        THUMBNAIL_OVERVIEW,
        /** Shows the list of bookmark nodes */
        BOOKMARK_OUTLINE
    }

    /**
     * Comparator used to sort the bookmark list by bookmark name.
     */
    private static final Comparator<Bookmark> BOOKMARK_COMPARATOR =
        new Comparator<Bookmark>() {

            // Equality is identity against the shared constant, so this comparator equals only
            // itself.
            @Override
            public boolean equals(Object obj) {
                if (BOOKMARK_COMPARATOR == obj) {
                    return true;
                }
                return false;
            }

            @Override
            public int compare(Bookmark b1, Bookmark b2) {
                // Orders bookmarks by their Name property without regard to case, so "alpha" sorts
                // before "Beta"; names equal apart from case compare as 0, and Collections.sort
                // keeps such bookmarks in their visit order.
                return b1.getProperty("Name")
                    .compareToIgnoreCase(
                            b2.getProperty("Name"));
            }

        };

    /**
     * Flag indicating if this editor is dirty or not.
     */
    private boolean isDirty = false;

    /**
     * Handle to the content outline view page for the flow editor.
     */
    private FlowContentOutlinePage outlinePage = null;

    /*
     * This mgr gracefully highlights flow objects. It basically returns any
     * prior flow item to its original state before highlighting a new item.
     */
    private CallFlowHighlightMgr callflowHighlightMgr =
        new CallFlowHighlightMgr();

    /**
     * Built in init from the chosen configuration; it supplies the palette root, the connection
     * tool for the key handler and the canvas drop listener, and dispose releases it after the
     * superclass dispose.
     */
    private FlowEditorPalette palette;

    /**
     * Initializes a flow editor.
     */
    public void init(IEditorSite site, IEditorInput editorInput)
            throws PartInitException {
        // The file, its project and the main-flow check all come from an IFile, so any other input
        // kind is refused before anything is set up.
        if (!(editorInput instanceof IFileEditorInput)) {
            throw new PartInitException("validInput");
        }
        // Every step sits in one try block so that any exception, checked or not, reaches the
        // workbench as a PartInitException.
        try {
            IFile file = ((IFileEditorInput) editorInput).getFile();
            // The project must be stored before the viewer is configured, because the edit part
            // factory consults it when the AppRoot model is created.
            proj = file.getProject();
            ICallflowController controller =
                CallflowPlugin.getDefault().getCallflowController();
            // Main versus sub flow only selects which palette configuration is loaded.
            boolean isMainFlow = controller.isProjectMainFlow(file);

            String cfg;
            Channel ch = null;
            // Message flow projects take their palette configuration from the project's Channel;
            // for other projects ch stays null and that null is what FlowEditorPalette receives.
            if (proj.hasNature("com.jaltatia.sce.core.messageflownature")) {
                ch = Channel.getChannelForProject(proj);
                cfg = ch.getPaletteConfig(isMainFlow);
            } else {
                cfg = isMainFlow ? MAIN_FLOW_PALETTE_CONFIG : SUB_FLOW_PALETTE_CONFIG;
            }
            palette = new FlowEditorPalette(cfg, ch, proj);
            // The palette is filled for this project here, before the superclass init creates the
            // palette viewer that calls getPaletteRoot.
            palette.reloadPalette(this.proj);

            // The edit domain must exist before getCommandStack on the next statements, since the
            // command stack is obtained through the edit domain.
            setEditDomain(new DefaultEditDomain(this));
            setSite(site);
            setInput(editorInput);
            setPartName(file.getName());
            // Each change on the command stack fires PROP_DIRTY so the workbench asks isDirty
            // again; the isDirty flag itself is set by the model listener and cleared by doSave.
            getCommandStack()
                .addCommandStackListener(new CommandStackListener() {
                    public void commandStackChanged(EventObject event) {
                        firePropertyChange(IEditorPart.PROP_DIRTY);
                    }
                });

            // The superclass init runs only after the edit domain, site, input and part name are
            // in place.
            super.init(site, editorInput);
            // Makes the palette view active.
            IWorkbench workbench =
                CallflowUiPlugin.getDefault().getWorkbench();
            // Bringing the GEF palette view forward is best effort: a missing window, page or view
            // just skips activation.
            final IWorkbenchWindow activeWindow =
                workbench.getActiveWorkbenchWindow();
            if (activeWindow != null) {
                final IWorkbenchPage activePage =
                    activeWindow.getActivePage();
                if (activePage != null) {
                    final IViewPart paletteView =
                        activePage
                            .findView("org.eclipse.gef.ui.palette_view"); //$NON-NLS-1$
                    if (paletteView != null) {
                        activePage.activate(paletteView);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is printed and reported to the workbench as a failed init.
            e.printStackTrace();
            throw new PartInitException("Error opening flow editor", e);
        }
    }

    /**
     * @see org.eclipse.gef.ui.parts.GraphicalEditor#createActions()
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected void createActions() {
        // The superclass registers the standard GEF actions such as undo, redo and delete that the
        // context menu later looks up by their workbench ids.
        super.createActions();
        ActionRegistry registry = getActionRegistry();
        // Every action below is registered by id and also listed as a selection action, so
        // selectionChanged re-evaluates its enablement through updateActions whenever the
        // selection changes.
        IAction action = new SetBreakPointAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new ToggleEnablementBreakPointAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new EditJavaFileAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new SelectReferencedNodeAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new CreateSymbolicNodeAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new OpenNodeAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        // Two ChangeColorAction instances are registered, one per color type; the context menu
        // fetches them under two separate ids, one for background and one for text.
        action = new ChangeColorAction(this, ChangeColorAction.Type.BACKGROUND);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new ChangeColorAction(this, ChangeColorAction.Type.TEXT);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        // Six alignment actions cover left, right, top, bottom, center and middle; the context
        // menu places the enabled ones in an Alignment submenu.
        action = new AlignmentAction(this, PositionConstants.LEFT);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.RIGHT);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.TOP);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.BOTTOM);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.CENTER);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.MIDDLE);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        // Horizontal and vertical distribute actions feed the Distribute submenu, which is only
        // added when at least one of them is enabled.
        action = new DistributeAction(this, PositionConstants.HORIZONTAL);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new DistributeAction(this, PositionConstants.VERTICAL);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        // Cut, copy and paste for flow node selections are registered the same way, so their
        // enablement follows the current selection.
        action = new CutFlowNodesSelectionAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new CopyFlowNodesSelectionAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new PasteFlowNodesSelectionAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new RedrawConnectorAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new CustomizeFormAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
    }

    /**
     * Returns the root palette for the flow editor.
     * 
     * @see org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette#getPaletteRoot()
     */
    protected PaletteRoot getPaletteRoot() {
        // Relies on init having built the palette first; before that the field is null.
        return palette.getPaletteRoot();
    }

    /**
     * @see org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette#configureGraphicalViewer()
     */
    @Override
    protected void configureGraphicalViewer() {
        // The superclass sets up the viewer and its control first; everything below customizes
        // that viewer.
        super.configureGraphicalViewer();

        ScrollingGraphicalViewer viewer =
            (ScrollingGraphicalViewer) getGraphicalViewer();
        // Captured as a final local so the anonymous factory can add entries keyed by flow object
        // id to the same registry the rest of the editor reads.
        final Map editPartRegistry = viewer.getEditPartRegistry();

        final ScalableFreeformRootEditPart root =
            new ScalableFreeformRootEditPart();

        // The fit-all, fit-width and fit-height choices are offered next to the numeric zoom
        // levels.
        List<String> zoomLevels = new ArrayList<String>(3);
        zoomLevels.add(ZoomManager.FIT_ALL);
        zoomLevels.add(ZoomManager.FIT_WIDTH);
        zoomLevels.add(ZoomManager.FIT_HEIGHT);
        root.getZoomManager().setZoomLevelContributions(zoomLevels);
        // Numeric zoom runs from 25% up to 100%, so zoom in stops at actual size; the editor opens
        // at 100%.
        root.getZoomManager().setZoomLevels(
                new double[]{0.25, 0.5, 0.75, 1.00});
        root.getZoomManager().setZoom(1.00);

        // Zoom actions are bound to the root's ZoomManager, so they act only on this viewer.
        IAction zoomIn = new ZoomInAction((root.getZoomManager()));
        IAction zoomOut = new ZoomOutAction((root.getZoomManager()));

        getActionRegistry().registerAction(zoomIn);
        getActionRegistry().registerAction(zoomOut);

        // Activating handlers under the actions' definition ids lets the workbench key bindings
        // for zoom in and out run these actions while the editor is active.
        IHandlerService service =
            getEditorSite().getService(
                    IHandlerService.class);
        service.activateHandler(zoomIn.getActionDefinitionId(),
                new ActionHandler(zoomIn));
        service.activateHandler(zoomOut.getActionDefinitionId(),
                new ActionHandler(zoomOut));

        // Toggling the grid changes the viewer's SnapToGrid properties, which the listener in
        // initializeGraphicalViewer saves into the preference store.
        getActionRegistry()
            .registerAction(new ToggleGridAction(getGraphicalViewer()));

        viewer.setRootEditPart(root);
        viewer.setEditPartFactory(new EditPartFactory() {

            // Rebuilt on every createEditPart call, so the prefix chosen for an AppRoot model
            // applies only to that call.
            private DynamicEditPartFactory nodeEditPartFactory;

            // Terminal edit parts come from a single factory made once with the "Terminal" prefix
            // and reused for every IFlowItem model.
            private DynamicEditPartFactory terminalEditPartFactory =
                new DynamicEditPartFactory(TerminalEditPart.class, "Terminal",
                        CallflowUiPlugin.getDefault());

            @Override
            public EditPart createEditPart(EditPart context, Object model) {
                EditPart ep = null;

                // For an AppRoot with a known project, the first matching check wins: a message
                // flow project gets "Message", then data, then web, and every other project falls
                // back to "Speech".
                if (model instanceof AppRoot && proj != null) {
                    if (ProjectUtils.isMessageFlowProject(proj)) {
                        nodeEditPartFactory =
                            new DynamicEditPartFactory(AppRootEditPart.class,
                                    MESSAGE_PREFIX, CallflowUiPlugin.getDefault());
                    } else if (ProjectUtils.isDataProject(proj)) {
                        nodeEditPartFactory =
                            new DynamicEditPartFactory(AppRootEditPart.class,
                                    DATA_PREFIX, CallflowUiPlugin.getDefault());
                    } else if (ProjectUtils.isWebProject(proj)) {
                        nodeEditPartFactory =
                            new DynamicEditPartFactory(AppRootEditPart.class,
                                    WEB_PREFIX, CallflowUiPlugin.getDefault());
                    } else {
                        nodeEditPartFactory =
                            new DynamicEditPartFactory(AppRootEditPart.class,
                                    SPEECH_PREFIX, CallflowUiPlugin.getDefault());
                    }
                } else {
                    // Models that are not an AppRoot, or any model while proj is null, use the
                    // factory without a prefix.
                    nodeEditPartFactory =
                        new DynamicEditPartFactory(AppRootEditPart.class,
                                CallflowUiPlugin.getDefault());
                }

                // Checks run in a fixed order, so a model implementing several of these interfaces
                // gets the part of the first match; a model matching none yields null and no part
                // is registered.
                if (model instanceof IApplicationFlow) {
                    ep = new ApplicationFlowEditPart();
                } else if (model instanceof IAppFlowNode) {
                    ep = nodeEditPartFactory.createEditPart(context, model,
                            false);
                } else if (model instanceof IFlowItem) {
                    ep = terminalEditPartFactory.createEditPart(context, model,
                            false);
                } else if (model instanceof IConnection) {
                    ep = new FlowNodeConnectionEditPart();
                }
                // Only a created part receives its model and a registry entry; setModel must come
                // first because registerEditPart reads the model.
                if (ep != null) {
                    ep.setModel(model);
                    registerEditPart(ep);
                }

                return ep;
            }

            // Adds an entry keyed by the Integer flow object id; getFlowObjectEditPart, the
            // outline bridge policy and the outline icons all look parts up this way, and a later
            // part with the same id replaces the earlier entry.
            private void registerEditPart(EditPart editPart) {
                IFlowObject flowObject = (IFlowObject) editPart.getModel();
                editPartRegistry.put(new Integer(flowObject.getFlowObjectId()),
                        editPart);
            }

        });

        // The context menu is attached after the root and factory are set.
        hookContextMenu(viewer);

        // The custom key handler wraps GEF's default keyboard navigation and adds the connection
        // tool key and escape handling.
        viewer.setKeyHandler(new FlowEditorKeyHandler(viewer));
        // Making the viewer the site's selection provider lets workbench selection listeners,
        // including this editor's selectionChanged and the properties view, see canvas selections.
        getSite().setSelectionProvider(viewer);
    }

    /**
     * Hooks up the context-sensitive popup menu for the flow editor.
     * 
     * @param viewer
     *        the viewer to hook onto.
     */
    @SuppressWarnings("rawtypes")
    protected void hookContextMenu(GraphicalViewer viewer) {
        // The provider calls buildContextMenu each time the menu is about to show, so enablement
        // checks reflect the selection at that moment.
        viewer.setContextMenu(new ContextMenuProvider(viewer) {
            @Override
            public void buildContextMenu(IMenuManager menu) {
                ActionRegistry registry = getActionRegistry();
                // The standard groups must exist before appendToGroup can place actions into them.
                GEFActionConstants.addStandardActionGroups(menu);

                // Undo, redo, cut, copy and paste are added regardless of enablement, so they
                // always appear and are greyed out when unavailable.
                menu.appendToGroup(
                        GEFActionConstants.GROUP_UNDO,
                        registry.getAction(ActionFactory.UNDO
                                .getId()));
                menu.appendToGroup(
                        GEFActionConstants.GROUP_UNDO,
                        registry.getAction(ActionFactory.REDO
                                .getId()));
                menu.appendToGroup(
                        GEFActionConstants.GROUP_COPY,
                        registry.getAction(ActionFactory.CUT
                                .getId()));
                menu.appendToGroup(
                        GEFActionConstants.GROUP_COPY,
                        registry.getAction(ActionFactory.COPY
                                .getId()));
                menu.appendToGroup(
                        GEFActionConstants.GROUP_COPY,
                        registry.getAction(ActionFactory.PASTE
                                .getId()));

                // From here on, actions are added only when enabled, so items that do not apply
                // are hidden; each id used here must match an action registered in createActions
                // or by the superclass, or getAction returns null.
                IAction action = registry.getAction("openNodeDetails");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_EDIT,
                            action);
                }

                action =
                    registry.getAction(ActionFactory.DELETE
                        .getId());
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_EDIT,
                            action);
                }

                action = registry.getAction("editJavaClass");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_REST, action);
                }
                action = registry.getAction("setReferencedNodeVisible");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_REST, action);
                }
                action = registry.getAction("createSymbolicNode");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_REST, action);
                }
                action = registry.getAction("setbreakpoint");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_REST, action);
                }

                action = registry.getAction("setbreakpointenablement");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_REST, action);
                }

                action = registry.getAction("change_note_background_color");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_REST, action);
                }
                action = registry.getAction("change_note_text_color");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_REST, action);
                }

                // Alignment and distribute items go into submenus under the view group.
                addAlignmentMenuItems(menu);
                addDistributeMenuItems(menu);

                // Redraw connector sits in the view group and customize form in the rest group.
                action = registry.getAction("redrawBendpoints");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_VIEW, action);
                }
                action = registry.getAction("customizeform");
                if (action.isEnabled()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_REST, action);
                }
            }

            // Only enabled distribute directions go into the submenu, and the submenu is appended
            // only if something was added.
            private void addDistributeMenuItems(IMenuManager menu) {
                MenuManager submenu = new MenuManager("Distribute");
                IAction action =
                    getActionRegistry().getAction(
                            "distributeHorizontallyActionID");
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                action =
                    getActionRegistry().getAction("distributeVerticallyActionID");
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                if (!submenu.isEmpty()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_VIEW, submenu);
                }
            }

            // Horizontal alignments come first, then a separator, then vertical alignments, each
            // included only when enabled.
            private void addAlignmentMenuItems(IMenuManager menu) {
                MenuManager submenu = new MenuManager("Alignment");
                IAction action =
                    getActionRegistry().getAction(
                            "org.eclipse.gef.align_left");
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                action =
                    getActionRegistry().getAction(
                            "org.eclipse.gef.align_center");
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                action =
                    getActionRegistry().getAction(
                            "org.eclipse.gef.align_right");
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                // Separates the left, center and right group from the top, middle and bottom
                // group.
                submenu.add(new Separator());
                action =
                    getActionRegistry().getAction("org.eclipse.gef.align_top");
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                action =
                    getActionRegistry().getAction(
                            "org.eclipse.gef.align_middle");
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                action =
                    getActionRegistry().getAction(
                            "org.eclipse.gef.align_bottom");
                if (action.isEnabled()) {
                    submenu.add(action);
                }
                if (!submenu.isEmpty()) {
                    menu.appendToGroup(
                            GEFActionConstants.GROUP_VIEW, submenu);
                }

            }

        });
    }

    /**
     * @see org.eclipse.gef.ui.parts.GraphicalEditor#initializeGraphicalViewer()
     */
    protected void initializeGraphicalViewer() {
        // Lease the application flow for the edited file and show it in the
        // graphical viewer.
        IApplicationFlow modelFlow = null;
        // Any failure while opening is caught below, logged, and disposes the editor before the
        // listeners are attached.
        try {
            IFile file = ((IFileEditorInput) getEditorInput()).getFile();
            ICallflowController controller =
                CallflowPlugin.getDefault().getCallflowController();
            // Leasing is paired with releaseApplicationFlow in dispose; a null lease means the
            // file could not be turned into a flow.
            modelFlow = controller.leaseApplicationFlow(file);
            // The user is warned, then the exception sends control to the catch block so the rest
            // of the setup is skipped.
            if (modelFlow == null) {
                MessageDialog
                    .openWarning(
                            getSite().getShell(),
                            "Warning",
                            "The callflow editor was unable to open the callflow file, which may result in erratic or invalid behavior.\nIt is recommended that you close the editor and if this problem persists, restart Orchestration Designer.");
                throw new IllegalStateException(
                        "Callflow could not be created from file: "
                                + file.getLocation());
            }

            // A failed lock only produces a warning; the editor stays open and dispose still calls
            // releaseLock.
            if (!controller.lockFile(file, this)) {
                MessageDialog
                    .openWarning(
                            getSite().getShell(),
                            "Warning",
                            "The callflow editor was unable to obtain a lock on the callflow file, which may result in erratic or invalid behavior.\nIt is recommended that you close the editor and if this problem persists, restart Orchestration Designer.");
            }

            GraphicalViewer viewer = getGraphicalViewer();
            // Setting the contents makes the viewer build edit parts through the factory above,
            // which fills the id-keyed registry.
            viewer.setContents(modelFlow);

            // turn on/off the grid based on user's preferences
            IPreferenceStore prefStore =
                CallflowUiPlugin.getDefault().getPreferenceStore();
            // One stored preference drives both properties, so the grid is snapped to and shown
            // together, or neither.
            Boolean enableGrid =
                new Boolean(prefStore.getBoolean(PREF_KEY_SHOW_GRID));
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, enableGrid);
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, enableGrid);

            /*
             * Bind the context-sensitive help id to the editor master control.
             */
            ContextHelpSystem.setHelp(viewer.getControl(),
                    "com.jaltatia.sce.help.CallFlowEditor");

        } catch (Exception e) {
            // Returning right after dispose guarantees modelFlow is non-null in the code below,
            // because each path that leaves it null ends in this catch.
            Log.logException(e, "Error", "Error opening flow document",
                    CallflowUiPlugin.getPluginId());
            dispose();
            return;
        }

        // Every model property change marks the editor dirty, including changes that leave the
        // command stack untouched; only a successful doSave clears the flag.
        modelFlow.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                isDirty = true;
                firePropertyChange(IEditorPart.PROP_DIRTY);
            }

        });

        // Only the grid-enabled property is persisted; the new value is taken as a Boolean and
        // saved as the user's default.
        getGraphicalViewer().addPropertyChangeListener(
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals(
                                SnapToGrid.PROPERTY_GRID_ENABLED)) {
                            // save the preference value for the user's default
                            IPreferenceStore prefStore =
                                CallflowUiPlugin.getDefault()
                                    .getPreferenceStore();
                            prefStore.setValue(PREF_KEY_SHOW_GRID,
                                    (((Boolean) evt.getNewValue()).booleanValue()));
                        }
                    }

                });

        // The drop listener accepts palette templates dragged onto the canvas by the palette
        // viewer's drag source.
        getGraphicalViewer().addDropTargetListener(
                palette.createDropTargetListener(getGraphicalViewer()));
    }

    /**
     * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor progressMonitor) {
        try {
            // The model saved is whatever the viewer's contents part holds, which is the leased
            // application flow.
            IApplicationFlow flow =
                (IApplicationFlow) getGraphicalViewer().getContents().getModel();
            IFile file = ((IFileEditorInput) getEditorInput()).getFile();
            ICallflowController controller =
                CallflowPlugin.getDefault().getCallflowController();
            // Serialization writes the flow to the editor input's file, reporting through the
            // given monitor.
            controller.serializeApplicationFlow(flow, file, progressMonitor);
            // The dirty flag is cleared only when serialization returned without throwing.
            isDirty = false;
            // Flushing empties the undo history and notifies command stack listeners, so the
            // listener from init fires PROP_DIRTY and the workbench reads the cleared flag.
            getCommandStack().flush(); // we need to sync dirty state
        } catch (Exception e) {
            // On failure the error is logged, the flag stays set, and the monitor, if any, is
            // cancelled so the caller sees the save as not done.
            String saveErrorMsg = "Error saving FlowItemEditor contents";
            Log.log(IStatus.ERROR, saveErrorMsg, e,
                    CallflowUiPlugin.getPluginId());
            if (progressMonitor != null) {
                progressMonitor.setCanceled(true);
            }
        }

    }

    /**
     * @see org.eclipse.ui.ISaveablePart#doSaveAs()
     */
    public void doSaveAs() {
        // Not supported
        return;
    }

    /**
     * @see org.eclipse.ui.ide.IGotoMarker#gotoMarker(org.eclipse.core.resources.IMarker)
     */
    public void gotoMarker(IMarker marker) {
        // The marker attribute carries the flow object id; -1 is the default when the attribute is
        // absent, and such markers select nothing.
        int flowObjectId =
            marker.getAttribute("com.jaltatia.sce.callflow.validator.FlowObjectId",
                    -1);

        if (flowObjectId != -1) {
            selectFlowObject(flowObjectId);
        }

    }

    /**
     * Select the flow object in this editor having the specified flow object ID.
     * 
     * @param flowObjectId
     *        the flow object ID.
     * @return the editpart for the flow object.
     */
    public EditPart selectFlowObject(int flowObjectId) {
        // Looks the part up in the id-keyed registry; an unknown id returns null and leaves the
        // selection unchanged, which callers such as the highlight manager must allow for.
        EditPart editPart = getFlowObjectEditPart(flowObjectId);
        if (editPart != null) {
            GraphicalViewer viewer = getGraphicalViewer();
            // Select and reveal the requested editpart.
            viewer.setSelection(new StructuredSelection(editPart));
            viewer.reveal(editPart);
        }

        return editPart;
    }

    /**
     * Returns the edit part for the flow object having the specified flow object
     * ID.
     * 
     * @param flowObjectId
     *        the flow object ID for the edit part to obtain.
     * @return the edit part for the specified flow object;
     *         <code>null</code> if it does not exist.
     */
    private EditPart getFlowObjectEditPart(int flowObjectId) {
        GraphicalViewer viewer = getGraphicalViewer();
        Map editPartRegistry = viewer.getEditPartRegistry();
        // Depends on the Integer keys added by registerEditPart; ids without a created part give
        // null.
        return (EditPart) editPartRegistry.get(new Integer(flowObjectId));
    }

    /**
     * @see org.eclipse.ui.ISaveablePart#isDirty()
     */
    public boolean isDirty() {
        // Reflects only the flag set by the model listener and cleared by doSave.
        return this.isDirty;
    }

    /**
     * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        // Save As is refused, matching the empty doSaveAs.
        return false;
    }

    /**
     * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
     */
    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        // The flow model is the contents part's model; with no viewer or no contents this falls
        // through to the superclass.
        if (adapter == IApplicationFlow.class) {
            GraphicalViewer viewer = getGraphicalViewer();
            if (viewer != null) {
                EditPart ep = viewer.getContents();
                if (ep != null) {
                    return ep.getModel();
                }
            }
        } else if (adapter == IExecutionListener.class) {
            // A new execution listener is created on each request, each bound to this editor.
            return getExecutionListener();
        } else if (adapter == ZoomManager.class) {
            // The zoom manager is read from the viewer property under which the scalable root part
            // stores it.
            return getGraphicalViewer().getProperty(ZoomManager.class.toString());
        } else if (adapter == IContentOutlinePage.class) {
            // The content outline page is created only when it is first
            // requested.
            if (outlinePage == null) {
                // The cached page is reset to null when the outline page disposes, so a later
                // request builds a fresh one.
                outlinePage = new FlowContentOutlinePage();
            }
            return outlinePage;
        } else if (adapter == IProjectChangeListener.class) {
            // Project change handling is delegated to the flow's contents edit part; with no
            // contents the request falls through to the superclass.
            EditPart flowEp = getGraphicalViewer().getContents();
            if (flowEp != null) {
                return flowEp.getAdapter(adapter);
            }
        } else if (adapter == IPropertySheetPage.class) {
            // A new property sheet page is built per request; its undoable root entry runs
            // property edits as commands on this editor's stack, so they can be undone and fire
            // the dirty notification.
            PropertySheetPage page = new UnsortedPropertySheetPage();
            page.setRootEntry(new UndoablePropertySheetEntry(getCommandStack()));
            return page;
        } else if (adapter == IContextHelp.class) {
            // The returned helper binds the editor's help id to the canvas control, but only while
            // a viewer exists.
            return new IContextHelp() {

                public void bindContextHelp() {
                    if (getGraphicalViewer() != null) {
                        ContextHelpSystem.setHelp(getGraphicalControl(),
                                "com.jaltatia.sce.help.CallFlowEditor");
                    }
                }

            };
        }

        // Any other adapter, or a case above that found nothing, goes to the superclass.
        return super.getAdapter(adapter);
    }

    /**
     * @see org.eclipse.gef.ui.parts.GraphicalEditor#dispose()
     */
    public void dispose() {
        // Both start null so the lease release below can tell whether a model was ever shown.
        IApplicationFlow flow = null;
        EditPart editPart = null;

        ICallflowController ctrlr =
            CallflowPlugin.getDefault().getCallflowController();
        // Assumes the input is a file input, which init has already enforced.
        IFile file = ((IFileEditorInput) getEditorInput()).getFile();
        // The flow is only known if the viewer exists and has contents; an editor that failed
        // early may have neither.
        if (getGraphicalViewer() != null) {
            if ((editPart = getGraphicalViewer().getContents()) != null) {
                flow = (IApplicationFlow) editPart.getModel();
            }
        }

        try {
            // The lease is released only when both flow and file are known; otherwise the
            // inconsistent state is logged and no release is attempted.
            if ((flow != null) && (file != null)) {
                ctrlr.releaseApplicationFlow(flow, file);
            } else {
                Log.log(IStatus.ERROR,
                        "Callflow editor seems to be in an invalid state--file handles are invalid and callflow lease is invalid.",
                        null,
                        CallflowUiPlugin.getPluginId());
            }
            // The lock is released whether or not a lease was released, pairing with lockFile in
            // initializeGraphicalViewer.
            ctrlr.releaseLock(file, this);
        } finally {
            // The superclass dispose runs even if releasing the lease or lock throws.
            super.dispose();
        }

        // The palette is disposed after the superclass has torn down the palette viewer.
        palette.dispose();
    }

    /**
     * Finds the multi-page editor that contains this editor as a page, and
     * returns it.
     * 
     * @return the callflow multi-page editor.
     */
    public MultiPageEditorPart getMultiPageEditor() {
        // Walks from the edit domain to its editor part's site; only a MultiPageEditorSite gives a
        // containing editor, otherwise the result is null.
        DefaultEditDomain domain =
            (DefaultEditDomain) getGraphicalViewer().getEditDomain();
        IEditorSite site = domain.getEditorPart().getEditorSite();

        if (site instanceof MultiPageEditorSite) {
            MultiPageEditorSite mpSite = (MultiPageEditorSite) site;
            return mpSite.getMultiPageEditor();
        }

        return null;
    }

    /**
     * Returns a listener to be notified when a callflow (simulator) execution has
     * changed state.
     * 
     * @return an execution listener.
     */
    private IExecutionListener getExecutionListener() {
        // The listener maps each event's servlet name to a flow node id and then either opens the
        // node's item editor or highlights the node here.
        return new IExecutionListener() {

            public void stateChanged(ExecutionEvent event) {
                // The flow is fetched through getAdapter on every event, so it always matches the
                // viewer's current contents.
                IApplicationFlow appFlow =
                    (IApplicationFlow) FlowEditor.this.getAdapter(IApplicationFlow.class);
                int flowNodeId = -1;
                IAppFlowNode flowNode = null;
                String servletName = event.getServletName();

                // Events for the root and for the default disconnect handler have no node to show
                // and are dropped.
                if (servletName.equals("AppRoot")) {
                    return;
                }

                if (servletName.equals(DEFAULT_DISCONNECT_HANDLER)) {
                    return;
                }

                // The "Start" servlet maps straight to flow object id 1 without a name lookup, so
                // flowNode stays null in that case.
                if (servletName.equals("Start")) {
                    flowNodeId = 1;
                } else {
                    // Check for VM direct calls in which the servlet name
                    // prefixed by the id of the agent yielding control
                    // followed by a dash.
                    int index = servletName.indexOf("-");
                    // Everything up to and including the first dash is stripped, so "7-Menu"
                    // becomes "Menu" and "A-B-C" becomes "B-C"; a name with no dash is kept whole.
                    if (index != -1) {
                        servletName = servletName.substring(index + 1);
                    }
                    // A name that matches no node is logged as a warning and the event is ignored.
                    flowNode = appFlow.findFlowNodeByName(servletName);
                    if (flowNode == null) {
                        Log.logWarningMessage(
                                "Unable to find flow node for servlet " + '\"'
                                        + servletName + '\"',
                                CallflowUiPlugin.getPluginId());
                        return;
                    }
                    flowNodeId = flowNode.getFlowObjectId();
                }

                // An event id other than -1 points at an object inside the node, so the node's
                // item editor page in the multi-page editor is opened and that object selected
                // there.
                if (event.getId() != -1) {
                    CallFlowEditor cfe =
                        (CallFlowEditor) getMultiPageEditor();
                    try {
                        int index = cfe.openFlowItemEditorPage(flowNode, true);
                        IEditorPart ep = cfe.getEditor(index);
                        FlowItemEditor fie = (FlowItemEditor) ep;
                        fie.selectFlowObject(event.getId(), event.getState());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Events without an inner object id highlight the node itself in this editor.
                    switch (event.getState()) {
                        case BREAKPOINT_HIT :
                        case BREAKPOINT_RESUME :
                            callflowHighlightMgr.highlightFlowObject(flowNodeId,
                                    event.getState());
                            // Keep the pending unhighlight from clearing this
                            // highlight.
                            callflowHighlightMgr.clearUnhighlightTimer();
                            break;

                        // Status, error and show highlights stay in place until the next highlight
                        // or the timer's queued clear request removes them.
                        case STATUS :
                        case APPLICATION_ERROR :
                        case SHOW :
                            callflowHighlightMgr.highlightFlowObject(flowNodeId,
                                    event.getState());
                            break;

                        // All other execution states leave the canvas untouched.
                        default :
                            break;
                    }
                }
            }

        };

    }

    /**
     * Sets the context-sensitive help for the passed in selection
     * 
     * @param selection
     *        The current selection
     */
    public void setContextHelpForSelection(ISelection selection) {
        // Only structured selections are handled; others leave the help binding as it is.
        if (!(selection instanceof StructuredSelection)) {
            return;
        }
        StructuredSelection ss = (StructuredSelection) selection;
        // A single adaptable element binds its own help when it adapts to IContextHelp; a single
        // non-adaptable element, or one without that adapter, changes nothing.
        if (ss.size() == 1) {
            if (ss.getFirstElement() instanceof IAdaptable) {
                IAdaptable adaptableObject =
                    (IAdaptable) ss.getFirstElement();
                IContextHelp csHelp =
                    adaptableObject.getAdapter(IContextHelp.class);
                if (csHelp != null) {
                    csHelp.bindContextHelp();
                }
            }
        } else {
            // Empty and multiple selections fall back to the editor's general help id, provided a
            // viewer exists.
            if (getGraphicalViewer() != null) {
                ContextHelpSystem.setHelp(getGraphicalControl(),
                        "com.jaltatia.sce.help.CallFlowEditor");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
     * org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Selection action enablement is refreshed only when the site, window, active page and
        // active editor are all present.
        IWorkbenchPartSite site = getSite();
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

        /*
         * Set the context sensitive help for the current selection
         */
        setContextHelpForSelection(selection);
    }

    /**
     * Returns palette preferences that control how the palette is dock.
     * 
     * @see org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette#getPalettePreferences()
     * 
     */
    protected FlyoutPaletteComposite.FlyoutPreferences getPalettePreferences() {
        // The flyout palette uses the shared default preferences, so docking state matches the
        // other editors that use them.
        return GraphicalTreeEditorWithFlyoutPalette.getDefaultFlyoutPreferences();
    }

    /**
     * Creates and returns a PaletteViewerProvider.
     * 
     * @return the provider for this flow editor's palette
     */
    protected PaletteViewerProvider createPaletteViewerProvider() {
        // The palette viewer is given a custom context menu and a drag source.
        return new PaletteViewerProvider(getEditDomain()) {

            protected void configurePaletteViewer(PaletteViewer viewer) {
                viewer.setContextMenu(new FlowEditorPalette.MyPaletteContextMenuProvider(
                        viewer));
                // The template drag source lets palette entries be dragged onto the canvas, where
                // the drop listener added in initializeGraphicalViewer receives them.
                viewer.addDragSourceListener(new TemplateTransferDragSourceListener(
                        viewer));
            }
        };
    }

    /**
     * Class the handles key events in the callflow editor.
     */
    private final class FlowEditorKeyHandler extends GraphicalViewerKeyHandler implements Listener {
        /**
         * Guards both key hooks; nothing in this class sets it to false.
         */
        private boolean enabled = true;
        /**
         * The tool that was active when the connection key went down, restored when the key is
         * released.
         */
        private ToolEntry activeEntry;

        private FlowEditorKeyHandler(GraphicalViewer viewer) {
            // The handler also registers itself for traverse events on the viewer control, which
            // handleEvent receives.
            super(viewer);

            /*
             * Listen for traverse events so an escape can abort a pending cut.
             */
            viewer.getControl().addListener(SWT.Traverse, this);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler#keyPressed(org.eclipse.swt.events.KeyEvent)
         */
        public boolean keyPressed(KeyEvent event) {
            /*
             * If the modifier key for connection mode is pressed, make the
             * connection tool the active palette tool.
             */
            if (enabled && event.keyCode == FlowEditorPalette.CONNECTION_TOOL_ACTIVATE_KEY_CODE) {
                // Holding the connection key remembers the current tool and switches to the
                // palette's connection tool; the event still goes on to the default handler.
                PaletteViewer pv =
                    FlowEditor.this.getEditDomain().getPaletteViewer();
                activeEntry = pv.getActiveTool();
                pv.setActiveTool(palette.getConnectionTool());
            }
            return super.keyPressed(event);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler#keyReleased(org.eclipse.swt.events.KeyEvent)
         */
        public boolean keyReleased(KeyEvent event) {
            /*
             * If the modifier key for connection mode is released, restore the
             * previously active palette tool.
             */
            if (enabled && event.keyCode == FlowEditorPalette.CONNECTION_TOOL_ACTIVATE_KEY_CODE) {
                PaletteViewer pv =
                    FlowEditor.this.getEditDomain().getPaletteViewer();
                // Releasing the key puts back the remembered tool, so connection mode lasts only
                // while the key is held.
                pv.setActiveTool(activeEntry);
            }

            return super.keyReleased(event);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
         */
        public void handleEvent(Event e) {
            // An escape traversal aborts a pending cut.
            if (e.detail == SWT.TRAVERSE_ESCAPE) {
                // The flow node clipboard is shared, so the abort names this editor as the one
                // whose pending cut is cancelled.
                CallflowClipboard cb = (CallflowClipboard)
                    CallflowClipboard
                        .getInstance(CallflowClipboard.ClipData.FLOW_NODE);
                cb.abortCut(FlowEditor.this);
            }
        }
    }

    /** Nested class for flow content outline pages */
    private abstract class BaseContentOutlinePage
            extends
                ContentOutlinePage {

        /**
         * Creates a base content outline page using the given viewer.
         * 
         * @param viewer
         *        a viewer (SWT Control OK) (Must not be <code>null</code>)
         */
        public BaseContentOutlinePage(EditPartViewer viewer) {
            /* super must be called FIRST */
            super(viewer);
        }

        /**
         * Creates an edit part for the content outline page viewer.
         * 
         * @return the edit part factory for this page.
         */
        protected abstract EditPartFactory createEditPartFactory();

        /**
         * Configures the outline viewer
         */
        protected void configureViewer() {
            // Sharing the editor's edit domain puts outline commands on the same command stack as
            // the canvas.
            getViewer().setEditDomain(getEditDomain());
            getViewer().setEditPartFactory(createEditPartFactory());
            // Registering with the selection synchronizer keeps the outline's selection in step
            // with the canvas; dispose removes the viewer again.
            getSelectionSynchronizer().addViewer(getViewer());
        }

        /**
         * Initializes the outline viewer.
         */
        protected void initializeViewer() {
            // With no flow model available the outline stays empty.
            IApplicationFlow appFlow =
                (IApplicationFlow) FlowEditor.this.getAdapter(IApplicationFlow.class);
            if (appFlow != null) {
                getViewer().setContents(appFlow);
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.gef.ui.parts.ContentOutlinePage#createControl(org.eclipse.swt.widgets.Composite)
         */
        public void createControl(Composite parent) {
            /* super must be called FIRST */
            super.createControl(parent);
            // The factory must be set before setContents, so configuration runs before
            // initialization.
            configureViewer();
            initializeViewer();
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.gef.ui.parts.ContentOutlinePage#dispose()
         */
        public void dispose() {
            // The viewer leaves the synchronizer before the superclass disposes it.
            getSelectionSynchronizer().removeViewer(getViewer());
            /* super must be called LAST */
            super.dispose();
        }

    }

    /**
     * Nested class for edit parts in all the content outline views.
     */
    private abstract class AbstractOutlineTreeEditPart
            extends
                GraphicalTreeEditPart {
        /**
         * Built on first request and then reused.
         */
        private IGraphicalTreeItem treeItem;

        protected AbstractOutlineTreeEditPart() {
        }

        /**
         * Outline parts expose no properties, so these hooks add nothing, read null and ignore
         * writes.
         */
        protected void addPropertyDescriptors(@SuppressWarnings("rawtypes") List list) {
        }

        protected Object getItemPropertyValue(String propId) {
            return null;
        }

        protected void setItemPropertyValue(String propId, Object value) {
        }

        /* (non-Javadoc)
         * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
         */
        protected void createEditPolicies() {
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#getTreeItem()
         */
        protected IGraphicalTreeItem getTreeItem() {
            // The tree item hands out the model's own property change support, tying the outline
            // part to the model's change events.
            if (treeItem == null) {
                treeItem = new IGraphicalTreeItem() {

                    public boolean canAcceptChildType(
                            @SuppressWarnings("rawtypes") Class childItemClass) {
                        // unused
                        return false;
                    }

                    public PropertyChangeSupport getPropertyChangeSupport() {
                        return ((IFlowObject) getModel()).getPropertyChangeSupport();
                    }

                };
            }

            return treeItem;
        }
    }

    /**
     * Nested class encapsulating edit parts in the Flow Node tab of the content
     * outline bar.
     */
    private class FlowNodeContentOutlinePage
            extends
                BaseContentOutlinePage {

        /**
         * Constructor.
         */
        public FlowNodeContentOutlinePage() {
            // The flow node page uses the graphical tree viewer.
            super(new GraphicalTreeViewer());
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.callflow.ui.editor.FlowEditor.BaseContentOutlinePage#createEditPartFactory()
         */
        protected EditPartFactory createEditPartFactory() {
            return new EditPartFactory() {

                public EditPart createEditPart(EditPart context, Object model) {
                    EditPart ep = null;
                    // Only the flow and its nodes get outline parts; any other model yields null.
                    if (model instanceof IApplicationFlow) {
                        ep = new FlowNodeContainerTreeEditPart();
                    } else if (model instanceof IAppFlowNode) {
                        ep = new FlowNodeTreeEditPart();
                    }

                    if (ep != null) {
                        ep.setModel(model);
                    }

                    return ep;
                }

            };
        }

    }

    /**
     * Nested class encapsulating the container edit part for nodes in the
     * content outline view.
     */
    private class FlowNodeContainerTreeEditPart
            extends
                AbstractOutlineTreeEditPart {

        private FlowNodeContainerTreeEditPart() {
        }

        @SuppressWarnings("unchecked")
        protected List getModelChildren() {
            // Children are the navigable nodes sorted by Name without regard to case; the TreeSet
            // treats names equal apart from case as the same, so of two nodes named "Menu" and
            // "menu" only the first added appears.
            IApplicationFlow flow = (IApplicationFlow) getModel();
            Collection<IAppFlowNode> nodes = flow.getNodes();
            Set<IAppFlowNode> nodeSet =
                new TreeSet<>(new Comparator<IAppFlowNode>() {

                    public int compare(IAppFlowNode o1, IAppFlowNode o2) {
                        return o1.getProperty("Name")
                            .compareToIgnoreCase(
                                    o2.getProperty("Name"));
                    }

                });

            for (IAppFlowNode node : nodes) {
                if (node.isNavigable()) {
                    nodeSet.add(node);
                }
            }

            return new ArrayList<>(nodeSet);
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Only "Child" events whose new value is a node rebuild the list; any other new value,
            // null included, is ignored.
            if (evt.getPropertyName().equals("Child")) {
                Object newValue = evt.getNewValue();
                if (newValue instanceof IAppFlowNode) {
                    refreshChildren();
                }
            }
        }

    }

    /**
     * Nested class encapsulating edit parts for nodes in the content outline
     * view.
     */
    private class FlowNodeTreeEditPart
            extends
                AbstractOutlineTreeEditPart {

        private FlowNodeTreeEditPart() {
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
         */
        @SuppressWarnings("rawtypes")
        protected void createEditPolicies() {
            // The superclass installs no policies, so the bridge below is the part's only one.
            super.createEditPolicies();

            /*
             * Bridge edit policy forwards command requests to the matching edit
             * part in the graphical viewer.
             */
            installEditPolicy("bridge-policy", new AbstractEditPolicy() {

                // Requests made on an outline node are answered by the matching canvas part, found
                // by flow object id, so outline operations use the same commands as the canvas.
                public Command getCommand(Request request) {
                    EditPart ep = getTargetEditPart();
                    if (ep != null) {
                        return ep.getCommand(request);
                    }

                    // With no canvas part for the id, the default policy answer is returned.
                    return super.getCommand(request);
                }

                private EditPart getTargetEditPart() {
                    IAppFlowNode node = (IAppFlowNode) getHost().getModel();
                    return (EditPart) FlowEditor.this.getGraphicalViewer()
                        .getEditPartRegistry()
                        .get(new Integer(node.getFlowObjectId()));
                }

            });
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#getText()
         */
        public String getText() {
            // Symbolic nodes show the referenced object's name in parentheses, so a reference to
            // "Menu" reads "(Menu)"; a symbolic node with no reference shows an empty label.
            IAppFlowNode node = (IAppFlowNode) getModel();

            if (node instanceof SymbolicNode) {
                IFlowObject ref = ((SymbolicNode) node).getReferenceObject();
                if (ref == null) {
                    return SCE.EMPTY_STRING;
                }
                return new StringBuilder("(").append(
                        ref.getProperty("Name")).append(
                        ")").toString();
            }

            return node.getProperty("Name");
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#getImage()
         */
        protected Image getImage() {
            // Symbolic nodes get a fixed icon; other nodes borrow the canvas part's image, and
            // "form.gif" is used when no canvas part is registered for the id.
            IAppFlowNode node = (IAppFlowNode) getModel();

            if (node instanceof SymbolicNode) {
                return Images.getImage(CallflowUiPlugin.getDefault(),
                        "symnoderef.gif");
            }

            Map epRegistry =
                FlowEditor.this.getGraphicalViewer().getEditPartRegistry();
            // The registry entry for a node id is cast to FlowNodeEditPart.
            FlowNodeEditPart ep =
                (FlowNodeEditPart) epRegistry.get(new Integer(
                        node.getFlowObjectId()));
            if (ep != null) {
                return ep.getNodeImage(false);
            }

            return Images.getImage(CallflowUiPlugin.getDefault(),
                    "form.gif");
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // A rename refreshes this label and then the parent, so the sorted sibling order is
            // rebuilt too.
            if (evt.getPropertyName().equals("Name")) {
                refreshVisuals();
                getParent().refresh();
            } else if (evt.getPropertyName().equals("ReferencedNodeID")) {
                refreshChildren();
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
         */
        @SuppressWarnings({"unchecked"})
        protected List getModelChildren() {
            // Children are the symbolic nodes the flow reports for this node, so references appear
            // under the node they point at; a node with no flow falls back to the superclass's
            // children.
            List<IAppFlowNode> children = null;
            IAppFlowNode node = (IAppFlowNode) getModel();
            IApplicationFlow flow = node.getFlow();
            if (flow != null) {
                children =
                    new ArrayList<>(flow.getSymbolicNodes(node));
            }

            return (children == null) ? super.getModelChildren() : children;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.gef.EditPart#getDragTracker(org.eclipse.gef.Request)
         */
        public DragTracker getDragTracker(Request req) {
            // The select tracker makes a drag in the outline only select the node.
            return new SelectEditPartTracker(this);
        }

    }

    /**
     * Nested class encapsulating edit parts for bookmarks in the content outline
     * view.
     */
    private class BookmarkContainerTreeEditPart
            extends
                AbstractOutlineTreeEditPart {

        private BookmarkContainerTreeEditPart() {
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
         */
        @SuppressWarnings("unchecked")
        protected List getModelChildren() {
            IApplicationFlow flow = (IApplicationFlow) getModel();
            final List<Bookmark> bookmarks = new ArrayList<>();

            // The visitor answers false for objects that are not flow nodes and true for nodes,
            // and it collects only Bookmark instances.
            flow.visitAllFlowObjects(new IFlowObjectVisitor() {

                public boolean visit(IFlowObject flowObject) {
                    if (!(flowObject instanceof IAppFlowNode)) {
                        return false;
                    }

                    if (flowObject instanceof Bookmark) {
                        bookmarks.add((Bookmark) flowObject);
                    }

                    return true;
                }
            });

            // Sorting uses the shared bookmark comparator, so the list is in case-insensitive name
            // order.
            Collections.sort(bookmarks, FlowEditor.BOOKMARK_COMPARATOR);

            return bookmarks;
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Only "Child" events whose new value is a bookmark rebuild the list.
            if (evt.getPropertyName().equals("Child")) {
                Object newValue = evt.getNewValue();
                if (newValue instanceof Bookmark) {
                    refreshChildren();
                }
            }
        }

    }

    /**
     * Nested class encapsulating edit parts for nodes in the content outline
     * view.
     */
    private class BookmarkTreeEditPart
            extends
                AbstractOutlineTreeEditPart {

        private BookmarkTreeEditPart() {
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#getText()
         */
        public String getText() {
            IAppFlowNode bookmarkNode = (IAppFlowNode) getModel();
            String name = bookmarkNode.getProperty("Name");

            // An empty name is shown as "Bookmark".
            return (name.length() != 0) ? name : "Bookmark";
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#getImage()
         */
        protected Image getImage() {
            return Images.getImage(CallflowUiPlugin.getDefault(),
                    "bookmark.gif");
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // A rename refreshes the label and then the container, which sorts the bookmarks
            // again.
            if (evt.getPropertyName().equals("Name")) {
                refreshVisuals();
                getParent().refresh();
            }
        }

    }

    /**
     * Nested class encapsulating edit parts for bookmarks in the content outline
     * view.
     */
    private class BookmarkContentOutlinePage
            extends
                BaseContentOutlinePage {

        /**
         * Constructor.
         */
        public BookmarkContentOutlinePage() {
            // The bookmark page uses GEF's plain tree viewer.
            super(new TreeViewer());
        }

        /*
         * (non-Javadoc)
         * @see com.jaltatia.sce.callflow.ui.editor.FlowEditor.BaseContentOutlinePage#createEditPartFactory()
         */
        protected EditPartFactory createEditPartFactory() {
            return new EditPartFactory() {

                public EditPart createEditPart(EditPart context, Object model) {
                    EditPart ep = null;
                    if (model instanceof IApplicationFlow) {
                        ep = new BookmarkContainerTreeEditPart();
                    } else if (model instanceof Bookmark) {
                        ep = new BookmarkTreeEditPart();
                    }

                    if (ep != null) {
                        ep.setModel(model);
                    }

                    return ep;
                }

            };
        }

    }

    /**
     * The thumbnail overview page for the callflow editor.
     */
    private class FlowThumbnailOutlinePage
            extends
                Page
            implements
                IContentOutlinePage,
                IAdaptable {
        /**
         * Deactivated and cleared either when the editor canvas is disposed or when this page is
         * disposed, whichever comes first.
         */
        private Thumbnail thumbnail;
        /**
         * Kept so dispose can remove it from the editor canvas.
         */
        private DisposeListener disposeListener;
        /**
         * Control reall displayed in (owned by) the workbench content outline
         * view.
         */
        private Canvas overview;

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.part.IPage#createControl(org.eclipse.swt.widgets.Composite)
         */
        public void createControl(Composite parent) {
            // The canvas is always created, even when no thumbnail can be attached below.
            overview = new Canvas(parent, SWT.NONE);
            RootEditPart rep =
                FlowEditor.this.getGraphicalViewer().getRootEditPart();
            // A thumbnail is only attached when the root part is the scalable freeform root
            // installed in configureGraphicalViewer; otherwise the canvas stays blank.
            if (rep instanceof ScalableFreeformRootEditPart) {
                LightweightSystem lws = new LightweightSystem(overview);
                ScalableFreeformRootEditPart root =
                    (ScalableFreeformRootEditPart) rep;
                // The scrollable thumbnail mirrors the root's viewport, and its source is the
                // printable layers.
                thumbnail =
                    new ScrollableThumbnail((Viewport) root.getFigure());
                // Leaves a 3-pixel margin around the miniature.
                thumbnail.setBorder(new MarginBorder(3));
                thumbnail.setSource(root
                    .getLayer(LayerConstants.PRINTABLE_LAYERS));
                lws.setContents(thumbnail);

                // If the editor canvas goes away first, the thumbnail is deactivated and dropped
                // so it stops tracking a disposed viewport.
                disposeListener = new DisposeListener() {
                    public void widgetDisposed(DisposeEvent e) {
                        if (thumbnail != null) {
                            thumbnail.deactivate();
                            thumbnail = null;
                        }
                    }
                };

                // The listener is attached to the editor's canvas, not to this page's control.
                getEditorCanvas().addDisposeListener(disposeListener);
            }
        }

        /**
         * Returns the main Canvas widget maintained by the callflow editor.
         * 
         * @return the callflow editor canvas.
         */
        private FigureCanvas getEditorCanvas() {
            // Assumes the viewer's control is a FigureCanvas.
            return (FigureCanvas) FlowEditor.this.getGraphicalViewer()
                .getControl();
        }

        /**
         * Returns the page's control.
         * 
         * @return the canvas in which the overview is drawn
         */
        public Control getControl() {
            // Null until createControl has run.
            return overview;
        }

        /**
         * Sets focus on the page's control
         */
        public void setFocus() {
            // Focus is passed on only to a live control.
            if ((getControl() != null) && (!getControl().isDisposed())) {
                getControl().setFocus();
            }
        }

        /**
         * Unhooks listeners registered on the editor
         */
        public void dispose() {
            /*
             * Remove the dispose listener from the canvas.
             */
            FigureCanvas editorCanvas = getEditorCanvas();
            // The listener is removed only if it was added and the editor canvas is still alive.
            if (disposeListener != null && editorCanvas != null
                    && !editorCanvas.isDisposed()) {
                editorCanvas.removeDisposeListener(disposeListener);
            }

            /*
             * Deactivate the thumbnail
             */
            if (thumbnail != null) {
                // Repeats the dispose listener's cleanup in case the page is closed before the
                // editor.
                thumbnail.deactivate();
                thumbnail = null;
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
         */
        @SuppressWarnings("rawtypes")
        public Object getAdapter(Class adapter) {
            // Only the zoom manager is offered, taken from the editor's own adapter.
            if (adapter == ZoomManager.class) {
                return FlowEditor.this.getAdapter(adapter);
            }

            return null;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
         */
        public void setSelection(ISelection selection) {
            // no selection, ignore
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
         */
        public ISelection getSelection() {
            // no selection
            return null;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
         */
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            // no selection, ignore
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
         */
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            // no selection, ignore
        }
    }

    /**
     * Content outline viewer for the entire callflow.
     */
    private class FlowContentOutlinePage
            extends
                Page
            implements
                IContentOutlinePage,
                IAdaptable {
        /**
         * The flow node page is active until the user picks another.
         */
        private OutlinePage activePage = OutlinePage.FLOW_NODE_OUTLINE;

        private PageBook pageBook;
        /**
         * Indexed by OutlinePage ordinal, one page per enum value.
         */
        private IContentOutlinePage[] outlineViewPages;
        /**
         * Indexed the same way, so showPage can check the button for the shown page.
         */
        private IAction[] showPageActions;

        /**
         * Constructor.
         */
        public FlowContentOutlinePage() {
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.part.IPageBookViewPage#init(org.eclipse.ui.part.IPageSite)
         */
        public void init(IPageSite pageSite) {
            // init runs before createControl, so these actions exist by the time createControl
            // calls showPage and sets their checked state.
            super.init(pageSite);
            showPageActions = new IAction[OutlinePage.values().length];
            IToolBarManager tbm = getSite().getActionBars().getToolBarManager();

            // Each toolbar button switches the page book to one outline page.
            class ShowPageAction extends Action {
                private OutlinePage page;

                ShowPageAction(OutlinePage page) {
                    this.page = page;
                }

                public void run() {
                    showPage(page);
                }
            }

            // Buttons are added to the toolbar in enum order: flow nodes, thumbnail, bookmarks.
            IAction action =
                new ShowPageAction(OutlinePage.FLOW_NODE_OUTLINE);
            action.setImageDescriptor(Images.getImageDescriptor(
                    CallflowUiPlugin.getDefault(),
                    "flow.gif"));
            tbm.add(action);
            showPageActions[OutlinePage.FLOW_NODE_OUTLINE.ordinal()] =
                action;

            action =
                new ShowPageAction(OutlinePage.THUMBNAIL_OVERVIEW);
            action.setImageDescriptor(Images.getImageDescriptor(
                    CallflowUiPlugin.getDefault(), "overview.gif"));
            tbm.add(action);
            showPageActions[OutlinePage.THUMBNAIL_OVERVIEW.ordinal()] =
                action;

            action =
                new ShowPageAction(OutlinePage.BOOKMARK_OUTLINE);
            action.setImageDescriptor(Images.getImageDescriptor(
                    CallflowUiPlugin.getDefault(), "bookmark.gif"));
            tbm.add(action);
            showPageActions[OutlinePage.BOOKMARK_OUTLINE.ordinal()] =
                action;

        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.part.IPage#createControl(org.eclipse.swt.widgets.Composite)
         */
        public void createControl(Composite parent) {
            // Every sub page's control is created up front inside the page book, and showPage only
            // changes which one is visible.
            outlineViewPages =
                new IContentOutlinePage[OutlinePage.values().length];
            pageBook =
                new PageBook(parent, SWT.NONE);

            IContentOutlinePage page = new FlowNodeContentOutlinePage();
            page.createControl(pageBook);
            outlineViewPages[OutlinePage.FLOW_NODE_OUTLINE.ordinal()] =
                page;

            page = new FlowThumbnailOutlinePage();
            page.createControl(pageBook);
            outlineViewPages[OutlinePage.THUMBNAIL_OVERVIEW.ordinal()] =
                page;

            page = new BookmarkContentOutlinePage();
            page.createControl(pageBook);
            outlineViewPages[OutlinePage.BOOKMARK_OUTLINE.ordinal()] =
                page;

            // Show the flow node page initially.
            showPage(OutlinePage.FLOW_NODE_OUTLINE);
        }

        /**
         * Records the active page, brings its control to the front and checks only the matching
         * button.
         */
        private void showPage(OutlinePage page) {
            this.activePage = page;

            IContentOutlinePage p = outlineViewPages[page.ordinal()];
            pageBook.showPage(p.getControl());

            for (OutlinePage op : OutlinePage.values()) {
                showPageActions[op.ordinal()].setChecked(op.equals(page));
            }
        }

        /**
         * Depends on createControl having filled the array.
         */
        private IContentOutlinePage getActivePage() {
            return outlineViewPages[activePage.ordinal()];
        }

        /**
         * Returns the page's control.
         * 
         * @return the page book holding the outline pages
         */
        public Control getControl() {
            // The page book is the control handed to the workbench outline view.
            return pageBook;
        }

        /**
         * Sets focus on the page's control
         */
        public void setFocus() {
            // Focus goes to the visible page's control if it is still alive.
            IContentOutlinePage page = getActivePage();
            if (page != null) {
                Control control = page.getControl();
                if (control != null && !control.isDisposed()) {
                    control.setFocus();
                }
            }
        }

        /**
         * Hook a selection listener. This will be a delegate selection listener
         * meaning it will listen to the selection of all outline pages.
         * 
         * @param listener
         *        the selection changed listener to be associated with current
         *        outline page.
         */
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            // Listeners are added to every sub page, so switching pages keeps them attached.
            for (IContentOutlinePage page : outlineViewPages) {
                page.addSelectionChangedListener(listener);
            }
        }

        /**
         * Remove a selection listener. This will be a delegate selection listener
         * meaning it will remove the listener to all outline pages.
         * 
         * @param listener
         *        the selection changed listener to be associated with current
         *        outline page.
         */
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            // Removal mirrors the add across all sub pages.
            for (IContentOutlinePage page : outlineViewPages) {
                page.removeSelectionChangedListener(listener);
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
         */
        public ISelection getSelection() {
            // Selection comes from the active page; the thumbnail page always returns null.
            IContentOutlinePage page = getActivePage();
            if (page != null) {
                return page.getSelection();
            }

            return null;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
         */
        public void setSelection(ISelection selection) {
            // Selection is pushed only into the active page.
            IContentOutlinePage page = getActivePage();
            if (page != null) {
                page.setSelection(selection);
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
         */
        @SuppressWarnings("rawtypes")
        public Object getAdapter(Class adapter) {
            // Adapters come from the active page, and only when it is adaptable.
            IContentOutlinePage page = getActivePage();
            if (page != null && page instanceof IAdaptable) {
                return ((IAdaptable) page).getAdapter(adapter);
            }

            return null;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.part.IPage#dispose()
         */
        public void dispose() {
            // Call dispose on all contained pages.
            for (IContentOutlinePage page : outlineViewPages) {
                // Every sub page is disposed before this page.
                page.dispose();
            }

            super.dispose();

            // Clearing the editor's reference makes the next IContentOutlinePage request build a
            // new outline.
            FlowEditor.this.outlinePage = null;
        }
    }

    /**
     * Applies a highlight to the specified flow object based on execution
     * notification.
     */
    private class CallFlowHighlightMgr {
        // The amount of time between successive clearing of highlight
        // requests.
        private static final int HIGHLIGHT_STALL_TIME = 10000; // in
                                                               // milliseconds

        // Implemented as a FIFO queue
        private LinkedList<Request> requestQueue;
        /**
         * Null when no timer is running; getUnhighlightTimer creates one and timerDied or
         * clearUnhighlightTimer drops it.
         */
        private SimpleTimer unhighlightTimer;
        /**
         * Set by clearUnhighlightTimer; the timer task checks it and skips running its queued
         * clear request when set.
         */
        private boolean wasCleared = false;

        /**
         * The queue starts empty and no timer runs until the first highlight.
         */
        CallFlowHighlightMgr() {
            requestQueue = new LinkedList<Request>();
            unhighlightTimer = null;
        }

        /**
         * Highlights a flow object and clears any previously highlighted items
         * 
         * @param flowObjId
         *        the flow object identifier
         */
        synchronized void highlightFlowObject(int flowObjId,
                ExecutionEvent.ExecutionState state) {
            // Make sure we reset, or more likely start, the timer.
            SimpleTimer timer = getUnhighlightTimer();
            // Application errors reset the timer to 30000 ms and every other state to
            // HIGHLIGHT_STALL_TIME, 10000 ms.
            if (state == ExecutionEvent.ExecutionState.APPLICATION_ERROR) {
                timer.resetTimer(30000L);
            } else {
                timer.resetTimer(HIGHLIGHT_STALL_TIME);
            }

            // Build a request to highlight the flow object
            HighlightRequest highlightReq =
                new HighlightRequest("highlight flow object");
            // The highlight request names its target by flow object id.
            highlightReq.setFlowObjectId(flowObjId);

            // Each state maps to a numeric color id on the request: breakpoint and status states
            // share one, errors and show each have their own, and any other state gets the default
            // branch's id.
            switch (state) {
                case BREAKPOINT_HIT :
                case BREAKPOINT_RESUME :
                case STATUS :
                    highlightReq.setHighlightColorId(7);
                    break;

                case APPLICATION_ERROR :
                    highlightReq.setHighlightColorId(3);
                    break;

                case SHOW :
                    highlightReq.setHighlightColorId(13);
                    break;

                default :
                    highlightReq.setHighlightColorId(11);
                    break;
            }

            /*
             * Build a request to clear the same highlighted flow object
             */
            HighlightRequest clearReq =
                new HighlightRequest("clear highlighted flow object");
            // A matching clear request is built for the same object and queued after the highlight
            // runs, so the next highlight or the timer can undo it.
            clearReq.setFlowObjectId(flowObjId);

            // First clear any previous highlighting
            HighlightRequest oldRequest = (HighlightRequest) dequeueRequest();
            executeRequest(oldRequest);

            // The new node is selected and revealed; its part may be null if the id has no
            // registered part.
            EditPart newEditPart = selectFlowObject(flowObjId);

            // Restore the breakpoint highlight on the prior editpart
            if (oldRequest != null) {
                EditPart oldEditPart =
                    getFlowObjectEditPart(oldRequest.getFlowObjectId());
                // The part found for the old id is cast to FlowNodeEditPart.
                FlowNodeEditPart oldFlowEditPart =
                    (FlowNodeEditPart) oldEditPart;

                if (oldFlowEditPart.getExecutionState() == ExecutionEvent.ExecutionState.BREAKPOINT_HIT) {
                    HighlightRequest reHighlight =
                        new HighlightRequest("highlight flow object");
                    reHighlight.setHighlightColorId(7);
                    reHighlight.setFlowObjectId(oldRequest.getFlowObjectId());
                    executeRequest(reHighlight);
                }
            }

            // Then highlight the new flow object
            executeRequest(highlightReq);
            enqueueRequest(clearReq);

            // For breakpoint states the new part also redraws itself with the execution state;
            // other states need no extra refresh.
            switch (state) {
                case BREAKPOINT_HIT :
                case BREAKPOINT_RESUME :
                    FlowNodeEditPart newFlowEditPart =
                        (FlowNodeEditPart) newEditPart;
                    newFlowEditPart.refreshVisuals(state);
                    break;
                default :
            }

        }

        /**
         * Tells the unhighlight timer that it should not run requests when it
         * expires.
         */
        public void clearUnhighlightTimer() {
            // Dropping the reference makes the next highlight start a new timer, and wasCleared
            // tells the task to skip its queued clear.
            unhighlightTimer = null;
            wasCleared = true;
        }

        /**
         * Requests go to the viewer's contents part, the flow's edit part, which performs them; a
         * null request is ignored.
         */
        private void executeRequest(Request req) {
            if (req != null) {
                FlowEditor.this.getGraphicalViewer().getContents().performRequest(
                        req);
            }
        }

        /**
         * Queue access is synchronized on this manager because it is reached from the highlight
         * path and from the timer task's UI runnable.
         */
        private synchronized void enqueueRequest(Request req) {
            this.requestQueue.addLast(req);
        }

        private synchronized Request dequeueRequest() {
            Request req = null;
            // An empty queue yields null, which executeRequest ignores.
            if (!this.requestQueue.isEmpty()) {
                req = this.requestQueue.removeFirst();
            }

            return req;
        }

        /**
         * Called by the timer task once it has posted its work, so the next highlight creates a
         * new timer.
         */
        private synchronized void timerDied() {
            this.unhighlightTimer = null;
        }

        /**
         * A timer is created only when none is held; otherwise the existing one is returned for
         * resetting.
         */
        private synchronized SimpleTimer getUnhighlightTimer() {
            if (this.unhighlightTimer == null) {
                Runnable task = new Runnable() {
                    public void run() {
                        // The task posts its work to the SWT display thread, where edit parts may
                        // be touched, and runs the oldest queued clear request there unless
                        // clearing was requested.
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                if (!wasCleared) {
                                    executeRequest(dequeueRequest());
                                }
                            }

                        });
                        timerDied();
                    }
                };

                // The timer is built with the task and the default stall time, then started right
                // away.
                this.unhighlightTimer =
                    new SimpleTimer(task, HIGHLIGHT_STALL_TIME, false);
                this.unhighlightTimer.start();
            }

            return this.unhighlightTimer;
        }
    }
}
