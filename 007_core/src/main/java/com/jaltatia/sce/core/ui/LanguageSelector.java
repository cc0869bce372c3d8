package com.jaltatia.sce.core.ui;

import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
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
 * User interface component whose role is to ease selecting one/many languages out of all of the languages
 * existing in a project.
 */
@SuppressWarnings("cast")
public class LanguageSelector {

	/** Selection viewer to display all languages existing in a project */
	private TableViewer viewer;

	/** Array of all the languages in a project */
	private IResource[] languages;

	/** Button to be pushed when selecting all languages */
	private Button selectButton;

	/** Button to be pushed when deselecting all languages */
	private Button deSelectButton;

	/**
	 * Provides the list of all languages in given the project.
	 */
	class ViewContentProvider implements IStructuredContentProvider {

		/**
		 * {@inheritDoc}
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		/**
		 * {@inheritDoc}
		 */
		public void dispose() {
		}

		/**
		 * {@inheritDoc}
		 */
		public Object[] getElements(Object parent) {
			// Returns the shared array itself, so the viewer shows whatever languages held at the
			// last setInput; a null array gives the viewer no rows.
			return languages;
		}
	}

	/**
	 * Creates a language selector for the project deduced from the selection or the active editor.
	 * 
	 * @param parent
	 *            The parent control of this SWT control.
	 * @param selection
	 *            The structured selection in the pane prior to bringing up this dialog.
	 * @param style
	 *            The desired style of this SWT control.
	 * @param horizSpan
	 *            The number of columns this SWT control will occupy.
	 * @param vertSpan
	 *            The number of rows this SWT control will occupy.
	 * @param csHelpRef A string that represents the ID of a context-sensitive help topic that will be bound to this control.
	 */
	public LanguageSelector(Composite parent, IStructuredSelection selection, int style, int horizSpan, int vertSpan, String csHelpRef) {
		IProject iProject = null;
		languages = null;

		// check if speech project can be deduced from the selection
		if (selection != null) {
			// Only the first element of the selection decides the project; any further selected
			// elements are ignored.
			Object obj = (Object) selection.getFirstElement();
			if (obj != null && obj instanceof IResource) {
				IResource resource = (IResource) obj;
				iProject = resource.getProject();
			}
		}

		// since dialog is modal - we can deduce the project name from
		// editor
		if (iProject == null) {
			// Second source for the project: the file open in the active editor, which is only
			// consulted when the selection gave no resource.
			IWorkbench workbench = CorePlugin.getDefault().getWorkbench();
			if (workbench != null) {
				IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
				if (workbenchWindow != null) {
					IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
					if (workbenchPage != null) {
						IEditorPart eiPart = workbenchPage.getActiveEditor();
						if (eiPart != null) {
							IEditorInput ei = eiPart.getEditorInput();
							if (ei != null) {
								if (ei instanceof IFileEditorInput) {
									IFile file = ((IFileEditorInput) ei).getFile();
									iProject = file.getProject();
								}
							}
						}
					}
				}
			}
		}

		// try to access the selection as an element in a project
		if (selection != null && iProject == null) {
			Object obj = (Object) selection.getFirstElement();
			if (obj instanceof IAdaptable) {
				// Last attempt from the selection: an element that is not itself a resource can
				// still be matched against each speech project through its containment adapter;
				// the first project that contains it wins.
				IContainmentAdapter adapter = (IContainmentAdapter) ((IAdaptable) obj).getAdapter(IContainmentAdapter.class);
				if (adapter != null) {
					final IProject[] iProjects = BaseWorkspaceController.getSupportedProjects(IWorkspaceController.SPEECH_NATURE);
					for (int i = 0; i < iProjects.length; i++) {
						if (adapter.contains(iProjects[i], obj, 0)) {
							iProject = iProjects[i];
							break;
						}
					}
				}
			}
		}

		// if no project was derived - fall back to the first speech project
		if (iProject == null) {
			// With nothing derivable, the first speech project is used; when there are none,
			// languages stays null and the viewer starts empty.
			IProject[] iProjects = BaseWorkspaceController.getSupportedProjects(IWorkspaceController.SPEECH_NATURE);
			if (iProjects.length > 0) {
				iProject = iProjects[0];
			}
		}

		if (iProject != null) {
			languages = getProjectLanguages(iProject);
		}

		// Controls are built after languages is settled so that setInput and the single-language
		// check see the final array.
		initControls(parent, style, horizSpan, vertSpan, csHelpRef);
	};

