/*
 * Builds an SWT group holding a single-selection table of workspace projects, limited to the
 * natures that the project filter extension point registers for a filter type and ID. Each
 * constructor loads those natures first; initViewer then fetches the matching projects, fills the
 * table, preselects a project and subscribes to workspace changes. The projects array is shared by
 * the content provider, the preselection logic and getSelectedProject. Table rows line up with its
 * indices because the content provider sorts that same array in place. Workspace changes reload
 * the array and refresh the table on the display thread, and resize or move events of the group
 * drive size warnings to registered listeners.
 */
package com.jaltatia.ade.common.core.ui;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IContainmentAdapter;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * ProjectSelector creates a field for selecting a project from the workspace.  The selector contains
 * the projects whose natures are registered for the given filter in the project filter extension point.
 */
public class ProjectSelector implements IResourceChangeListener, ControlListener {

	/**
	 * Extension point ID for this plugin
	 */
	private static final String EXTPT_PROJECT_FILTER = "com.jaltatia.ade.common.core.projectFilter"; //$NON-NLS-1$
	/**
	 * Element and attribute names read from the extension point: a filter element carries the
	 * nature attribute, and its resource or usage children carry a type that is compared with the
	 * filter ID.
	 */
	private static final String ELEM_PROJECT_RESOURCE_FILTER = "projectResourceFilter"; //$NON-NLS-1$
	private static final String ELEM_PROJECT_USAGE_FILTER = "projectUsageFilter"; //$NON-NLS-1$
	private static final String ELEM_RESOURCE = "resource"; //$NON-NLS-1$
	private static final String ELEM_USAGE = "usage"; //$NON-NLS-1$
	private static final String ATTR_NATURE = "nature"; //$NON-NLS-1$
	private static final String ATTR_TYPE = "type"; //$NON-NLS-1$

	/**
	 * Selects which pair of filter and child element names loadNaturesFromExtensions matches; any
	 * value other than RESOURCE, including null, takes the usage names.
	 */
	public enum FilterType {
		RESOURCE, USAGE
	};

	/**
	 * Orders projects by name regardless of case, so "alpha", "Beta" and "gamma" sort in that
	 * order instead of capitals first.
	 */
	public static final Comparator<IProject> PROJECT_COMPARATOR_IGNORE_CASE = new Comparator<IProject>() {
		public int compare(IProject o1, IProject o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};

	private TableViewer viewer;
	/**
	 * Supported projects for the loaded natures, sorted in place by the content provider and
	 * replaced on each workspace change, so after a refresh table row i shows projects[i].
	 */
	private IProject[] projects;
	private WorkbenchLabelProvider labelProvider;
	/**
	 * Sorted nature IDs without duplicates, fixed once construction has finished.
	 */
	private String[] natures;
	private ArrayList<ISizeWarningListener> sizeWarningListeners;
	/**
	 * Client-area height below which listeners receive sizeTooSmall; it stays 0 unless
	 * setSizeWarningHeight is called.
	 */
	private int minHeight;
	
	/**
	 * Read by loadNaturesFromExtensions, so it must be assigned before that call.
	 */
	private boolean speechOnly = false;

	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer changedViewer, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		public Object[] getElements(Object parent) {
			// Sorting the field itself keeps the indices used by initViewer and getSelectedProject
			// aligned with the table rows.
			Arrays.sort(projects, PROJECT_COMPARATOR_IGNORE_CASE);
			return projects;
		}
	}

	class ViewLabelProvider extends LabelProvider {
		public String getText(Object obj) {
			IProject project = (IProject) obj;
			return project.getName();
		}
		/**
		 * Icons come from the workbench label provider field, which initViewer creates and the
		 * group's dispose listener releases.
		 */
		public Image getImage(Object obj) {
			if (obj != null) {
				IProject project = (IProject) obj;
				return labelProvider.getImage(project);
			} 
			return null;
		}
	}

	/**
	 * ProjectSelector
	 * @param parent Composite
	 * @param selection IStructuredSelection
	 * @param contextHelpId String context help ID
	 * @param filterType the filter type ID to use
	 * @param filterID String
	 */
	public ProjectSelector(Composite parent, IStructuredSelection selection, String contextHelpId, FilterType filterType, String filterID){
		
		// Add the supported project natures.
		loadNaturesFromExtensions(filterType, filterID);

		Group group = new Group(parent, SWT.SHADOW_NONE);

		// initViewer queries projects with the natures, so it must run after they are loaded.
		initViewer(group, selection, contextHelpId);
	}

        
	/**
	 * ProjectSelector
	 * @param parent Composite
	 * @param selection IStructuredSelection
	 * @param contextHelpId String context help ID
	 * @param filterType the filter type ID to use
	 * @param filterID String
	 * @param speechNatureOnly whether only the speech project nature is accepted
	 */
	public ProjectSelector(Composite parent, IStructuredSelection selection, String contextHelpId, FilterType filterType, String filterID, boolean speechNatureOnly){
		// Assigned before the natures are loaded because the load reads this flag.
		this.speechOnly = speechNatureOnly;		
		// Add the supported project natures.
		loadNaturesFromExtensions(filterType, filterID);

		Group group = new Group(parent, SWT.SHADOW_NONE);
		
		initViewer(group, selection, contextHelpId);
	}


