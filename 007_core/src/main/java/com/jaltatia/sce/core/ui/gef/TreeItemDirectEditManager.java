package com.jaltatia.sce.core.ui.gef;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Direct editing of a tree item: shows a cell editor over the item and, when the value is
 * applied, asks the edit part for the command of a direct edit request that carries the cell
 * editor, and runs it on the command stack. While the value changes, the request is shown as
 * source feedback on the edit part.
 */
public abstract class TreeItemDirectEditManager {

	/**
	 * Supplies the value the cell editor starts with.
	 */
	public interface IInitValue {
		Object getInitialValue();
	}

	/**
	 * Places the cell editor over a tree item.
	 */
	public static class TreeItemCellEditorLocator implements CellEditorLocator {
		private final TreeItem treeItem;

		public TreeItemCellEditorLocator(TreeItem treeItem) {
			this.treeItem = treeItem;
		}

		public void relocate(CellEditor celleditor) {
			Control control = celleditor.getControl();
			Rectangle bounds = treeItem.getBounds();
			// The editor is at least as wide as its preferred width and takes the item's height.
			int width = Math.max(bounds.width, control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			control.setBounds(bounds.x, bounds.y, width, bounds.height);
		}
	}

	private final EditPart source;
	private final CellEditorLocator locator;
	private final IInitValue initValue;
	private CellEditor cellEditor;
	private DirectEditRequest request;
	private ICellEditorListener cellEditorListener;
	private boolean dirty;
	private boolean committing;

	public TreeItemDirectEditManager(EditPart source, CellEditorLocator locator, IInitValue initValue) {
		this.source = source;
		this.locator = locator;
		this.initValue = initValue;
	}

	/**
	 * Creates the cell editor on the tree control.
	 */
	protected abstract CellEditor createCellEditorOn(Composite composite);

	protected CellEditor getCellEditor() {
		return cellEditor;
	}

	/**
	 * Shows the cell editor; does nothing while it is already shown.
	 */
	public void show() {
		if (cellEditor != null) {
			return;
		}
		cellEditor = createCellEditorOn((Composite) source.getViewer().getControl());
		// A subclass may return null; nothing is shown then, and a later show() tries again.
		if (cellEditor == null) {
			return;
		}
		// A null initial value leaves the cell editor's own starting value.
		Object value = initValue == null ? null : initValue.getInitialValue();
		if (value != null) {
			cellEditor.setValue(value);
		}
		dirty = false;
		cellEditorListener = new ICellEditorListener() {
			public void applyEditorValue() {
				commit();
			}

			public void cancelEditor() {
				cancel();
			}

			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				// Any change, even to an invalid value, marks the edit dirty and refreshes the
				// feedback.
				dirty = true;
				source.showSourceFeedback(getDirectEditRequest());
			}
		};
		cellEditor.addListener(cellEditorListener);
		cellEditor.activate();
		locator.relocate(cellEditor);
		cellEditor.getControl().setVisible(true);
		cellEditor.setFocus();
	}

	protected DirectEditRequest getDirectEditRequest() {
		// One request per edit session keeps the feedback shown and erased on the same object;
		// bringDown resets it.
		if (request == null) {
			request = new DirectEditRequest();
			request.setCellEditor(cellEditor);
		}
		return request;
	}

	private void commit() {
		// An apply that arrives while a commit is running, or after the editor came down, is
		// ignored.
		if (committing || cellEditor == null) {
			return;
		}
		committing = true;
		try {
			source.eraseSourceFeedback(getDirectEditRequest());
			if (dirty || cellEditor.isDirty()) {
				Command command = source.getCommand(getDirectEditRequest());
				// A null or unexecutable command drops the edit, and the editor still comes down.
				if (command != null && command.canExecute()) {
					source.getViewer().getEditDomain().getCommandStack().execute(command);
				}
			}
		} finally {
			// This is in finally so the editor comes down even if the command throws.
			bringDown();
			committing = false;
		}
	}

	private void cancel() {
		if (cellEditor == null) {
			return;
		}
		source.eraseSourceFeedback(getDirectEditRequest());
		bringDown();
		// the feedback may have changed the item's label
		source.refresh();
	}

	private void bringDown() {
		final CellEditor editor = cellEditor;
		if (editor == null) {
			return;
		}
		// The listener is removed first so events from deactivation cannot reach commit or cancel
		// again.
		editor.removeListener(cellEditorListener);
		editor.deactivate();
		cellEditor = null;
		request = null;
		cellEditorListener = null;
		dirty = false;
		// disposed later: this may run inside an event of the editor's own control
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				editor.dispose();
			}
		});
	}
}
