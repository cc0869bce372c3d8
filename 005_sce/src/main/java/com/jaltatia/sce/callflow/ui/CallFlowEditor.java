/*
 * Hosts a call flow file as a multi-page editor. The first page is the application flow editor,
 * and each later page holds a flow item editor or the event type editor, with an optional close
 * button. Every page is built by addCloseablePage as a composite that stores its editor part under
 * a data key, so getEditor, editorIterator, removePage and dispose can reach nested editors the
 * base class does not track. Saving writes project variables inside a workspace operation on the
 * project, saves each nested editor, schedules descriptor and validation jobs, and then releases
 * project change events held in the queue. Two listeners react to project changes: MarkerMgr
 * caches marker severities per flow object and redraws when they change, and the variable
 * provider's listener filters events and forwards the rest to the application flow page on the
 * display thread. init must run before createPages and dispose, because it creates the variable
 * provider and marker manager they use.
 */
package com.jaltatia.sce.callflow.ui;

import com.jaltatia.ade.common.core.IExecutionListener;
import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.ui.images.DecoratingImageDescriptor;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.ICallflowValidator;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.CallflowEventPreProcessor;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.editor.FlowEditor;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemEditor;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IEditorOpenObserver;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ui.TempMultiPageEditorPart;
import com.jaltatia.sce.core.variables.VariableProviderLazyProxy;
import com.jaltatia.sce.events.ui.editor.EventTypeEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * Keeps page bookkeeping, variable edits, rename counts and queued project events for one flow
 * file; it can jump to validation markers and asks before closing when unsaved node renames would
 * orphan Java classes.
 */
