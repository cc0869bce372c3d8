/*
 * Builds an SWT keypad whose keys each play a tone and append a character to a read-only field;
 * Send Digits relays its selection to registered listeners. The keys, field and send button are
 * created in an order that lays them out row by row in a grid of 3 columns, or 4 when the extra
 * A–D keys are requested. Listeners get only the event and read the digits through getDigitString.
 * The whole pad starts disabled until setEnabled(true) is called.
 */
package com.jaltatia.ade.common.core.ui.simulation;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.ui.Sounds;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.images.Images;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Generic Dialpad implementation.  If more than the standard 0-9, # and *
 * are required in the digit string send along a boolean to show the additional A-D keys.
 */
public class DialPad {

	/**
	 * Outer composite; its GridLayout column count decides how the keys wrap into rows.
	 */
	private Composite dtmf;
	private Button sendButton;
	/**
	 * Read-only, so only key presses or setDigitString change its contents.
	 */
	private Text digits;
	/**
	 * Notified in registration order; a listener added twice is called twice, and each remove
	 * drops one occurrence.
	 */
	private ArrayList<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

	/**
	 * Passing true adds a fourth column with keys A–D.
	 */
	public DialPad(Composite parent, boolean showAutoVon) {
		createContents(parent, showAutoVon);
	}
	
	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}
	
	/** Set layout data for the dialpad */
	public void setLayoutData(Object layoutData) {
		// Positions the whole pad within the parent's layout.
		dtmf.setLayoutData(layoutData);
	}
	
	public String getDigitString() {
		return digits.getText();
	}
	
	public void setDigitString(String value) {
		// Replaces the current contents; an empty string clears the field.
		digits.setText(value);
	}

	/**
	 * Creation order defines grid position: with 4 columns the rows are 1 2 3 A / 4 5 6 B / 7 8 9
	 * C / * 0 # D, and with 3 they are 1 2 3 / 4 5 6 / 7 8 9 / * 0 #.
	 */
	private void createContents(final Composite tabContainer, boolean showAutoVon) {
		dtmf = new Composite(tabContainer, SWT.NONE);
		if (showAutoVon)
			dtmf.setLayout(new GridLayout(4, false));
		else
			dtmf.setLayout(new GridLayout(3, false));

		Button button = new Button(dtmf, SWT.PUSH);
		// Every widget of the pad uses the same help context.
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key1.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf1.wav");
				// Appends at the end, so pressing 1 then 2 gives "12".
				digits.append("1");
			}
		});
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key2.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf2.wav");
				digits.append("2");
			}
		});
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key3.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf3.wav");
				digits.append("3");
			}
		});
		
		// Created right after 3 so it fills the fourth column of the first row.
		if (showAutoVon) {
			button = new Button(dtmf, SWT.PUSH);
			ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
			button.setImage(Images.getImage(CorePlugin.getDefault(), "a.gif"));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					Sounds.play(CorePlugin.getDefault(), "dtmfA.wav");
					// The extra keys append lowercase letters.
					digits.append("a");
				}
			});
		}
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key4.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf4.wav");
				digits.append("4");
			}
		});
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key5.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf5.wav");
				digits.append("5");
			}
		});
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key6.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf6.wav");
				digits.append("6");
			}
		});
		
		if (showAutoVon) {
			button = new Button(dtmf, SWT.PUSH);
			ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
			button.setImage(Images.getImage(CorePlugin.getDefault(), "b.gif"));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					Sounds.play(CorePlugin.getDefault(), "dtmfB.wav");
					digits.append("b");
				}
			});
		}
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key7.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf7.wav");
				digits.append("7");
			}
		});
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key8.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf8.wav");
				digits.append("8");
			}
		});
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key9.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf9.wav");
				digits.append("9");
			}
		});
		
		if (showAutoVon) {
			button = new Button(dtmf, SWT.PUSH);
			ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
			button.setImage(Images.getImage(CorePlugin.getDefault(), "c.gif"));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					Sounds.play(CorePlugin.getDefault(), "dtmfC.wav");
					digits.append("c");
				}
			});
		}
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");		
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key_ast.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmfstar.wav");
				digits.append("*");
			}
		});
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage(Images.getImage(CorePlugin.getDefault(), "key0.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmf0.wav");
				digits.append("0");
			}
		});
		
		button = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
		button.setImage( Images.getImage(CorePlugin.getDefault(), "key_pnd.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				Sounds.play(CorePlugin.getDefault(), "dtmfpnd.wav");
				digits.append("#");
			}
		});
		
		if (showAutoVon) {
			button = new Button(dtmf, SWT.PUSH);
			ContextHelpSystem.setHelp(button, "com.jaltatia.sce.help.AVB_view");
			button.setImage(Images.getImage(CorePlugin.getDefault(), "d.gif"));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					Sounds.play(CorePlugin.getDefault(), "dtmfD.wav");
					digits.append("d");
				}
			});
		}
		
		// Created after the last key, the field starts a new row; its span equals the column
		// count, so it fills that row.
		digits = new Text(dtmf, SWT.SINGLE | SWT.BORDER);
		ContextHelpSystem.setHelp(digits, "com.jaltatia.sce.help.AVB_view");
		GridData gdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		if (showAutoVon) {
			gdata.horizontalSpan = 4;
		} else {
			gdata.horizontalSpan = 3;
		}
		digits.setLayoutData(gdata);
		// Editing is off so the string holds only keypad characters or values set in code.
		digits.setEditable(false);
		
		// Button for sending dtmf digits
		sendButton = new Button(dtmf, SWT.PUSH);
		ContextHelpSystem.setHelp(sendButton, "com.jaltatia.sce.help.AVB_view");
		sendButton.setText("Send Digits");
		// The send button keeps no state of its own; it hands its event to each registered
		// listener.
		sendButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				for (SelectionListener listener : selectionListeners)
					listener.widgetSelected(e);
			}
			// A default selection is also delivered to listeners as widgetSelected, so they see
			// one kind of call.
			public void widgetDefaultSelected(final SelectionEvent e) {
				for (SelectionListener listener : selectionListeners)
					listener.widgetSelected(e);
			}
		});
		
		// Each control gets its own GridData; the field's object is not reused.
		gdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		if (showAutoVon) {
			gdata.horizontalSpan = 4;
		} else {
			gdata.horizontalSpan = 3;
		}
		sendButton.setLayoutData(gdata);
		// The send button and the composite both start disabled, so no key or send works until
		// setEnabled(true).
		sendButton.setEnabled(false);
		dtmf.setEnabled(false);
	}
	
	public void setEnabled(boolean active) {
		// The composite is enabled before the button and, when disabling, the button goes off
		// before the composite.
		if (active) {
			dtmf.setEnabled(true);
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);			
			dtmf.setEnabled(false);
		}
	}
}