	private void loadNaturesFromExtensions(FilterType filterType, String filterID) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTPT_PROJECT_FILTER);

		// A TreeSet collapses a nature registered by several extensions or children into one entry
		// and keeps the entries sorted.
		Set<String> natures = new TreeSet<String>();
		final String filterString;
		final String elementString;
		if (filterType == FilterType.RESOURCE) {
			filterString = ELEM_PROJECT_RESOURCE_FILTER;
			elementString = ELEM_RESOURCE;
		} else {
			filterString = ELEM_PROJECT_USAGE_FILTER;
			elementString = ELEM_USAGE;
		}
		
		for (IExtension ext : extensionPoint.getExtensions()) {
			for (IConfigurationElement elem : ext.getConfigurationElements()) {
				// Filter for elements that define what kind of project to display.
				if (elem.getName().equals(filterString)) {
					// The nature is read once per filter element and added once for each child
					// whose type matches.
					String nature = elem.getAttribute(ATTR_NATURE);
					for (IConfigurationElement child : elem.getChildren()) {
						if (child.getName().equals(elementString)) {
							String attrType = child.getAttribute(ATTR_TYPE);
							// A null filterID never matches, since equals(null) is false, and
							// children without a type attribute are skipped.
							if (attrType != null && attrType.equals(filterID)) {
								// With speechOnly set, only that one nature ID passes; otherwise
								// every matched nature is kept.
								if (speechOnly && nature.equals("com.jaltatia.sce.core.speechnature")){
									natures.add(nature);
								}
								if (!speechOnly){
									natures.add(nature);
								}
							}
						}
					}
				}
			}
		}
		this.natures = natures.toArray(new String[0]);
	}

	/**
	 * Set the group height at which the warning will appear. 
	 * @param sizeWarningHeight pixels
	 */
	public void setSizeWarningHeight(int sizeWarningHeight) {
		// Takes effect at the next resize or move check; it does not run a check itself.
		this.minHeight = sizeWarningHeight;
	}

	/**
	 * Last state reported to listeners, so they are told only about transitions.
	 */
	enum LastSize {
		NONE, SIZE_OKAY, TOO_SMALL
	};

	private LastSize lastSize = LastSize.NONE;

	/**
	 * With minHeight 100, client heights of 80, 70 and 120 give one sizeTooSmall and then one
	 * sizeOkay. The first check always notifies because lastSize starts as NONE. It returns before
	 * measuring when no listener was ever added, so lastSize stays NONE until one exists.
	 */
	private void sizeCheck(Group group) {
		if (sizeWarningListeners == null) {
			return;
		}
		Rectangle rect = group.getClientArea();
		if (rect.height < minHeight) {
			if ((lastSize == LastSize.NONE) || (lastSize == LastSize.SIZE_OKAY)) {
				Iterator<ISizeWarningListener> it = sizeWarningListeners.iterator();
				while (it.hasNext()) {
					ISizeWarningListener listener = it.next();
					listener.sizeTooSmall(group);
				}
				lastSize = LastSize.TOO_SMALL;
			}
		} else {
			if ((lastSize == LastSize.NONE) || (lastSize == LastSize.TOO_SMALL)) {
				Iterator<ISizeWarningListener> it = sizeWarningListeners.iterator();
				while (it.hasNext()) {
					ISizeWarningListener listener = it.next();
					listener.sizeOkay(group);
				}
				lastSize = LastSize.SIZE_OKAY;
			}
		}
	}

    @Override
    public void controlMoved(ControlEvent e) {
        // The cast holds because this listener is registered only on the group in initViewer.
        sizeCheck((Group) e.widget);
    }

    @Override
    public void controlResized(ControlEvent e) {
        sizeCheck((Group) e.widget);
    }

    private void initViewer(final Group group, IStructuredSelection selection, String contextID) {			
		projects = BaseWorkspaceController.getSupportedProjects(natures);

		labelProvider = new WorkbenchLabelProvider();
		
		FormLayout layout = new FormLayout();
		layout.marginWidth = 3;
		layout.marginHeight = 3;
		group.setLayout(layout);
		group.setText("Available Projects");
		// Resize and move events of the group run sizeCheck through this object.
		group.addControlListener(this);

		viewer = new TableViewer(group, SWT.SINGLE | SWT.V_SCROLL);
		ContextHelpSystem.setHelp(viewer.getControl(), contextID);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// setInput refreshes the table, which calls getElements and sorts projects in place before
		// the preselection loop below indexes it.
		viewer.setInput(projects);

		// All four edges are attached so the table fills the group; a height of 100 is its
		// preferred height.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 100;
		viewer.getControl().setLayoutData(data);

		// determine the project to be selected
		IProject project = null;
		// First source for the preselection: the project of a selected resource.
		if (selection != null && selection instanceof IStructuredSelection) {
			Object obj = selection.getFirstElement();
			if (obj != null && obj instanceof IResource) {
				IResource resource = (IResource) obj;
				project = resource.getProject();
			}
		}
		// Second source: when the selected element adapts to IContainmentAdapter, the first listed
		// project that contains it is chosen.
		if (selection != null && project == null) {
			Object element = selection.getFirstElement();
			if (element instanceof IAdaptable) {
				IContainmentAdapter adapter = ((IAdaptable) element).getAdapter(IContainmentAdapter.class);
				if(adapter != null){
					for(int i = 0; i < projects.length; i++){
						if(adapter.contains(projects[i], element, 0)){
							project = projects[i];
							break;
						}
					}
				}
			}
		}
		// Third source: the project of the file open in the active editor. Each workbench level
		// may be null, which leaves project null.
		if (project == null){
			// attempt to get it from the active editor
			IWorkbench workbench = CorePlugin.getDefault().getWorkbench(); 
			if(workbench != null){
				IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
				if(workbenchWindow != null){
					IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
					if(workbenchPage != null){
						IEditorPart eiPart = workbenchPage.getActiveEditor();
						if(eiPart != null){
							IEditorInput ei = eiPart.getEditorInput();
							if(ei != null && ei instanceof IFileEditorInput){
								IFile file = ((IFileEditorInput)ei).getFile();
								project = file.getProject();
							}
						}
					}
				}
			}
		}
		
		// A candidate is selected only if it is among the listed projects; an unsupported one
		// falls through to the first row.
		boolean projectSelected = false;
		if (project != null) {
			for (int i = 0; i < projects.length; ++i) {
				if (projects[i].equals(project)) {
					viewer.getTable().setSelection(i);
					projectSelected = true;
					break;
				}
			}
		}
		// set the default selection if we failed to set it above
		if (!projectSelected) {
			viewer.getTable().setSelection(0);	
		}

		// Listening to build, close and delete events as well keeps the list current when projects
		// change; the listener is removed when the group is disposed.
		CorePlugin.getWorkspace().addResourceChangeListener(this, 
					IResourceChangeEvent.POST_CHANGE |
					IResourceChangeEvent.PRE_BUILD |
					IResourceChangeEvent.POST_BUILD |
					IResourceChangeEvent.PRE_CLOSE |
					IResourceChangeEvent.PRE_DELETE);		
		// Pairs with the registration above: the group's disposal unsubscribes this listener and
		// frees the label provider's images.
		group.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CorePlugin.getWorkspace().removeResourceChangeListener(ProjectSelector.this);
				labelProvider.dispose();
			}
		});
	}

	public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addPostSelectionChangedListener(listener);
	}
	
	public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.removePostSelectionChangedListener(listener);
	}
	
	/**
	 * getSelectedProject
	 * @return the selected project, or null if none is selected
	 */
	public IProject getSelectedProject(){
		IProject project = null;
		// Returns null when there are no projects, the table is disposed or nothing is selected.
		if(projects.length > 0){
			if(viewer.getTable().isDisposed()){
				// it may have been disposed
			} else {
				int index = viewer.getTable().getSelectionIndex();
				if(index != -1){
					// An index equal to the array length is stepped back to the last entry; with
					// three projects, an index of 3 returns projects[2].
					if(index == projects.length){
						index--;
					}
					
					project = projects[index];
				}
			}
		}
		return project;
	}

	@Override
	protected void finalize() throws Throwable {
		// Normally already released when the group is disposed; repeating it here is harmless.
		labelProvider.dispose();

		CorePlugin.getWorkspace().removeResourceChangeListener(this);

		super.finalize();
	}

	/**
	 * The array is replaced immediately, while the table refresh is queued for later.
	 */
	private void reloadProjects() {
		if (viewer.getControl().isDisposed()) {
			return;
		}

		projects = BaseWorkspaceController.getSupportedProjects(natures);
		
		Display display = CorePlugin.getStandardDisplay();
		if (display != null) {
			// asyncExec is used because resource events can arrive on other threads while SWT
			// widgets may only be used on the display thread. Disposal is checked again inside
			// because the group can be disposed before the runnable runs.
			display.asyncExec(new Runnable() {
				public void run() {
					if (!viewer.getControl().isDisposed()) {
						viewer.refresh();
					}
				}
			});
		}
	}

	/* (non Javadoc)
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		// Every event of the subscribed types triggers a reload, whatever it contains.
		reloadProjects();
	}

	/**
	 * Does nothing if no listener was ever added.
	 */
	public void removeSizeWarningListener(ISizeWarningListener tooSmallListener) {
		if (sizeWarningListeners != null) {
			sizeWarningListeners.remove(tooSmallListener);
		}
	}

	/**
	 * The list is created lazily; sizeCheck stays inactive until it exists. A listener added twice
	 * is notified twice.
	 */
	public void addSizeWarningListener(ISizeWarningListener tooSmallListener) {
		if (sizeWarningListeners == null) {
			sizeWarningListeners = new ArrayList<ISizeWarningListener>();
		}
		sizeWarningListeners.add(tooSmallListener);
	}

}
