/*
 * A dialog lets the user pick a text id from a project's textsets. Each textset is a tree root and
 * its label names are leaf children. A blank entry always comes first. Choosing a label gives
 * "textset:label", choosing the blank entry gives an empty string, and OK stays disabled until one
 * of these is chosen. Callers read the result with getSelected after the dialog closes.
 */
package com.jaltatia.sce.callflow.ui;

import com.jaltatia.sce.textsets.internal.TextsetController;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TextsetDialog extends Dialog {
	
	/**
	 * Name of the first entry, which has no labels; selecting it produces an empty-string id
	 * instead of a textset reference.
	 */
	static final String BLANK = "<BLANK>";
	/**
	 * Null while no valid choice exists, "" for the blank entry, otherwise "textsetName:label".
	 */
	private String textsetIdSelected;
	private IProject project;
	
	/**
	 * toString returns the name, so the default LabelProvider shows it, and the tree-path
	 * concatenation in the listeners produces it.
	 */
	class Textset {
		
		String name;
		
		String[] labels;
		
		Textset(String name, String[] labels) {
			this.name = name;
			this.labels = labels;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	class TextsetTreeContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			// Any input other than an ArrayList gives null, so the viewer must be fed the list
			// built in createDialogArea.
			if (inputElement instanceof ArrayList) {
				ArrayList<Textset> textsets = (ArrayList<Textset>)inputElement;
				return textsets.toArray();
			}
			return null;
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof Textset) {
				return ((Textset)parentElement).labels;
			}
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Every Textset counts as expandable, including the blank entry with zero labels; label
		 * strings are leaves.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof Textset) {
				return true;
			}
			return false;
		}

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}
	
	/**
	 * Adds nothing, so each element's label is its toString: the textset name or the label string.
	 */
	class TextsetLabelProvider extends LabelProvider {		
	}
	
	public TextsetDialog(Shell parent, IProject project) {
		super(parent);
		this.project = project;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		// One 400 by 400 hint object is given to both the container and the tree.
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 400; 
		gridData.heightHint = 400; 
		container.setLayoutData(gridData);
		
		Label label = new Label(container, SWT.NULL);
		label.setText("Textsets and ids to choose:");
		
		TreeViewer treeViewer = new TreeViewer(container, SWT.BORDER | SWT.V_SCROLL);

		treeViewer.setContentProvider(new TextsetTreeContentProvider());
		treeViewer.setLabelProvider(new TextsetLabelProvider());

		String[] textsetNames = TextsetController.getTextsetNamesArray(project);

		ArrayList<Textset> textsets = new ArrayList<Textset>();
		
		// Added before the loop so the blank choice always sits at the top of the tree.
		textsets.add(new Textset(BLANK, new String[0]));

		// Each textset name is paired with its label names from the project, in the order the
		// controller returns them.
		for (String textSetName : textsetNames) {
			String[] labels = TextsetController.getTextsetTextNamesArray(project, textSetName);
			Textset name = new Textset(textSetName, labels);
			textsets.add(name);
		}
		
		treeViewer.setInput(textsets);

		// Expanding everything shows all ids at once without extra clicks.
		treeViewer.expandAll();		
		treeViewer.getTree().setLayoutData(gridData);
		
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			        if (selection.getFirstElement() instanceof Textset) {
			        	// A blank root enables OK with ""; any other textset root clears the
			        	// choice and disables OK, since a root alone is not an id.
			        	if (((Textset)selection.getFirstElement()).name.equals(BLANK)) {
			        		textsetIdSelected = "";
			        		getButton(IDialogConstants.OK_ID).setEnabled(true);
			        	} else {
			        		textsetIdSelected = null;
			        		getButton(IDialogConstants.OK_ID).setEnabled(false);
			        	}
			        } else {
			        	// The first path segment is the parent Textset, so textset "Main" with
			        	// label "hello" gives "Main:hello".
			        	TreePath parent = ((TreeSelection)event.getSelection()).getPaths()[0];
			        	textsetIdSelected = parent.getFirstSegment() + ":" + selection.getFirstElement();
			        	getButton(IDialogConstants.OK_ID).setEnabled(true);
			        }
				}
			}
		});
		
		treeViewer.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				// Double-clicking a textset root does nothing; double-clicking a label stores its
				// id and closes the dialog directly, without going through okPressed.
				if (!(selection.getFirstElement() instanceof Textset)) {
		        	TreePath parent = ((TreeSelection)event.getSelection()).getPaths()[0];
					textsetIdSelected = parent.getFirstSegment() + ":" + selection.getFirstElement();
					TextsetDialog.this.close();
				}
			}});
		
		return container;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select an Id from a Textset");
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		// The buttons exist only once the bar is built, so OK is disabled here and enabled later
		// by the selection listener.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return control;
	}
	
	public String getSelected() {
		// A cancel returns null whatever was selected before; otherwise the stored id is returned,
		// which may be "" or null.
		if (getReturnCode() == CANCEL) {
			return null;
		}
		return textsetIdSelected;
	}
}
