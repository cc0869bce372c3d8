/*
 * Tree-based GEF editor for a single flow item model: the model root is held in a field and
 * wrapped by a synthetic top edit part, so it appears as the tree's one top node, and getAdapter
 * hands it to other code. createActions registers cut, copy, paste, delete, breakpoint, expand and
 * open-editor actions, and the context menu later looks them up by the same ids, showing most of
 * them only when enabled. On a selection change, every tree item whose flow item refers to the
 * same resource as the selected node is highlighted in yellow. The palette is picked by the model
 * root's class and the project's channel, with optional extension items appended.
 */
package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.RootFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowClipboard;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.FlowObjectTreeEditor;
import com.jaltatia.sce.callflow.ui.config.PaletteRootRegistry;
import com.jaltatia.sce.callflow.ui.extensions.DataConnectorUIExtension;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorUIExtension;
import com.jaltatia.sce.callflowitem.ui.action.CopyFlowItemsSelectionAction;
import com.jaltatia.sce.callflowitem.ui.action.CutFlowItemsSelectionAction;
import com.jaltatia.sce.callflowitem.ui.action.DeleteFlowItemAction;
import com.jaltatia.sce.callflowitem.ui.action.LaunchNewResourceWizardAction;
import com.jaltatia.sce.callflowitem.ui.action.OpenConnectorEditorAction;
import com.jaltatia.sce.callflowitem.ui.action.OpenGrammarEditor;
import com.jaltatia.sce.callflowitem.ui.action.OpenPromptEditor;
import com.jaltatia.sce.callflowitem.ui.action.OpenSimpleConnectorEditorAction;
import com.jaltatia.sce.callflowitem.ui.action.PasteFlowItemsSelectionAction;
import com.jaltatia.sce.callflowitem.ui.action.SelectAllTreeItemsAction;
import com.jaltatia.sce.callflowitem.ui.action.SetItemBreakPointAction;
import com.jaltatia.sce.callflowitem.ui.action.ToggleEnablementItemBreakPointAction;
import com.jaltatia.sce.core.IContextHelp;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.internal.Channel;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeEditorWithFlyoutPalette;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/** 
 * GEF Editor for Flow Item objects.  
 * 
 */
public class FlowItemEditor extends FlowObjectTreeEditor {
	/**
	 * Set through setModelRoot before the viewer is filled; initializeViewerContents,
	 * getPaletteRoot and getAdapter all read it, and getPaletteRoot calls getClass on it.
	 */
	private IFlowItem modelRoot = null;

	/**
	 * @return the modelRoot
	 */
	public IFlowItem getModelRoot() {
		return modelRoot;
	}

	/**
	 * @param modelRoot the modelRoot to set
	 */
	public void setModelRoot(IFlowItem modelRoot) {
		this.modelRoot = modelRoot;
	}


	@Override
    protected void createActions() {
		// The inherited registration runs first; the actions below are added to that same
		// registry.
		super.createActions();
		ActionRegistry registry = getActionRegistry();

		addOpenEditorActions();

		IAction action = new LaunchNewResourceWizardAction(this);
		registry.registerAction(action);
		// Ids added to getSelectionActions mark actions whose enablement is recalculated when the
		// viewer selection changes, which is what makes calculateEnabled run again for each new
		// selection.
		getSelectionActions().add(action.getId());

		action = new CutFlowItemsSelectionAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new CopyFlowItemsSelectionAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new PasteFlowItemsSelectionAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = createExpandSelectionAction();
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SelectAllTreeItemsAction(this);
		// Select all is registered but not added to the selection actions, so its enablement is
		// not refreshed on selection changes.
		registry.registerAction(action);				

		action = new DeleteFlowItemAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SetItemBreakPointAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new ToggleEnablementItemBreakPointAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
	}

	/**
	 * Used both by the action's setId and by the context menu lookup, so the two always agree.
	 */
	private static final String ACTION_ID_EXPAND_SELECTION = "callflowitem.expandSelection";
	
