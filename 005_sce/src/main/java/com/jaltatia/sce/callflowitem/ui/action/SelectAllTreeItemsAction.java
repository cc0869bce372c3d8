package com.jaltatia.sce.callflowitem.ui.action;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.SelectAllAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An Action that selects all items below the root items of the Call Flow,
 * including their descendants at every level.
 */
public class SelectAllTreeItemsAction extends SelectAllAction {
	private final IWorkbenchPart workbenchPart;

	public SelectAllTreeItemsAction(IWorkbenchPart part) {
		super(part);
		workbenchPart = part;
	}

	@Override
	public void run() {
		// Without a graphical viewer on the part, the action does nothing.
		GraphicalViewer viewer = workbenchPart
				.getAdapter(GraphicalViewer.class);
		if (viewer == null)
			return;

		// Get the root items
		List rootItems = viewer.getContents().getChildren();
		if (rootItems == null)
			return;

		List selection = new LinkedList();

		// Add all children to the list
		for (Iterator it = rootItems.iterator(); it.hasNext();)
			addEditPartChildren(selection, ((EditPart) it.next()).getChildren());

		viewer.setSelection(new StructuredSelection(selection));
	}

	/**
	 * Adds each level before recursing, so parents come before their children in the selection.
	 * Depth is limited only by the stack.
	 */
	private void addEditPartChildren(List selection, List epList) {
		if (epList == null)
			return;

		selection.addAll(epList);
		for (Iterator it = epList.iterator(); it.hasNext();)
			addEditPartChildren(selection, ((EditPart) it.next()).getChildren());
	}
}