public class CallFlowEditor 
	extends TempMultiPageEditorPart 
	implements IGotoMarker, ISaveablePart2 {
	
	
	private static Logger LOGGER = Logger.getLogger(CallFlowEditor.class);
	
	
	/**
	 * Workbench id under which this editor is registered and opened.
	 */
	public static final String EDITOR_ID = "com.jaltatia.sce.callflow.ui.CallFlowEditor";
	
	

	/**
	 * Internal data key to store a composite's IEditorPart
	 */
	private final static String EDITOR_PART_COMPOSITE_DATA_KEY = "IEditorPart";
	
	/**
	 * Title icons for main flows and sub flows
	 */
	private static final String MAIN_FLOW_ICON	= "flowedit.gif";
	/**
	 * init and getDecoratedTitleImage pick between these two icons depending on whether the
	 * controller reports the input file as the project's main flow.
	 */
	private static final String SUB_FLOW_ICON		= "subflowedit.gif";
	
	
	/**
	 * Java compiler problem markers for call flow nodes
	 */
	private static final String JAVA_COMPILE_ERROR_MARKER_ID = "org.eclipse.jdt.core.problem";
	
	
	/**
	 * Index of the Application Flow editor page.
	 */
	private int applicationFlowPage = 0;
	
	/**
	 * Editor parts nested in the page composites
	 */
	private List<IEditorPart> nestedControlEditors = new LinkedList<IEditorPart>();
	
	/**
	 * Created and connected in init and disconnected in dispose; every variable create, delete,
	 * rename and field change goes through it, and doSave writes its pending changes to the
	 * project.
	 */
	private VariableProviderLazyProxy variableProvider;
	
	// number of unsaved renames per node
	private Map<IAppFlowNode, Integer> renamedNodes = new HashMap<IAppFlowNode, Integer>();
	
	/**
	 * Created in init and registered with the workspace controller so that project changes can
	 * flush its severity cache; getAdapter hands it out as ICallflowMarkerMgr.
	 */
	private MarkerMgr markerManager = null;
	

	// dirty flag for additional parts that are not contained in the multi-editor instance
	private boolean isDirty = false;
	

	/**
	 * Project change events held back until a save completes; queue, dequeue and the copy in
	 * flushResourceChangeEventQueue all lock on this editor.
	 */
	private List<ProjectChangeEvent> eventQueue = new LinkedList<ProjectChangeEvent>();
	

	
	/**
	 * Rejects inputs that are not files, and an invalid license, before any set-up is done, so a
	 * failed open leaves no listeners registered.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		if (!(editorInput instanceof IFileEditorInput)) {
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
          
		} else if (!CorePlugin.getDefault().isLicenseValid()) {
			throw new PartInitException("Expired or invalid license.");
			
		} else {
			IFile inputFile = ((IFileEditorInput)editorInput).getFile();
			
			// The base init has to run first, because the marker manager below reads the input
			// back through getEditorInput.
			super.init(site, editorInput);

			
			// set the title by combining the project name and flow file name
			String title = new StringBuilder(inputFile.getProject().getName()).append(" [").append(editorInput.getName()).append("]").toString();
			// The tab title joins project and file names, for example project Demo with file
			// main.flow gives "Demo [main.flow]".
			setPartName(title);
			
			// set the icon for the editor based on flow being main flow or sub flow
			boolean isMainFlow = CallflowPlugin.getDefault().getCallflowController().isProjectMainFlow(inputFile);
			this.setTitleImage(Images.getImage(CallflowUiPlugin.getDefault(), (isMainFlow) ? MAIN_FLOW_ICON : SUB_FLOW_ICON));
			
        
			// The provider is bound to this file's project; its listener pre-filters project
			// events for this editor before the application flow page sees them.
			variableProvider = new VariableProviderLazyProxy(inputFile.getProject(), "com.jaltatia.sce.callflow");
			variableProvider.setChangeListener(new CallFlowEditorProjectChangeListener(inputFile));
			variableProvider.connect();

			
			// lastly, manage project resource change events and adjust markers as project changes affects call flow
			markerManager = new MarkerMgr((IResource)this.getEditorInput().getAdapter(IFile.class), this);
			CorePlugin.getDefault().getWorkspaceController().addProjectChangeListener(markerManager);
			refreshResourceMarkers();
		}
	}
	
	
	

	/**
	 * Opens the initial page based on a supplied Application Flow
	 */
	protected void createPages() {
		// The application flow page is added first and has no visible close button, so it normally
		// gets index 0; the returned index is kept because gotoMarker, getAdapter and the change
		// listener read it.
		try {
			applicationFlowPage = addCloseablePage(new FlowEditor(), false);
			setPageText(applicationFlowPage, "Application Flow");
			setActivePage(applicationFlowPage);
			
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Reuses an existing event type page if getEditor finds one; otherwise it creates one bound to
	 * the application flow taken from the first page and adds it with a close button.
	 */
	public int openEventTypeEditorPage(boolean activate) throws PartInitException {
		int eventTypePage = -1; 
		
		int size = getPageCount();
		for (int i = 0; i < size; ++i) {
			IEditorPart ep = getEditor(i);
			if (ep instanceof EventTypeEditor) {
				eventTypePage = i;
				break;
			}
		}
		
		// No event type page exists yet, so a new one is added at the end, or at index 1 when tabs
		// auto-close.
		if (eventTypePage == -1) {
			EventTypeEditor eventEditor = new EventTypeEditor();
			eventEditor.setApplicationFlow((IApplicationFlow)getAdapter(IApplicationFlow.class));
			eventTypePage = addCloseablePage(eventEditor, true);
			setPageText(eventTypePage, "Event Types");
		}

		if (eventTypePage == -1) {
			throw new PartInitException("Unable to create/locate Event Type Editorpage!");
		}
		
		// Callers such as gotoMarker pass false so they can switch pages themselves afterwards.
		if (activate) {
			activateEditorPage(eventTypePage);
		}
		
		return eventTypePage;
	}
	

	/**
	 * Finds an open page for the node by its flow item; a new page is created only when the node
	 * has details, otherwise the index stays -1 and activation is skipped.
	 */
	public int openFlowItemEditorPage(IAppFlowNode flowNode, boolean activate) throws PartInitException {
		int index = this.indexOfFlowItemEditor(flowNode);
		if (index == -1) {
			if (flowNode.getNodeDetails() != null) {
				FlowItemEditor editor = new FlowItemEditor();
				
				editor.setModelRoot(flowNode.getNodeDetails());
				index = addCloseablePage(editor, true);
				// The tab is labelled with the node's Name property, which is the text
				// renameEditorTab later matches when the node is renamed.
				this.setPageText(index, flowNode.getProperty("Name"));
			}			
		}
		
		if (activate) {
			activateEditorPage(index);
		}
		
		return index;
	}
	

	/*
	 * Ensures that the multipage editor switches to the selected child page. 
	 * 
	 * 		i.e. Ensures that any additional action flows opened appear in front of the General Flow.
	 */
	private void activateEditorPage(int index) {
		// An index of -1, as returned when no page could be opened, leaves the current page
		// active.
		if (index != -1) {
			this.setActivePage(index);
			this.pageChange(index);
		}
	}
	
	
	/**
	 * Matches pages by identity of the flow item set as model root, not by equals, so only the
	 * editor opened for this node's own details counts.
	 */
	private int indexOfFlowItemEditor(IAppFlowNode flowNode) {
		IFlowItem targetItem = flowNode.getNodeDetails();
		int index = -1;
		
		int size = getPageCount();
		for (int i = 0; i < size; ++i) {
			Control ctrl = getControl(i);
			if (ctrl instanceof Composite) {
				IEditorPart editor = (IEditorPart)((Composite)ctrl).getData(EDITOR_PART_COMPOSITE_DATA_KEY);
				if ((editor != null) && (editor instanceof FlowItemEditor)) {
					FlowItemEditor fiEditor = (FlowItemEditor)editor;
					IFlowItem tmp = fiEditor.getModelRoot();
					if ((tmp != null) && (tmp == targetItem)) {
						index = i; break;
					}
				}
			}
		}
		return index;
	}
	
	

	/**
	 * Does not return the _actual_ editor, but the controls contained within the composite.
	 * 
	 *	This provides access to the appropriate underlying editor parts associated with the editor page. 
	 * 
	 */
	public IEditorPart getEditor(int pageIndex) {
		// The base answer is tried first; for pages added as plain controls the editor part is
		// read back from the composite data that addCloseablePage stored.
		IEditorPart editor = super.getEditor(pageIndex);
		
		if (editor == null) {
			Control ctrl = getControl(pageIndex);
			if (ctrl instanceof Composite) {
				editor = (IEditorPart)((Composite)ctrl).getData(EDITOR_PART_COMPOSITE_DATA_KEY);
			}
		}
		
		return editor;
	}	
	
	
	
	/**
	 * Builds a snapshot in page order; pages whose control is not a Composite are skipped, and a
	 * composite without the data key adds a null entry, which is why callers check for null.
	 */
	protected Iterator<IEditorPart> editorIterator() {
		List<IEditorPart> l = new ArrayList<IEditorPart>();

		int size = this.getPageCount();
		for (int i=0; i < size; ++i) {
			Control ctrl = getControl(i);
			if (ctrl instanceof Composite) {
				l.add((IEditorPart)((Composite)ctrl).getData(EDITOR_PART_COMPOSITE_DATA_KEY));
			}
		}
		
		return l.iterator();
	}
	

	
	/**
	 * Builds a nested layout: a fill-layout top composite that stores the editor under the data
	 * key, a zero-margin grid composite with a 16 by 16 close button aligned to the trailing edge,
	 * and a bordered composite that fills the rest and holds the editor's controls. The editor is
	 * initialised with this editor's input before any control exists.
	 */
	protected int addCloseablePage(IEditorPart editor, boolean visibleButton) throws PartInitException {
		
		IEditorSite site = createSite(editor);
		editor.init(site, this.getEditorInput());
		
		Composite topLevel = new Composite(this.getContainer(), SWT.NONE);
		topLevel.setLayout(new FillLayout());

		
		topLevel.setData(EDITOR_PART_COMPOSITE_DATA_KEY, editor);

		Composite closeableComposite = new Composite(topLevel, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		closeableComposite.setLayout(layout);
		closeableComposite.setBackground(getContainer().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		Button closeButton = new Button(closeableComposite, SWT.PUSH);
		closeButton.setImage(Images.getImage(CallflowUiPlugin.getDefault(), "closebutton.gif"));
		closeButton.setLayoutData(new GridData(16,16));
		((GridData)closeButton.getLayoutData()).horizontalAlignment = SWT.TRAIL;
		closeButton.setVisible(visibleButton);
		// Closing activates the page just before the current one, then removes the current page;
		// with page 2 active, page 1 becomes active and page 2 is removed and disposed.
		closeButton.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) { /* Do Nothing */ }

			public void widgetSelected(SelectionEvent e) {
				int activePage = getActivePage();
				int newActivePage = activePage - 1;
				setActivePage(newActivePage);
				pageChange(newActivePage);
				removePage(activePage);
			}
		});
		
		Composite editorComposite = new Composite(closeableComposite, SWT.BORDER);
		editorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		editorComposite.setLayout(new FillLayout());
		
		// Determine if need to close previously opened edit tabs.
		//  the first tab is the General Flow tab.
		if ((getPageCount()  >= 2) && CallflowUiPlugin.getDefault().getPreferenceStore().getBoolean("callflowEditor.autocloseTabs")) {
			do {
				removePage(1);
			}
			while (getPageCount() >= 2);
		}

		// addPage records the stored editor part as a nested editor, so dispose can release it
		// later.
		int pageIndex = addPage(topLevel);
		// The part's controls are built only after the page exists, inside the bordered composite.
		editor.createPartControl(editorComposite);

		// Forwards the nested editor's property changes, such as dirty state, to this multi-page
		// editor's handling.
		editor.addPropertyListener(new IPropertyListener() {

            public void propertyChanged(Object source, int propertyId) {
	            handlePropertyChange(propertyId);				
            }
        });
		

		// Editors that adapt to ITabImageProvider supply their own tab icon; others get no page
		// image.
		ITabImageProvider imgProvider = editor.getAdapter(ITabImageProvider.class);
		if (imgProvider != null) {
			setPageImage(pageIndex, imgProvider.getTabImage());
		}
		
		return pageIndex;
	}
	



	/**
	 * Writes project variables first and stops if that fails, so no nested editor is saved and the
	 * dirty state stays. After that it saves each page, clears rename counts and the variable
	 * dirty flag, schedules the descriptor jobs, marks the file stale, optionally validates, and
	 * releases held project events last.
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			LOGGER.debug("Updating project variables with callflow changes");
			// The project's rule is taken before the variables' locks, in the order of a build that
			// reads the variables.
			final VariablesException[] failed = new VariablesException[1];
			ResourcesPlugin.getWorkspace().run(m -> {
				try {
					variableProvider.updateProjectVariables(m);
				} catch (VariablesException e) {
					failed[0] = e;
				}
			}, (IProject)this.getAdapter(IProject.class), 0, monitor);
			if (failed[0] != null) {
				throw failed[0];
			}
		} catch (VariablesException | CoreException e) {
			Log.logException(e, "Error saving", "An error occurred updating the project variables.  See error log for more details.", CallflowUiPlugin.getPluginId());
			// cannot save if project variable update fails
			return;
		}
		
		LOGGER.debug("Saving callflow contents");
		// Null entries from editorIterator, meaning composites without a stored part, are skipped.
		Iterator<IEditorPart> it = editorIterator();
		while (it.hasNext()) {
			IEditorPart ep = it.next();
			if (ep != null) {
				ep.doSave(monitor);
			}
		}
		
		LOGGER.debug("Callflow save complete.");
		// Clearing the rename counts stops promptToSaveOnClose from warning about orphaned classes
		// once the renames are saved.
		this.renamedNodes.clear();
		this.isDirty = false;
		
		// update the Module Descriptor
		LOGGER.debug("Updating module descriptor");
		// Both descriptor updates only schedule jobs; they finish after this method returns.
		updateModuleDescriptor(monitor);
		LOGGER.debug("Updating web.xml descriptor");
		updateWebAppDescriptor(monitor);
		
		
		// Tells the controller that its cached view of this file is out of date now that it has
		// been written.
		CallflowPlugin.getDefault().getCallflowController().markResourceStale(((IFileEditorInput)this.getEditorInput()).getFile());
		
		
		// execute validation after successful save is completed
		IPreferenceStore prefs = CallflowUiPlugin.getDefault().getPreferenceStore();
		// Validation runs only when the validateOnSave preference is set.
		if (prefs.getBoolean("callflowEditor.validateOnSave")) {
			LOGGER.debug("Validating callflow");
			validateCallflow(monitor);
		} 
		else {
			LOGGER.debug("Callflow validation disabled.");
		}
		
		// Dirty and title events tell the workbench to redraw the tab's dirty marker and title.
		this.firePropertyChange(IEditorPart.PROP_DIRTY);
		this.firePropertyChange(IWorkbenchPart.PROP_TITLE);
		
		// Events held by queueResourceChangeEvent during editing are posted only now, after the
		// save.
		flushResourceChangeEventQueue();
	}
	

	/**
	 * Save As is refused, so doSaveAs below is never offered and does nothing.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	
	public void doSaveAs() {
	}

	
	
	/**
	 * Moves to the position of the marker in the current page.
	 */
	public void gotoMarker(IMarker marker) {
		// Starts from the application flow page and moves to a page only if the marker carries a
		// flow object id that resolves to a known object. A flow item opens its node's item editor
		// when FlowNodeItemMap lists an item class for the node's class, an event type opens the
		// event type page, and anything else stays on the flow page.
		IFlowObject problemObject = null;
		int pageIndex = applicationFlowPage;
		int flowObjectId = marker.getAttribute("com.jaltatia.sce.callflow.validator.FlowObjectId", -1);

		// find out which page the object belongs to
		if (flowObjectId != -1) {
			IApplicationFlow flow = (IApplicationFlow)this.getAdapter(IApplicationFlow.class);
			problemObject = flow.findFlowObject(flowObjectId);
			
			try {
				if (problemObject instanceof IFlowItem) {
					IAppFlowNode node = ((IFlowItem)problemObject).getRoot().getFlowNode();
					// Items of a node class with no mapped item class are shown on the application
					// flow page instead.
					if (FlowNodeItemMap.getInstance().getItemClassName(node.getClass().getName()) != null) {
						pageIndex = this.openFlowItemEditorPage(node, false);
					} else {
						pageIndex = getApplicationFlowPageIndex();
					}
					
				} else if (problemObject instanceof IAppFlowNode) {
					pageIndex = getApplicationFlowPageIndex();
					
				} else if (problemObject instanceof IEventType) {
					// special case: event type map editor
					pageIndex = this.openEventTypeEditorPage(false);
				}
			} catch (PartInitException e) {
				e.printStackTrace();
				Log.logException(e, CallflowUiPlugin.getPluginId());
			}
		}
		
		// The page is activated here rather than through the open calls, which were asked not to
		// activate, and IDE then moves that page's editor to the marker.
		this.setActivePage(pageIndex);	// switch to proper page
		IDE.gotoMarker(this.getEditor(pageIndex), marker);
	}
	

	
	

	/**
	 * The own flag covers variable edits made through markDirty; otherwise the editor is dirty
	 * when any nested editor reports dirty.
	 */
	public boolean isDirty() {
		if (isDirty) return true;
		
		Iterator<IEditorPart> it = editorIterator();
		while (it.hasNext()) {
			IEditorPart editor = it.next();
			if ((editor != null) && editor.isDirty()) {
				return true;
			}
		}
		
		return false;
	}
	

	
	
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) 
	{
		// Project and file come straight from the file input; application flow, marker manager,
		// execution listener, this editor and an open observer are handled here; any other type is
		// asked of the active page.
		if (adapter.equals(IProject.class)) {
			// special case: return the project associated with the current file
			// 		need to adapt the editor input to get the workspace resource
			return ((IFileEditorInput)getEditorInput()).getFile().getProject();
		}
		else if (adapter.equals(IFile.class)) {
			// special case: return the file associated with the current editor
			return ((IFileEditorInput)getEditorInput()).getFile();
		}
		
		if (adapter.equals(IApplicationFlow.class)) {
		    return getEditor(getApplicationFlowPageIndex()).getAdapter(IApplicationFlow.class);
		}
		if (adapter.equals(ICallflowMarkerMgr.class)) {
			return markerManager;
		}
		if (adapter.equals(IExecutionListener.class)) {
	        // Asking for an execution listener also brings the application flow page to the front
	        // before its listener is returned.
	        this.setActivePage(getApplicationFlowPageIndex());
			return getEditor(getApplicationFlowPageIndex()).getAdapter(IExecutionListener.class);
		}
		if (adapter.equals(CallFlowEditor.class)) {
			return this;
		}
		if (adapter.equals(IEditorOpenObserver.class)) {
			// Each call returns a new observer that switches back to the application flow page
			// whenever it is notified.
			IEditorOpenObserver observer = new IEditorOpenObserver() {
				public void observe(IEditorPart editor) {
					activateEditorPage(getApplicationFlowPageIndex());
				}
			};
			return observer;
		}
		// otherwise pass through to the active editor page
		if (getActiveEditor() != null) {
			// Types not handled above go to the active page, so the answer depends on which tab is
			// showing.
			return getActiveEditor().getAdapter(adapter);
		}
		
		return null;
	}

    
    
	/**
	 * Renames only the first tab whose text equals oldName exactly; tabs for flow item pages carry
	 * the node's Name property.
	 */
	public void renameEditorTab(String oldName, String newName) {
		int size = this.getPageCount();
		for (int i = 0; i < size; ++i) {
			if (this.getPageText(i).equals(oldName)) {
				this.setPageText(i, newName);
				break;
			}
		}
	}

	
	private int getApplicationFlowPageIndex() {
		return applicationFlowPage;
	}
	

	/**
	 * Does nothing when no page is open for the node's flow item.
	 */
	public void closeFlowItemEditorPage(IAppFlowNode flowNode) {
		int index = this.indexOfFlowItemEditor(flowNode);
		if (index != -1) {
			removePage(index);
		}
	}
	

	
	
	/**
	 * Executed when the module descriptor file should be modified and the dynamic-module elements created.
	 */
	private void updateModuleDescriptor(IProgressMonitor monitor) {
		// Flow, project and file are read on the calling thread before the job is built, since the
		// job runs later on a worker thread; a failure is logged and returned as an error status.
		final IApplicationFlow flow = (IApplicationFlow)this.getAdapter(IApplicationFlow.class);
		final IProject project = (IProject)this.getAdapter(IProject.class);
		final IFile file = (IFile)this.getAdapter(IFile.class);
		final String cfFile = file.getFullPath().toString();
		
		WorkspaceJob job = new WorkspaceJob("Update module descriptor.") {
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
				try {
					LOGGER.debug("************   Updating module descriptor for " + cfFile);
					ctrlr.updateProjectModuleDescriptor(project, flow, monitor);
					LOGGER.debug("************   Updating module descriptor for " + cfFile + " -- DONE!");
					
					return Status.OK_STATUS;
				}
				catch (Exception e) {
					e.printStackTrace();
					Log.logException(e, "Error", "Error updating project module descriptor file", CallflowUiPlugin.getPluginId());
					return new Status(IStatus.ERROR, CallflowUiPlugin.getPluginId(), "Error updating project module descriptor file", e);
				}
			}
		};
		
		// Using the project as rule keeps this job from overlapping the web.xml job and other work
		// that holds the project.
		job.setRule(project);
		job.schedule();
	}
	
	
	/**
	 * Executed when the callflow file should be completely validated and errors flagged.
	 */
	private void validateCallflow(IProgressMonitor monitor) {
		// Validation runs later as a job with no scheduling rule, using a validator the controller
		// builds for the flow and its file.
		final IApplicationFlow flow = (IApplicationFlow)this.getAdapter(IApplicationFlow.class);
		final IResource flowResource = ((IFileEditorInput)this.getEditorInput()).getFile();
		
		WorkspaceJob validateJob = new WorkspaceJob("Validate Callflow") {
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				LOGGER.debug("Callflow validate job starting");
				ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
				ICallflowValidator validator = ctrlr.getCallflowValidator(flow, flowResource);
				validator.validate();
				LOGGER.debug("Callflow validate job complete");
				return Status.OK_STATUS;
			}
		};
		validateJob.schedule();
	}	
	

	/*
	 * Scan the file resource to add or remove marker decorations.
	 */
	protected void refreshResourceMarkers() {
		// Posted to the display thread, so it may be called from init and from the marker
		// manager's change handling. It reads error and warning markers of the core validation
		// types from the flow file, updates the title and tab icons, and fires dirty and title
		// changes.
		com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
			
			public void run() {
				IResource flowResource = ((IFileEditorInput)CallFlowEditor.this.getEditorInput()).getFile();
				IMarker[] errors = ResourceMarker.getMarkers("com.jaltatia.sce.core.validmarker", flowResource);
				IMarker[] warnings = ResourceMarker.getMarkers("com.jaltatia.sce.core.warnmarker", flowResource);

				
				if (warnings != null && warnings.length == 1) {
					// a single warning that only flags pending code generation is not shown
	                try {
	                    // A lone warning with a "Requires code gen" attribute is dropped; two or
	                    // more warnings are all kept, including such a one.
	                    if (warnings[0].getAttribute("Requires code gen") != null) {
	                    	warnings = new IMarker[0];
	                    }
	                } catch (CoreException e) {
	                    LOGGER.warn("Error getting marker attribute", e);
	                }
				}
				
				refreshTitleImage(errors, warnings);
				refreshTabImages(errors, warnings);

				CallFlowEditor.this.firePropertyChange(IEditorPart.PROP_DIRTY);
				CallFlowEditor.this.firePropertyChange(IWorkbenchPart.PROP_TITLE);
			}
		});
	}
	

	/*
	 * Add or remove warning flags to the title image based on existing validation markers.
	 */
	private void refreshTitleImage(IMarker[] errors, IMarker[] warnings) {
		setTitleImage(this.getDecoratedTitleImage(errors, warnings));
	}
	
	
    /**
     * Sets the ERROR and WARNING bits from non-empty marker arrays, for example three errors and
     * no warnings give ERROR only, and overlays them on the main or sub flow icon; a new Image is
     * created on every call.
     */
    private Image getDecoratedTitleImage(IMarker[] errors, IMarker[] warnings) {
		int imgBitmask = 0;
		imgBitmask |= ((errors != null) && (errors.length > 0)) ? DecoratingImageDescriptor.ERROR : 0; 
		imgBitmask |= ((warnings != null) && (warnings.length > 0)) ? DecoratingImageDescriptor.WARNING : 0;

		// set the icon for the editor based on flow file being a subflow
		boolean isMainFlow = CallflowPlugin.getDefault().getCallflowController().isProjectMainFlow(((IFile)getAdapter(IFile.class)));
		ImageDescriptor titleImage = new DecoratingImageDescriptor(CallflowUiPlugin.getDefault().getBundle(), (isMainFlow) ? MAIN_FLOW_ICON : SUB_FLOW_ICON, imgBitmask);
		return titleImage.createImage();
    }
	
	
	/*
	 * Add or remove warning flags to the tab images based on existing validation markers.
	 */
	protected void refreshTabImages(IMarker[] errors, IMarker[] warnings) {
		// Entries from editorIterator are matched to pages by position, so the first gets the
		// decorated title image and later ones keep their ITabImageProvider icon.
		int index = 0;
		Iterator<IEditorPart> it = editorIterator();
		while (it.hasNext()) {
			
			IEditorPart editorPart = it.next();
			
			// first tab is app flow...show decorated image
			if (index == 0) {
				setPageImage(index++, getDecoratedTitleImage(errors, warnings));
				continue;
			}
			
			ITabImageProvider imgProvider = editorPart.getAdapter(ITabImageProvider.class);
			if (imgProvider != null) {
				setPageImage(index, imgProvider.getTabImage());
			}
			
			index++;
		}
	}
	
	
	
	/**
	 * Executed when the project web.xml descriptor should be updated.
	 */
	private void updateWebAppDescriptor(IProgressMonitor monitor) {
		// Same pattern as the module descriptor job: values are captured first, the job holds the
		// project rule, and failures are logged and returned as an error status.
		final IApplicationFlow flow = (IApplicationFlow)this.getAdapter(IApplicationFlow.class);
		final IProject project = (IProject)this.getAdapter(IProject.class);
		final IFile file = (IFile)this.getAdapter(IFile.class);
		final String cfFile = file.getFullPath().toString();
		
		WorkspaceJob job = new WorkspaceJob("Update project web.xml") {
			public IStatus runInWorkspace(IProgressMonitor monitor)  throws CoreException {
				ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
				try {
					LOGGER.debug("************   Updating web.xml for " + cfFile);
					ctrlr.updateProjectWebApp(project, flow, monitor);
					LOGGER.debug("************   Updating web.xml for " + cfFile + " -- DONE!");
					
					return Status.OK_STATUS;
				}
				catch (Exception e) {
					e.printStackTrace();
					Log.logException(e, "Error", "Error updating project web descriptor file", CallflowUiPlugin.getPluginId());
					return new Status(IStatus.ERROR, CallflowUiPlugin.getPluginId(), "Error updating web descriptor.", e);
				}
			}
		};
		
		job.setRule(project);
		job.schedule();
	}


	/**
	 * Disabled: use addPage(Control) instead. 
	 */
	public int addPage(IEditorPart editor, IEditorInput input) throws PartInitException {
		// Pages with their own editor input are refused; pages go through addCloseablePage so the
		// part is stored where getEditor and dispose look for it.
		throw new UnsupportedOperationException("Not supported.  Use addPage(Control).");
	}



	/**
	 * Add the specified page.
	 *   An editor part stored in the composite's data is tracked as a nested editor.
	 *   
	 * The page is added to the end of the list.
	 * @see CallFlowEditor#getEditor
	 */
	public int addPage(Control control) {
		// Parts stored in a composite's data are tracked so that removePage and dispose can
		// dispose them.
		if (control instanceof Composite) {
			IEditorPart part = (IEditorPart)((Composite)control).getData(EDITOR_PART_COMPOSITE_DATA_KEY);
			if (part != null) {
				nestedControlEditors.add(part);
			}
		}
		return super.addPage(control);
	}
	

	/**
	 * Removes the specified page from the multi-page editor.
	 */
	public void removePage(int pageIndex) {
		// store the editor part so it can be disposed after its page is removed
		IEditorPart part = getEditor(pageIndex);
		
		// The part is looked up before removal because after it the index refers to a different
		// page or none.
		super.removePage(pageIndex);
		
		// The removed part is dropped from tracking and disposed right away, so dispose will not
		// handle it a second time.
		if (part != null) {
			nestedControlEditors.remove(part);
			// dispose of the editor part itself and its site
			disposePart(part);
		}
	}
	

	/**
	 * Disposes of this multi-page editor and frees all allocated SWT resources.
	 */
	public void dispose() {
		// Unregisters the marker manager, disposes nested parts still open, disconnects the
		// variable provider and clears its listener, and only then lets the base class release the
		// pages.
		try {
			CorePlugin.getDefault().getWorkspaceController().removeProjectChangeListener(markerManager);
		} catch (Exception e) {
			LOGGER.error("Error removing callflow editor as project change listener", e);
		}

		Iterator<IEditorPart> it = nestedControlEditors.iterator();
		while (it.hasNext()) {
			IEditorPart part = it.next();
			disposePart(part);
		}
		
		variableProvider.disconnect();
		variableProvider.setChangeListener(null);
		
		super.dispose();
	}
	


	/**
	 * Disposes of an IEditorPart and its multi-page editor site
	 * 
	 * @param part
	 */
	private void disposePart(final IWorkbenchPart part) {
		// Runs through SafeRunner with exceptions ignored, so a failing part does not stop the
		// others from being disposed; the site is disposed as well when it is a
		// MultiPageEditorSite.
		SafeRunner.run(new SafeRunnable() {
			public void run() {
				if (part.getSite() instanceof MultiPageEditorSite) {
					MultiPageEditorSite partSite = (MultiPageEditorSite) part.getSite();
					partSite.dispose();
				}
				part.dispose();
			}
			
			public void handleException(Throwable e) {
				// ignored
			}
		});
	}



	/**
	 * Both variable queries ask the provider about this editor's project.
	 */
	public Collection<IJaltatiaResource> getProjectVariables() {
		return variableProvider.getSortedResources((IProject)getAdapter(IProject.class));
	}

	
	public Collection<String> getProjectVariableNames() {
		return variableProvider.getSortedResourceNames((IProject)getAdapter(IProject.class));
	}

	
	/**
	 * A null or empty field list creates a simple variable, any fields make a complex one; marking
	 * dirty keeps the change pending until doSave writes it.
	 */
	public void createVariable(String variableName, String[] fields,
            final String type, VariableEditPolicy[] policies, String factoryID) throws VariablesException {
		IProject project = (IProject)getAdapter(IProject.class);
		
		if ((fields == null) || (fields.length == 0)) {
			variableProvider.createSimpleVariable(project, variableName, null, type, null, policies, factoryID, null);
		}
		else {
			variableProvider.createComplexVariable(project, variableName, fields, null, type, null, policies, factoryID, null);
		}
		
		markDirty();
	}

	
	/**
	 * A failed delete is ignored, but the editor is marked dirty either way.
	 */
	public void deleteVariable(String variableName) {
		IProject project = (IProject)getAdapter(IProject.class);
		try {
		variableProvider.deleteVariable(project, variableName, null, null);
		} catch(VariablesException ve) {
			// ignored
		}
		
		markDirty();
	}

	
	/**
	 * If the rename throws, the exception leaves before markDirty, so a failed rename does not
	 * dirty the editor; addVariableField behaves the same.
	 */
	public void renameVariable(String oldName, String newName) throws VariablesException {
		IProject project = (IProject)getAdapter(IProject.class);
		
		variableProvider.renameVariable(project, oldName, newName, null, null);
		
		markDirty();
	}

	
	public void addVariableField(String variableName, String fieldName, 
	        String type, VariableEditPolicy[] policies, String factoryID) throws VariablesException {
		IProject project = (IProject)getAdapter(IProject.class);
		variableProvider.addVariableField(project, variableName, fieldName, null, type, null, policies, factoryID, null);
		
		markDirty();
	}
	
	/**
	 * Asks the provider by the implicit variable's name.
	 */
	public boolean isSessionVariable(IImplicitVariable var) {
		return variableProvider.isSessionVariable(var.getVariableName());
	}

	
	/**
	 * With no unsaved renames the workbench's own prompt is used; otherwise a dialog lists one
	 * class per renamed node, for example nodes Greeting and Menu give Greeting.java and
	 * Menu.java. Button indices 0, 1 and 2 match ISaveablePart2 YES, NO and CANCEL, so the choice
	 * can be returned as is.
	 */
	public int promptToSaveOnClose() {
		if (renamedNodes.isEmpty()) {
			return ISaveablePart2.DEFAULT;
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (IAppFlowNode node : renamedNodes.keySet()) {
			sb.append("\n\t");
			sb.append(node.getProperty("Name"));
			sb.append('.');
			sb.append("java");
		}
		
		String message = "The unsaved changes made to the call flow has renamed " +
		"associated Java classes.  Closing without saving will orphan the following Java classes:" + sb + 
		"\nDo you want to save your changes?";
		
		MessageDialog d = new MessageDialog(getEditorSite().getShell(),"Save Resource", null,
			 message, 
			 MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL },
			 0);
		
		
		int choice = d.open();
		
		// Choosing No closes without saving, so the classes that will be orphaned are logged.
		if (choice == ISaveablePart2.NO) {
			LOGGER.info("User closed dirty callflow and orphaned the following Java classes: " + sb);
		}
		
		return choice;
	}

	/**
	 * Counts renames per node so that undo can cancel them one at a time; renaming a node twice
	 * stores 2.
	 */
	public void addRenamedNode(IAppFlowNode node) {
		int newCount = 0;
		
		Integer renameCount = renamedNodes.get(node);
		
		if (renameCount != null) {
			newCount = renameCount.intValue();
		}
		
		renamedNodes.put(node, ++newCount);	
		
		LOGGER.debug(node + " has been renamed. New rename count: " + newCount);
	}
	
	/**
	 * Reverses one addRenamedNode; from a count of 2 two undos remove the node, and a further undo
	 * throws because no count is left.
	 */
	public void removeRenamedNode(IAppFlowNode node) {
		Integer renameCount = renamedNodes.get(node);
		
		if (renameCount == null) {
			throw new IllegalStateException("Attempting to remove renamed" +
					" node more times than was added! Node: " + node);
		}
		
		int newCount = renameCount.intValue() - 1;
		
		LOGGER.debug(node + " rename has been undone. New rename count: " + newCount);
		
		if (newCount == 0) {
			renamedNodes.remove(node);
		} else {
			renamedNodes.put(node, newCount);	
		}
	}
	
	/**
	 * Sets the flag isDirty reads and tells the workbench to redraw the dirty state.
	 */
	private void markDirty() {
		isDirty = true;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	
	/**
	 * Enqueues the specified event for later posting to other editors.  This allows the 
	 * callflow editor to "hold" a project change event until the save operation is complete.
	 * 
	 * @param event the event to enqueue until the save operation is completed
	 */
	public synchronized void queueResourceChangeEvent(ProjectChangeEvent event) {
		LOGGER.debug("ProjectChangeEvent queued in CallflowEditor.  Event: " + event);
		
		eventQueue.add(event);
	}
	
	
	/**
	 * Removes the specified event from queue for later posting to other editors.
	 * 
	 * @param event the event to remove from the queue
	 * 
	 * @return true if the event was removed from the queue; otherwise, false
	 */
	public synchronized boolean dequeueResourceChangeEvent(ProjectChangeEvent event) {
		// Removes the first queued event equal to the given one, if present.
		LOGGER.debug("CoreResourceChangeEvent removed from CallflowEditor queue.  Event: " + event);
		
		return eventQueue.remove(event);
	}
	
	
	/**
	 * The empty check outside the lock only skips needless work; the copy and clear happen under
	 * the lock, so events queued afterwards wait for the next flush, and the copy keeps queue
	 * order when posted on the display thread.
	 */
	private void flushResourceChangeEventQueue() {
		if (this.eventQueue.isEmpty()) {
			return;
		}
		
		// copy the queued events and post them asynchronously on the display thread
		final ProjectChangeEvent events[];
		synchronized (this) {
			ProjectChangeEvent[] tmp = new ProjectChangeEvent[eventQueue.size()];
			tmp = eventQueue.toArray(tmp);
			eventQueue.clear();
			events = tmp;
		}
		
		this.getContainer().getDisplay().asyncExec(new Runnable() {
			public void run() {
				LOGGER.debug("Callflow editor posting " + events.length + " core resource change events.");
				IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
				ctrlr.postProjectChangedEvents(events);
			}
		});
	}
	

	
	/* 
	 * 
	 * PRIVATE HELPER CLASS
	 * 
	 * 
	 */
	
	
	/**
	 * Helper for pre-processing call flow editor project events, such as
	 * to handle remove/add sequences of return points, etc.
	 */
	private class CallFlowEditorProjectChangeListener implements IProjectChangeListener {
		
		/**
		 * Only events for this file's project are handled, and return point events from this file
		 * itself are dropped.
		 */
		private final IFile inputFile;
		
		/**
		 * One preprocessor is kept for the listener's lifetime and groups incoming events by
		 * project.
		 */
		private CallflowEventPreProcessor preProcessor;

		
		public CallFlowEditorProjectChangeListener(IFile inputFile) {
			this.inputFile = inputFile;
			
			preProcessor = new CallflowEventPreProcessor();
		}
		
		
        /**
         * Preprocesses the events, keeps those for this file's project, removes return point
         * changes raised by this file and, for a main flow, event type changes. Whatever remains
         * is forwarded on the display thread to the application flow page's project change
         * listener, if that page adapts to one.
         */
        public void projectChanged(ProjectChangeEvent[] events) {
        	
        	// preprocess events to handle atomic operations and such
        	Map<IProject, List<ProjectChangeEventEx>> tmp = this.preProcessor.preProcessEvents(events);
        	
        	
        	// inspect only the events of this editor's project
        	final List<ProjectChangeEventEx> filteredList = tmp.get(this.inputFile.getProject());
        	
        	// nothing left to send to callflow editor page listeners?
        	if ((filteredList == null) || filteredList.isEmpty()) {
        		LOGGER.debug("Callflow editor received project change events, but all were filtered out, so ignoring all events.");
        		return;
        	}
        	
        	Iterator<ProjectChangeEventEx> it = filteredList.iterator();
        	while (it.hasNext()) {
        		ProjectChangeEventEx event = it.next();
        		
	        	// Events with no resource type id are kept and forwarded.
	        	String typeId = ProjectChangeEvent.getResourceTypeId(event);
	        	
	        	if (typeId != null) {
	        		
	        		// filter return point changes that come from this editor's own file
	        		if (typeId.equals("com.jaltatia.sce.callflow.subflow.returnpoint")) {
	        			// The added resource is checked first; removal events fall back to the
	        			// removed resource.
	        			IFile eventSourceFile = event.getAdded().getAdapter(IFile.class);
	        			if (eventSourceFile == null) {
	        				eventSourceFile = event.getRemoved().getAdapter(IFile.class);
	        			}
	        			
	        			if (this.inputFile.equals(eventSourceFile)) {
	        				it.remove();
	        			}
	        		}
	        		
	        		// event type changes are ignored by the main flow editor
	        		if (typeId.equals("com.jaltatia.sce.callflow.eventtype")) {
	        			
	        			// The main flow check is asked again for each event type event.
	        			if (CallflowPlugin.getDefault().getCallflowController().isProjectMainFlow(inputFile)) {
	        				it.remove();
	        			}
	        		}
	        	}
        	}
        	
        	if (filteredList.isEmpty()) {
        		LOGGER.debug("Callflow editor received project change events, but all were filtered out, so ignoring all events.");
        		return;
        	}
        	
        	// Forwarding needs the workbench display; without one the events cannot be delivered.
        	Display display = PlatformUI.getWorkbench().getDisplay();
        	if (display == null) {
        		throw new IllegalStateException("Unable to get UIThread/Display for callflow validation.");
        	}
        	
            // filteredList is final and no longer changed here, so the posted task can read it
            // later.
            display.asyncExec(new Runnable() {
				public void run() {
					// forward the remaining changes to the application flow page's listener
					IProjectChangeListener l = getEditor(applicationFlowPage).getAdapter(IProjectChangeListener.class);
					if (l != null) {
						l.projectChanged(filteredList.toArray(new ProjectChangeEvent[filteredList.size()]));
					}
				}
            });
        }
	}
	
	
	
	/**
	 * Innate class for the call flow editor to manage markers, particularly on the editor's file.
	 */
    static final class MarkerMgr implements ICallflowMarkerMgr, 
    	IProjectChangeListener 
	{
    	
    	/**
    	 * Null until first asked and again after projectChanged flushes it; while null,
    	 * projectChanged ignores events because there is nothing to invalidate.
    	 */
    	private Map<Integer, Integer> markerCache = null;
    	private IResource editorFile = null;
    	/**
    	 * Back reference used to refresh the owning editor's icons and graphical viewers.
    	 */
    	final CallFlowEditor editor;
    	/**
    	 * Read once when the manager is built, so later preference changes are not seen by this
    	 * instance.
    	 */
    	private boolean markersForJavaErrors;
    	
    	
    	/**
    	 * Built in init with the flow file adapted from the editor input.
    	 */
    	public MarkerMgr(IResource editorFile, CallFlowEditor editor) {
    		this.editorFile = editorFile;
    		this.editor = editor;

			IPreferenceStore store = CallflowUiPlugin.getDefault().getPreferenceStore();
			this.markersForJavaErrors = store.getBoolean("callflowEditor.nodeMarkersIfJavaProblems");
    	}

    	
    	
    	protected IResource getEditorFile() {
    		return editorFile;
    	}
    	
    	
		/* 
		 * @see com.jaltatia.sce.callflow.ui.ICallflowMarkerMgr#getMarkerSeverity(com.jaltatia.sce.callflow.IFlowObject)
		 */
        public int getMarkerSeverity(IFlowObject o) {
        	
        	// the cache is rebuilt on demand after it has been flushed
        	if (markerCache == null) {
        		// The map is rebuilt on demand, after the first call or after a flush.
        		markerCache = buildMarkerMap();
        	}
        	
        	// With no markers on the flow file at all, nodes are judged only by their Java class
        	// and other objects get -1.
        	if (markerCache.isEmpty()) {
        		if (o instanceof IAppFlowNode) {
        			return getMarkerSeverityForJavaClass((IAppFlowNode)o);
        		} else {
        			return -1;
        		}
        	}
        	
        	// An object's own highest marker is used first; -1 means it has none.
        	Integer s = markerCache.get(o.getFlowObjectId());
        	int val = (s != null) ? s.intValue() : -1;
        	
        	if (val == -1 && o instanceof IAppFlowNode) {
        		val = getNestedMarkerSeverity((IAppFlowNode)o);	// shallow searches only (nested flow item object markers)
        		
        		// SEVERITY_ERROR is the highest level, so the Java check is skipped once nested
        		// items already have an error; a node whose items only warn (1) but whose class
        		// has a compile error ends at 2.
        		if (val < IMarker.SEVERITY_ERROR) {
        			val = Math.max(val, getMarkerSeverityForJavaClass((IAppFlowNode)o));
        		}
        	}

        	return val;
        }
        
        
        /**
         * Takes the highest severity found on the node's flow items; once an error is found the
         * remaining visits return without work.
         */
        private int getNestedMarkerSeverity(IAppFlowNode node) {
        	final int [] markerSeverity = { -1 };
        	
        	IRootFlowItem nodeDetails = node.getNodeDetails();
        	if (nodeDetails != null) {
        		nodeDetails.visitChildren(new IFlowItem.IFlowItemVisitor() {

					public void visit(IFlowItem flowItem) {
						// once we find an error marker, stop looking
						if (markerSeverity[0] == IMarker.SEVERITY_ERROR) {
							return;
						}
						
						markerSeverity[0] = Math.max(markerSeverity[0], getMarkerSeverity(flowItem));
					}
        			
        		});
        	}
        	
        	return markerSeverity[0];
        }
        
        

		/**
		 * Returns SEVERITY_ERROR on the first JDT problem marker of error severity in the node's
		 * Java file, and -1 when the preference is off, the node is not navigable, the file is
		 * absent or no such marker exists; Java warnings do not count.
		 */
		private int getMarkerSeverityForJavaClass(IAppFlowNode node) {
			if (!isDecorateIfJavaMarkers()) {
				return -1;
			}
        	
			if (!node.isNavigable()) {
				return -1;
			}
			
			ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
			IFile file = ctrl.getFlowNodeJavaFile(node);
			if (file == null || !file.exists()) {
				return -1;
			}
			
			IMarker[] markers = ResourceMarker.getMarkers(null, file);	// all markers (save tasks)
			if (markers == null || markers.length == 0) {
				return -1;
			}
			
			LOGGER.debug("Found " + markers.length + " markers on Java class: " + file.getFullPath().toOSString());
			
			for (IMarker m : markers) {
				try {
					if (m.getType().equals(JAVA_COMPILE_ERROR_MARKER_ID) && m.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR ) {
						LOGGER.debug("Found Java compiler error marker on the class");
						return IMarker.SEVERITY_ERROR;
					}
				} catch (CoreException e) {
					LOGGER.error("Error checking markers on flow node's Java class: " + file.getFullPath().toOSString(), e);
				}
			}
			
			return -1;
		}



		/**
		 * Keeps the highest severity per flow object id; markers of severity 1 and 2 on object 5
		 * store 5 to 2. Markers without an id are skipped, and an id whose markers all lack a
		 * severity is never stored.
		 */
		private Map<Integer, Integer> buildMarkerMap() {
        	// map each flow object id to its highest marker severity
        	IMarker[] markers = ResourceMarker.getMarkers(null, getEditorFile());	// all markers (save tasks)
        	LOGGER.debug("Building marker map for callflow flow file--found " + markers.length + " markers.");
        	Map<Integer, Integer> map = new HashMap<Integer, Integer>(markers.length);
        	
        	for (IMarker marker : markers) {
        		int flowId = marker.getAttribute("com.jaltatia.sce.callflow.validator.FlowObjectId", -1);
        		if (flowId != -1) {
        			Integer severity = map.get(flowId);
        			int s = (severity != null) ? severity.intValue() : -1;
        			s = Math.max(s, marker.getAttribute(IMarker.SEVERITY, -1));
        			
        			if (s != -1) {
        				map.put(Integer.valueOf(flowId), Integer.valueOf(s));
        			}
        		}
        	}
	        
			return map;
        }
        
        
        /**
         * Flushes the cache and redraws when a metadata or content change in this project touches
         * the flow file itself or, with Java decoration on, a Java file the controller maps to
         * this flow file; the first match ends the scan.
         */
        public void projectChanged(ProjectChangeEvent[] event) {
        	boolean refreshVisuals = false;
        	
        	if (markerCache == null) {
        		return;
        	}
        	
        	for (ProjectChangeEvent e : event) {

        		// the Java file check is only done when the flow file itself did not change
        		if (
        				(e.getChange() == ProjectChangeEvent.ChangeType.RESOURCE_METACHANGED || e.getChange() == ProjectChangeEvent.ChangeType.RESOURCE_CONTENTCHANGED) 
        			) 
        		{
	        		IFile file = e.getAdded().getAdapter(IFile.class);
	        		if (file != null && file.getProject().equals(getEditorFile().getProject())) {
	        			if (file.equals(getEditorFile())) {
	        				refreshVisuals = true;
	        				break;
	        			}
	        			
	        			// side test against Java markers...only if enabled
	        			if (isDecorateIfJavaMarkers()) {
		        			if (file.getFileExtension() != null && file.getFileExtension().equals("java")) {
		        				IFile flowFile = CallflowPlugin.getDefault().getCallflowController().getFlowFileFromJavaFile(file);
		        				if (flowFile != null && flowFile.equals(getEditorFile())) {
		        					LOGGER.debug("Java class changed; appears to be in the call flow's package, so refreshing markers.");
		        					refreshVisuals = true;
		        					break;
		        				}
		        			}
	        			}
	        		}
        		}
        	}
        	
        	
        	if (refreshVisuals) {
        		LOGGER.debug("Markers changed on flow file");
        		// Setting the cache to null makes the next getMarkerSeverity rebuild it from the
        		// current markers.
        		markerCache.clear();
        		markerCache = null;	// flush the cache so it must be rebuilt
        		
        		refreshEditorVisuals();
        	}
        }
        
        
        
        private boolean isDecorateIfJavaMarkers() {
        	return this.markersForJavaErrors;
        }
        
        
        /**
         * On the display thread, refreshes the title and tab icons, then refreshes every edit part
         * of each page's graphical viewer; the cast expects each nested editor to be a
         * GraphicalEditor.
         */
        private void refreshEditorVisuals() {
        	com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().asyncExec(new Runnable() {

				public void run() {
					editor.refreshResourceMarkers();
					
		        	Iterator<IEditorPart> it = editor.editorIterator();
		        	while (it.hasNext()) {
		        		IEditorPart editorPart = it.next();
	
		        		GraphicalViewer viewer = (GraphicalViewer)((GraphicalEditor)editorPart).getAdapter(GraphicalViewer.class);
		        		refreshAllEditParts(viewer.getRootEditPart());
		        	}
				}
        	});
        }
        
        /**
         * Refreshes a part and then its children recursively, so a parent is always refreshed
         * before its descendants.
         */
        final void refreshAllEditParts(EditPart part) {
        	// refresh this part, then its descendants
        	part.refresh();
        	
        	List children = part.getChildren();
        	Iterator iter = children.iterator();
        	while(iter.hasNext()){
        		EditPart child = (EditPart)iter.next();
        		refreshAllEditParts(child);
        	}
        }
    }
}