	private IAction createExpandSelectionAction() {
		// A local class, so the action can pass the enclosing editor as its workbench part and
		// call the editor's recurseTreeItem.
		class ExpandSelectionAction extends SelectionAction {
			
			public ExpandSelectionAction() {
				super(FlowItemEditor.this);
				setId(ACTION_ID_EXPAND_SELECTION);
				setText("Expand Tree");
				setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(),"expandall.gif"));
			}
			
			/**
			 * Returns the SWT tree item behind the first selected element. It returns null when
			 * the selection is missing, empty or not structured, when that element is not a tree
			 * edit part, or when its widget is not a TreeItem; only the first element is ever
			 * considered.
			 */
			private TreeItem getSelectedTreeItem() {
				if (null == getSelection()) return null;
				if (getSelection().isEmpty()) return null;
				if (false == getSelection() instanceof IStructuredSelection) return null;
				
				Object selectedObject = ((IStructuredSelection)getSelection()).getFirstElement();
				if (false == selectedObject instanceof AbstractTreeEditPart) return null;
				
				AbstractTreeEditPart editPart = (AbstractTreeEditPart) selectedObject;
				Widget widget = editPart.getWidget();
				if(false == widget instanceof TreeItem) return null;
				
				return (TreeItem) widget;
			}
			
			@Override
			protected boolean calculateEnabled() {
				TreeItem treeItem = getSelectedTreeItem();
				if (null == treeItem) return false;
				// Enabled only for a collapsed item with at least one child; an expanded item, or
				// a leaf with item count 0, gives false.
				if (false == treeItem.getExpanded() && treeItem.getItemCount() != 0) {
					return true;
				}
				return false;
			}
			