	/**
	 * Creates a language selector for the given languages.
	 * 
	 * @param parent
	 *            The parent control of this SWT control.
	 * @param languages
	 *            Initially array of languages
	 * @param style
	 *            The desired style of this SWT control.
	 * @param horizSpan
	 *            The number of columns this SWT control will occupy.
	 * @param vertSpan
	 *            The number of rows this SWT control will occupy.
	 * @param csHelpRef A string that represents the ID of a context-sensitive help topic that will be bound to this control.
	 */
	public LanguageSelector(Composite parent, IResource[] languages, int style, int horizSpan, int vertSpan, String csHelpRef) {
		// The caller's array is kept, not copied, and the selection getters index into it, so it
		// must not be changed while the selector is in use.
		this.languages = languages;
		initControls(parent, style, horizSpan, vertSpan, csHelpRef);
	}

	/**
	 * Creates the composite, the multi [maybe] check selection viewer and associates the select/deselect buttons with it.
	 * 
	 * @param parent
	 *            The parent control of this SWT control.
	 * @param style
	 *            The desired style of this SWT control.
	 * @param horizSpan
	 *            The number of columns this SWT control will occupy.
	 * @param vertSpan
	 *            The number of rows this SWT control will occupy.
	 * @param csHelpRef A string that represents the ID of a context-sensitive help topic that will be bound to this control.
	 */
	private void initControls(Composite parent, int style, int horizSpan, int vertSpan, String csHelpRef) {

		// Create a multi/single selection box for the languages
		Group group = new Group(parent, SWT.SHADOW_NONE);

		final int marginWidth = 3;
		final int marginHeight = 3;

		// top label
		group.setText("Available Languages");

		// The top level layout for the new page is the grid layout
		GridData gridData = new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = horizSpan;
		gridData.verticalSpan = vertSpan;
		group.setLayoutData(gridData);
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = marginWidth;
		formLayout.marginHeight = marginHeight;
		group.setLayout(formLayout);

		if ((style & SWT.MULTI) != 0) {
			// Multi-selection style gets a checkbox viewer, and the getters then report checked
			// rows rather than highlighted ones.
			viewer = (TableViewer) CheckboxTableViewer.newCheckList(group, style|SWT.V_SCROLL);
		} else {
			viewer = new TableViewer(group, style|SWT.V_SCROLL);
			// Help is bound to the table only in the single-selection branch; in multi mode the
			// help reference reaches only the two buttons.
			if (csHelpRef != null) {
				ContextHelpSystem.setHelp(viewer.getControl(),csHelpRef);
			}
		}
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.setInput(languages);

		// if there's only one language in the project check it initially
		if (languages != null && languages.length == 1 && viewer instanceof CheckboxTableViewer) {
			((CheckboxTableViewer) viewer).setChecked(((CheckboxTableViewer) viewer).getElementAt(0), true);
		}

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		if ((style & SWT.MULTI) != 0) {
			// In multi mode the table stops at 80% of the group height, leaving the lower part for
			// the Select All and Deselect All buttons.
			formData.bottom = new FormAttachment(80, 0);
		} else {
			formData.bottom = new FormAttachment(100, 0);
		}
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		viewer.getControl().setLayoutData(formData);

		if ((style & SWT.MULTI) != 0) {

			selectButton = new Button(group, SWT.PUSH);
			if (csHelpRef != null) {
				ContextHelpSystem.setHelp(selectButton, csHelpRef);
			}
			selectButton.setText("Select All");
			formData = new FormData();
			// Both buttons sit 5 pixels below the table; Select All spans 20% to 40% of the width
			// and Deselect All 60% to 80%.
			formData.top = new FormAttachment(viewer.getControl(), 5);
			formData.left = new FormAttachment(20, 0);
			formData.right = new FormAttachment(40, 0);
			formData.height = 20;
			selectButton.setLayoutData(formData);
			selectButton.addSelectionListener(new SelectionAdapter() {
				@SuppressWarnings("cast")
				public void widgetSelected(SelectionEvent event) {
					if (viewer instanceof CheckboxTableViewer) {
						((CheckboxTableViewer) viewer).setAllChecked(true);
					} else {
						// This branch is not reached while the buttons exist only in multi mode,
						// where the viewer is always a checkbox viewer.
						viewer.getTable().selectAll();
					}
				}
			});

			deSelectButton = new Button(group, SWT.PUSH);
			if (csHelpRef != null) {
				ContextHelpSystem.setHelp(deSelectButton, csHelpRef);
			}
			deSelectButton.setText("Deselect All");
			formData = new FormData();
			formData.top = new FormAttachment(viewer.getControl(), 5);
			formData.left = new FormAttachment(60, 0);
			formData.right = new FormAttachment(80, 0);
			formData.height = 20;
			deSelectButton.setLayoutData(formData);
			deSelectButton.addSelectionListener(new SelectionAdapter() {
				@SuppressWarnings("cast")
				public void widgetSelected(SelectionEvent event) {
					if (viewer instanceof CheckboxTableViewer) {
						((CheckboxTableViewer) viewer).setAllChecked(false);
					} else {
						viewer.getTable().deselectAll();
					}
				}
			});
		} else {
			// Null buttons in single mode make the add and remove listener methods below do
			// nothing.
			selectButton = null;
			deSelectButton = null;
		}
	}

