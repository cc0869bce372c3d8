/*
 * A JFace color cell editor whose cell is a composite: a label showing the color's RGB triple, a
 * button that opens the color dialog and applies the chosen value, and a button that clears the
 * value to null and applies at once. createControl builds the composite, lets createContents add
 * the label, then adds both buttons. The private layout puts the label on the left and two
 * equal-width buttons at the right edge, both sized from the delete button's preferred size. The
 * prompt button sends focus loss on to the editor's focusLost, except while the dialog is open.
 */
package com.jaltatia.ade.common.core.propertydescriptor;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.ui.images.Images;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

/**
 * ColorCellEditorWithDelete class extend ColorCellEditor for providing same
 * feature like color cell editor with delete button.
 * 
 */
public class ColorCellEditorWithDelete extends ColorCellEditor {

	private Button deleteButton;
	/**
	 * Button for prompting color selection dialog.
	 */
	private Button promptbutton;
	/**
	 * Composite returned as the editor control; it is also the parent passed to the color dialog.
	 */
	private Composite editor;
	private Label defLabel;
	/**
	 * Built once and reused, so the same instance can be removed and re-added around the dialog.
	 */
	private FocusListener buttonFocusListener;

	public ColorCellEditorWithDelete(Composite parent) {
		super(parent);
	}

	public ColorCellEditorWithDelete(Composite parent, int style) {
		super(parent, style);
	}

	private class DialogCellLayoutWithDelete extends Layout {
		public void layout(Composite editor, boolean force) {
			// Example: client width 200 and button width 24 give the label x 0 to 152, the prompt
			// button at x 152 and the delete button at x 176, each button full height.
			Rectangle bounds = editor.getClientArea();
			Point size = deleteButton.computeSize(SWT.DEFAULT, SWT.DEFAULT,
					force);
			if (defLabel != null)
				defLabel.setBounds(0, 0, bounds.width - size.x * 2,
						bounds.height);
			deleteButton.setBounds(bounds.width - size.x, 0, size.x,
					bounds.height);
			promptbutton.setBounds(bounds.width - size.x * 2, 0, size.x,
					bounds.height);
		}

		public Point computeSize(Composite editor, int wHint, int hHint,
				boolean force) {
			// If both hints are given, they are returned as they are; otherwise the width covers
			// only the two buttons, and the height is the larger of label and button.
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
				return new Point(wHint, hHint);
			}
			Point contentsSize = defLabel.computeSize(SWT.DEFAULT,
					SWT.DEFAULT, force);
			Point buttonSize = deleteButton.computeSize(SWT.DEFAULT,
					SWT.DEFAULT, force);
			return new Point(buttonSize.x * 2, Math.max(contentsSize.y,
					buttonSize.y));
		}
	}

	/**
	 * Focus goes to the prompt button, which is the button carrying the focus listener.
	 */
	public void setFocus() {
		if (promptbutton != null && !promptbutton.isDisposed())
			promptbutton.setFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ColorCellEditor#createContents(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite cell) {
		// The superclass contents are created first; the returned label is what updateContents
		// writes to.
		super.createContents(cell);
		defLabel = new Label(cell, SWT.LEFT);
		defLabel.setFont(cell.getFont());
		defLabel.setBackground(cell.getBackground());
		return defLabel;
	}

	protected Control createControl(Composite parent) {
		Font font = parent.getFont();
		Color bg = parent.getBackground();
		editor = new Composite(parent, getStyle());
		editor.setFont(font);
		editor.setBackground(bg);
		editor.setLayout(new DialogCellLayoutWithDelete());
		// Must come before updateContents, which writes to the label.
		createContents(editor);
		updateContents(doGetValue());
		promptbutton = createButton(editor);
		promptbutton.setFont(font);
		promptbutton.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.character == '\u001b') { // Escape key
					fireCancelEditor();
				}
			}
		});
		promptbutton.addFocusListener(getButtonFocusListener());
		promptbutton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Detaching the listener while the dialog is open keeps the button's loss of focus
				// to the dialog from ending the edit; it is reattached afterwards.
				promptbutton.removeFocusListener(getButtonFocusListener());
				Object newValue = openDialogBox(editor);
				promptbutton.addFocusListener(getButtonFocusListener());
				if (newValue != null) {
					// For an invalid value, the error message is formatted with that value, yet
					// the apply event is still fired below.
					boolean newValidState = isCorrect(newValue);
					if (newValidState) {
						ColorCellEditorWithDelete.this.markDirty();
						ColorCellEditorWithDelete.this.doSetValue(newValue);
					} else {
						// try to insert the current value into the error
						// message.
						setErrorMessage(MessageFormat.format(getErrorMessage(),
								new Object[] { newValue.toString() }));
					}
					fireApplyEditorValue();
				}
			}
		});
		deleteButton = new Button(editor, SWT.DOWN);
		deleteButton.setImage(Images.getImage(CorePlugin.getDefault(),
				"delete.gif"));
		deleteButton.setFont(font);
		deleteButton.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.character == '\u001b') { // Escape
					fireCancelEditor();
				}
			}
		});
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// An empty string makes updateContents blank the label without calling the
				// superclass; the stored value then becomes null.
				updateContents(new String(""));
				ColorCellEditorWithDelete.this.markDirty();
				ColorCellEditorWithDelete.this.doSetValue(null);
				fireApplyEditorValue();
			}
		});

		// Marked valid up front, so applying is not blocked even when the value is null.
		setValueValid(true);

		return editor;
	}

	private FocusListener getButtonFocusListener() {

		if (buttonFocusListener == null) {

			buttonFocusListener = new FocusListener() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.eclipse.swt.events.FocusListener#focusGained(org.eclipse
				 * .swt.events.FocusEvent)
				 */
				public void focusGained(FocusEvent e) {
					// Don't do anything.
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.eclipse.swt.events.FocusListener#focusLost(org.eclipse
				 * .swt.events.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					ColorCellEditorWithDelete.this.focusLost();

				}
			};

		}

		return buttonFocusListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ColorCellEditor#updateContents(java.lang.Object
	 * )
	 */
	@Override
	protected void updateContents(Object value) {
		// Null or any String clears the label; an RGB of (255,0,128) is shown as "(255,0,128)".
		if ((value == null) || (value instanceof String)) {
			defLabel.setText("");
		} else {
			super.updateContents(value);
			if ((value != null) && (value instanceof RGB)) {
				RGB rgb = (RGB) value;
				defLabel.setText("(" + new Integer(rgb.red) + ","
						+ new Integer(rgb.green) + "," + new Integer(rgb.blue)
						+ ")");
			}
		}
	}
}