			@Override
			public void run() {
				TreeItem treeItem = getSelectedTreeItem();
				if (null == treeItem) return;
				
				// Every item that recurseTreeItem visits from the selected one is passed to a
				// visitor that expands it.
				recurseTreeItem(getSelectedTreeItem(), new TreeItemVisitor() {
					public void visit(TreeItem item) {
						item.setExpanded(true);
					}
				});
			}
		};
		return new ExpandSelectionAction();
	}

	/**
	 * Common prefix for the ids of both simple and full connector editor actions; buildContextMenu
	 * rebuilds the same ids to find them.
	 */
	private static final String ACTION_ID_PREFIX_PDC = "OpenPDCEditor-";
	
	/**
	 * Add open editor actions.
	 */
	private void addOpenEditorActions() {
		ActionRegistry registry = getActionRegistry();
		IAction action; 
		action = new OpenPromptEditor(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
	
		action = new OpenGrammarEditor(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
	
		// One open-editor action per simple connector extension, keyed by the extension id; an
		// empty list registers none.
		List<SimpleDataConnectorUIExtension> simpleConnectorExtensions = SimpleDataConnectorUIExtension.loadExtensions();
		Iterator<SimpleDataConnectorUIExtension> simpleConnectorIt = simpleConnectorExtensions.iterator();
		while (simpleConnectorIt.hasNext()) {
			SimpleDataConnectorUIExtension simpleConnectorExtension = simpleConnectorIt.next();
			action = new OpenSimpleConnectorEditorAction(this, simpleConnectorExtension);
			action.setId(ACTION_ID_PREFIX_PDC + simpleConnectorExtension.getId());
			registry.registerAction(action);
			getSelectionActions().add(action.getId());
		}
		// Full connector extensions are keyed by model ID instead of extension id, under the same
		// prefix.
		List<DataConnectorUIExtension> connectorExtensions = DataConnectorUIExtension.loadExtensions();
		Iterator<DataConnectorUIExtension> connectorIt = connectorExtensions.iterator();
		while (connectorIt.hasNext()) {
			DataConnectorUIExtension connectorExtension = connectorIt.next();
			action = new OpenConnectorEditorAction(this, connectorExtension);
			action.setId(ACTION_ID_PREFIX_PDC + connectorExtension.getModelID());
			registry.registerAction(action);
			getSelectionActions().add(action.getId());
		}
	}
	
	@Override
	protected void hookEditPartFactory(GraphicalViewer viewer) {
		viewer.setEditPartFactory(FlowItemEditPartFactory.getEditPartFactory(this));
	}
	
	@Override
	protected void hookContextMenu(GraphicalViewer viewer) {
		// The provider builds the menu anew each time it is shown, so the enabled checks below
		// reflect the selection at that moment.
		viewer.setContextMenu(new ContextMenuProvider(viewer) {
			@Override
            public void buildContextMenu(IMenuManager menu) {
				ActionRegistry registry = getActionRegistry();
				// Add standard action groups to the menu 
				GEFActionConstants.addStandardActionGroups(menu);

				// Undo, redo, cut, copy and paste are always appended and show disabled when
				// unavailable; the standard groups must already exist for these appends, which is
				// why addStandardActionGroups runs first.
				menu.appendToGroup(GEFActionConstants.GROUP_UNDO, registry.getAction(ActionFactory.UNDO.getId()));
				menu.appendToGroup(GEFActionConstants.GROUP_UNDO, registry.getAction(ActionFactory.REDO.getId()));

				menu.appendToGroup(GEFActionConstants.GROUP_COPY, registry.getAction(ActionFactory.CUT.getId()));									
				menu.appendToGroup(GEFActionConstants.GROUP_COPY, registry.getAction(ActionFactory.COPY.getId()));
				menu.appendToGroup(GEFActionConstants.GROUP_COPY, registry.getAction(ActionFactory.PASTE.getId()));

				IAction action;
				// From here on, an action is added only when enabled, so items that do not apply
				// to the selection are left out rather than greyed.
				action = registry.getAction(ActionFactory.DELETE.getId());
				if (action.isEnabled()) {
					menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);	
				}
			
				// Looked up by fixed strings, which must equal the ids the launch wizard, prompt
				// and grammar action classes set on themselves.
				action = registry.getAction("Callflow.action.launchNewWizard");
				if (action.isEnabled()) {
					menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
				}

				action = registry.getAction("openFlowItemPromptExternalEditor");
				if (action.isEnabled()) {
					menu.appendToGroup(GEFActionConstants.GROUP_REST, action);	
				}
				
				action = registry.getAction("openFlowItemGrammarExternalEditor");
				if (action.isEnabled()) {
					menu.appendToGroup(GEFActionConstants.GROUP_REST, action);	
				}

				// Extensions are reloaded on every menu build, and their ids are rebuilt with the
				// same prefix and keys that addOpenEditorActions used.
				List<SimpleDataConnectorUIExtension> simpleConnectorExtensions = SimpleDataConnectorUIExtension.loadExtensions();
				Iterator<SimpleDataConnectorUIExtension> simpleConnectorIt = simpleConnectorExtensions.iterator();
				while (simpleConnectorIt.hasNext()) {
					SimpleDataConnectorUIExtension simpleConnectorExtension = simpleConnectorIt.next();
					action = registry.getAction(ACTION_ID_PREFIX_PDC + simpleConnectorExtension.getId());
					if (action.isEnabled()) {
						menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
					}
				}

				List<DataConnectorUIExtension> connectorExtensions = DataConnectorUIExtension.loadExtensions();
				Iterator<DataConnectorUIExtension> connectorIt = connectorExtensions.iterator();
				while (connectorIt.hasNext()) {
					DataConnectorUIExtension connectorExtension = connectorIt.next();
					action = registry.getAction(ACTION_ID_PREFIX_PDC + connectorExtension.getModelID());
					if (action != null && action.isEnabled()) {
						menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
					}
				}
				
				// Expand goes in the view group, apart from the edit and rest items.
				action = registry.getAction(ACTION_ID_EXPAND_SELECTION);
				if (action.isEnabled()) {
					menu.appendToGroup(GEFActionConstants.GROUP_VIEW, action);	
				}
				
				action = registry.getAction("setitembreakpoint");
				if (action.isEnabled()) {
					menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
				}

				action = registry.getAction("setitembreakpointenablement");
				if (action.isEnabled()) {
					menu.appendToGroup(GEFActionConstants.GROUP_REST, action);
				}
			}			
		});
	}

	@Override
	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		// The listener sits on the viewer's SWT control, so it sees traversal keys such as Escape
		// while the tree has focus.
		getGraphicalViewer().getControl().addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				// An escape traversal cancels a pending cut on the flow item clipboard for
				// this editor.
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					CallflowClipboard.getInstance(CallflowClipboard.ClipData.FLOW_ITEM).abortCut(FlowItemEditor.this);
				}
			}
		});
	}
	
	@Override
	protected void initializeViewerContents(GraphicalViewer viewer) {
		viewer.addDropTargetListener(new NavigatorTransferDropListener(viewer));
		
		// Synthetic top edit part: its model and its single child are both the model root, so the
		// root flow item shows as one visible top node rather than having its children fill the
		// tree. getModelRoot is read when the parts are built, so it must be set first.
		viewer.setContents(new AbstractTreeEditPart() {
			@Override
			public Object getModel() {				
				return FlowItemEditor.this.getModelRoot();
			}			
			
			@Override
			protected List getModelChildren() {
				List<IFlowItem> children = new ArrayList<IFlowItem>(1);
				children.add(FlowItemEditor.this.getModelRoot());				
				return children;
			}
		});

		ContextHelpSystem.setHelp(viewer.getControl(), "com.jaltatia.sce.help.CallFlowEditor"); 
		
		// Expands every node once the contents exist, so the whole flow is visible on opening.
		expandEntireTree();
	}

	@Override
	protected PaletteRoot getPaletteRoot() {			
		// The palette is chosen by the model root's runtime class, so different flow item kinds
		// get different palettes.
		Class<? extends IFlowItem> modelClass = modelRoot.getClass();

		PaletteRoot root;
		// Any exception while resolving the file, project, channel or palette is logged and null
		// is returned, and in that case no extension palette items are added.
		try {
			IFile file = getEditorInput().getAdapter(IFile.class); 
			IProject project = file.getProject();
			
			Channel channel = Channel.getChannelForProject(project);			
			root = PaletteRootRegistry.getInstance().getPaletteRoot(modelClass, channel, project);
		} catch (Exception e) {
			Log.log(IStatus.ERROR, "Error creating palette for callflow item: " + getModelRoot(), e, CallflowUiPlugin.getPluginId());
			return null;
		}		
	
		// Extension items are appended onto the registry's root only after it was built
		// successfully.
		PaletteExtension ext = PaletteExtension.getPaletteExtension(this);
		
		if (ext != null) {
			ext.addExtensionPaletteItems(root, this);
		}
		return root;
	}
	
	@Override
	protected Image getEditorImage() {
		FlowItemTreeEditPart modelRootEP;
		// The contents part is the synthetic top part set in initializeViewerContents, so its
		// first child is the model root's part; the cast relies on the edit part factory producing
		// a FlowItemTreeEditPart for it.
		EditPart rootEP = getGraphicalViewer().getRootEditPart().getContents();
		if (rootEP != null ) {
			modelRootEP = (FlowItemTreeEditPart) rootEP.getChildren().get(0);			
			ImageDescriptor imgDescriptor = modelRootEP.getFlowItemEditorImageDescriptor();
			// A null descriptor, or no contents yet, falls back to the inherited editor image;
			// createImage allocates a new image on each call.
			if (imgDescriptor != null) {
				return imgDescriptor.createImage();
			}		
		}
		return super.getEditorImage();
	}
	
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Both flow item interfaces return the same model root field, which is null until
		// setModelRoot is called.
		if (adapter.equals(IFlowItem.class) || adapter.equals(IRootFlowItem.class))
			return modelRoot;
		
		if (adapter == IContextHelp.class) {
			// A new IContextHelp is made on each request; binding help does nothing while the
			// graphical viewer has not been created.
			return new IContextHelp() {
	
				@Override
				public void bindContextHelp() {
					if (getGraphicalViewer() != null) {
						ContextHelpSystem.setHelp(getGraphicalControl(), "com.jaltatia.sce.help.CallFlowEditor");
					}
				}
			};
		}
		if (adapter == IProject.class) {
			return getProject();
		}
		return super.getAdapter(adapter);
	}
	
	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		// setKeyHandler below replaces the viewer's current handler with this one, which holds
		// only the new-resource shortcut; when the launch action is missing, the method returns
		// and the viewer keeps its handler.
		KeyHandler handler = new KeyHandler();
		IAction action =  getActionRegistry().getAction("Callflow.action.launchNewWizard");
		if (action == null) return;

		// 'N' is 78 and '@' is 64, so character is 14, the control character that Ctrl+N yields;
		// keyCode 110 is the lowercase 'n' key, and the stroke requires Ctrl and Shift together.
		char character = 'N' - '@'; // Control N.
		int keyCode = 110; // 'n' key
		handler.put( KeyStroke.getPressed(character, keyCode, SWT.CTRL | SWT.SHIFT),
				 action);
		getGraphicalViewer().setKeyHandler(handler);
	}	
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Non-structured selections are ignored entirely, including the call to super.
		if (!(selection instanceof IStructuredSelection)) return;

		// EditParts:
		Object selectedObject = ((IStructuredSelection)selection).getFirstElement();
		LocalReference lr;
		lr = null;
		if (selectedObject instanceof AbstractTreeEditPart) {
			// Only the first selected element counts; its LocalReference adapter names the
			// resource whose users get highlighted, and a null adapter means no highlighting pass
			// runs.
			LocalReference lr1 = (LocalReference)((AbstractTreeEditPart)selectedObject).getAdapter(LocalReference.class);
			EditPart obj = (EditPart) selectedObject;
			// set Background color of all Treeitem to default
			Object selectedModel = obj.getModel();
			// Selecting the root flow item resets every tree item to white, clearing the
			// highlights left by an earlier selection.
			if (selectedModel instanceof RootFlowItem) {
				traverseTree(new TreeItemVisitor() {
					public void visit(TreeItem item) {
						item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
					}
				});				
			}
			
			lr = lr1;			
		}
		if (lr != null) {
			final String resName = lr.getName();
			final String resType = lr.getType();
			
			// Each item is reset to white, then turned yellow when its flow item, other than the
			// root, holds a resource reference equal to the selected one in both name and type.
			// Example: with the selection referring to name greeting and type prompt, an item that
			// references greeting as a grammar stays white.
			traverseTree(new TreeItemVisitor() {
				public void visit(TreeItem item) {
					
					// set back ground color of each Tree item to default
					item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
					boolean found = false;
					// GEF tree edit parts store themselves as their item's data, so this cast
					// yields the item's part.
					EditPart ep = (EditPart) item.getData();
					Object model = ep.getModel();
					find: if (model instanceof FlowItem && !(model instanceof RootFlowItem)) {
						Set<ResourceReference> refs = ((FlowItem)model).getResourceReferences();
						if (refs != null) {

							for (ResourceReference ref : refs) {
								if (ref.getName().equals(resName) && ref.getType().equals(resType)) {
									found = true;
									// The labelled break leaves the whole check on the first
									// match, so the remaining references are not scanned.
									break find;
								}
							}
						}
					}
					if (found) {
						item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
					}
				} // end visit
			});			
		}
		// The superclass runs after highlighting, on every structured selection.
		super.selectionChanged(part, selection);
	} //end selectionChanged
}