	/**
	 * Adds a post-selection changed listener to this control.
	 * 
	 * @param listener
	 *            A post-selection changed listener.
	 * 
	 * @see org.eclipse.jface.viewers.StructuredViewer#addPostSelectionChangedListener(ISelectionChangedListener)
	 */
	public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
		// Fails with a null pointer if initControls has not run; both constructors call it, so the
		// viewer is always set afterwards.
		viewer.addPostSelectionChangedListener(listener);
	}

	/**
	 * Removes the specified post-selection changed listener from this control.
	 * 
	 * @param listener
	 *            A post-selection changed listener.
	 * 
	 * @see org.eclipse.jface.viewers.StructuredViewer#removePostSelectionChangedListener(ISelectionChangedListener)
	 */
	public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.removePostSelectionChangedListener(listener);
	}

	/**
	 * Adds the selection listener to the select all button.
	 * 
	 * @param listener
	 *            A selection listener.
	 * 
	 * @see org.eclipse.swt.widgets.Button#addSelectionListener(SelectionListener)
	 */
	public void addSelectAllListener(SelectionListener listener) {
		if (selectButton != null) {
			selectButton.addSelectionListener(listener);
		}
	}

	/**
	 * Removes the selection listener from the select all button.
	 * 
	 * @param listener
	 *            A selection listener.
	 * 
	 * @see org.eclipse.swt.widgets.Button#removeSelectionListener(SelectionListener)
	 */
	public void removeSelectAllListener(SelectionListener listener) {
		if (selectButton != null) {
			selectButton.removeSelectionListener(listener);
		}
	}

	/**
	 * Adds the selection listener to the deselect all button.
	 * 
	 * @param listener
	 *            A selection listener.
	 * 
	 * @see org.eclipse.swt.widgets.Button#addSelectionListener(SelectionListener)
	 */
	public void addDeSelectAllListener(SelectionListener listener) {
		if (deSelectButton != null) {
			deSelectButton.addSelectionListener(listener);
		}
	}

	/**
	 * Removes the selection listener from the deselect all button.
	 * 
	 * @param listener
	 *            A selection listener.
	 * 
	 * @see org.eclipse.swt.widgets.Button#removeSelectionListener(SelectionListener)
	 */
	public void removeDeSelectAllListener(SelectionListener listener) {
		if (deSelectButton != null) {
			deSelectButton.removeSelectionListener(listener);
		}
	}

	/**
	 * Returns the very first selected language set by this selector; there's an assumption that the viewer selection is single.
	 * 
	 * @return The first selected language set by this selector given a single selection viewer.
	 */
	public IResource getSelectedLanguage() {
		if (viewer instanceof CheckboxTableViewer) {
			Object[] objects = ((CheckboxTableViewer) viewer).getCheckedElements();
			// With checkboxes the first checked element is returned; its order comes from the
			// viewer, not from the order in which boxes were checked.
			if (objects != null && objects.length > 0) {
				return (IResource) objects[0];
			}
		} else {
			// Table row index equals the index into languages because the content provider returns
			// that array unchanged and no sorter is set.
			int index = viewer.getTable().getSelectionIndex();
			if (index != -1) {
				return languages[index];
			}
		}
		return null;
	}

	/**
	 * Returns the selected languages set by this selector.
	 * 
	 * @return The selected {@code IResource} set by this selector.
	 */
	public IResource[] getSelectedLanguages() {
		// Stays null when nothing is checked or selected, so callers get null rather than an empty
		// array.
		IResource[] iResources = null;
		if (viewer instanceof CheckboxTableViewer) {
			Object[] objects = ((CheckboxTableViewer) viewer).getCheckedElements();
			if (objects != null && objects.length > 0) {
				iResources = new IResource[objects.length];
				for (int i = 0; i < objects.length; i++) {
					iResources[i] = (IResource) objects[i];
				}
				return iResources;
			}
		} else {
			int[] index = viewer.getTable().getSelectionIndices();
			if (index.length > 0) {
				iResources = new IResource[index.length];
				for (int i = 0; i < index.length; i++) {
					iResources[i] = languages[index[i]];
				}
				return iResources;
			}
		}
		return iResources;
	}

	/**
	 * Sets a new project and refreshes list of language.
	 * 
	 * @param iProject
	 *            The project at which resides the potential languages.
	 */
	public void setProject(IProject iProject) {
		languages = getProjectLanguages(iProject);
		// The new array replaces the old input, and any earlier checks or selection no longer
		// apply.
		viewer.setInput(languages);
	}

	/**
	 * Computes languages of a project.
	 * 
	 * @param iProject
	 *            The project in which check for languages
	 * @return All the languages of this project.
	 */
	public IResource[] getProjectLanguages(IProject iProject) {
		// Each language name is taken as a folder directly under the project; the folder handle is
		// returned whether or not it exists on disk.
		Collection<String> languageNames = CorePlugin.getDefault().getWorkspaceController().getProjectLanguageNames(iProject);
		ArrayList<IResource> langList = new ArrayList<IResource>(5);
		for (@SuppressWarnings("rawtypes")
		Iterator iter = languageNames.iterator(); iter.hasNext();) {
			String languageName = (String)iter.next();
			IResource iResource = (IResource) iProject.getFolder(languageName);
			langList.add(iResource);
		}
		return (IResource[]) langList.toArray(new IResource[0]);
	}

	/**
	 * Selects all initially.
	 * 
	 * @param selectAll
	 *            If true, initially selects all the languages.
	 */
	public void setInitialSelection(boolean selectAll) {
		// Has no effect in single-selection mode, where nothing is checked or selected at start.
		if (viewer instanceof CheckboxTableViewer) {
			((CheckboxTableViewer) viewer).setAllChecked(selectAll);
		}
	}

}
