/*
 * Builds a preference page of check boxes, a combo, a backup count field and a color group, and
 * keeps them in step with two preference stores: the call flow UI plugin's store and the core call
 * flow plugin's store. The workbench calls init first, which picks the UI store and registers the
 * color entries; createContents then builds every control and, last, loads their state from both
 * stores. performOk writes each control back to the same key in the same store. Several warning
 * options are kept as strings, where "always" stands for an unchecked box and any other value for
 * a checked one.
 */
package com.jaltatia.sce.callflow.ui.preferences;

import com.jaltatia.ade.common.core.ui.PreferenceColorGroup;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.core.SCE;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Main preference page for the call flow editor.
 */
public class CallflowMainPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * These fields are only assigned by the create*Group methods, so initializeControls, which
	 * reads every one of them, must run after all groups are built.
	 */
	private Button buttonCodeGenErr;
	private Button buttonRenameNodeWarn;
	private Button buttonRenameItemVarWarn;
	private Button buttonDeleteItemVarWarn;
	private Button buttonDisplayPasteErrWarn;
	private Button buttonBackupEnabled;
	private Button buttonNodeLocationEnabled;
	private Button buttonValidateOnSaveEnabled;

	private Button buttonAutoCloseTabs;
	private Button buttonOrgImportsAfterCopy;

	private Button buttonMarkersIfJavaErrors;
	/**
	 * Created with the page and bound to the UI plugin's store; its rows come from init, its
	 * widgets from createContents and its saved values from performOk.
	 */
	private PreferenceColorGroup colorGroup = new PreferenceColorGroup(
			CallflowUiPlugin.getDefault().getPreferenceStore());

	/**
	 * Holds the backup count as free text; a modify listener checks it as it is typed, and it is
	 * clamped to the range 1 to 10 only when saved.
	 */
	private Text textNumBackups;

	/**
	 * Read-only combo whose selected index is used as the ordinal of
	 * CallflowPlugin.StartupValidation, both when loading and when saving.
	 */
	private Combo validateOnStartup;

	@Override
	public void init(IWorkbench workbench) {
		// Makes getPreferenceStore return the UI plugin's store; initializeControls and performOk
		// switch to the core plugin's store by hand for the remaining keys.
		setPreferenceStore(CallflowUiPlugin.getDefault().getPreferenceStore());

		// Each entry pairs a displayed name with a key in the UI store; entries must be added
		// here, before createContents asks the group to build its widgets.
		colorGroup.add("Bookmarks", "callflowEditor.color.bookmark.background"); //$NON-NLS-1$ //$NON-NLS-2$
		colorGroup.add("Bookmark Text", "callflowEditor.color.bookmark.text"); //$NON-NLS-1$ //$NON-NLS-2$
		colorGroup.add("Labels", "callflowEditor.color.label.background"); //$NON-NLS-1$ //$NON-NLS-2$
		colorGroup.add("Label Text", "callflowEditor.color.label.text"); //$NON-NLS-1$ //$NON-NLS-2$
		colorGroup.add("Selected Connection",
				"callflowEditor.color.connection.selected"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Control createContents(Composite parent) {

		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		contents.setLayout(new GridLayout());

		// The one-column grid stacks the groups top to bottom in this order: general, colors,
		// warnings and errors, backups.
		createGeneralConfigGroup(contents);
		colorGroup.createColorConfigGroup(contents);

		createWarningConfigGroup(contents);

		createBackupConfigGroup(contents);

		// Must come after every group exists, because it sets the state of each field built above.
		initializeControls(parent);

		return contents;
	}

	private void initializeControls(Composite parent) {

		IPreferenceStore prefStore = getPreferenceStore();
		// Inverted mapping: the box is checked unless the stored string equals "always".
		buttonRenameNodeWarn.setSelection(!prefStore
				.getString("callflowEditor.displayRenameNodeConfirm")
				.equals("always"));
		buttonRenameItemVarWarn
				.setSelection(!prefStore
						.getString(
								"callflowEditor.displayRenameVariableConfirm")
						.equals("always"));
		buttonDeleteItemVarWarn
				.setSelection(!prefStore
						.getString(
								"callflowEditor.displayDeleteVariableWarning")
						.equals("always"));
		buttonDisplayPasteErrWarn
				.setSelection(!prefStore
						.getString(
								"callflowEditor.displayPasteErrorWarnings")
						.equals("always"));

		buttonNodeLocationEnabled.setSelection(prefStore
				.getBoolean("callflowEditor.dislayNodeLocationInfo"));
		buttonValidateOnSaveEnabled
				.setSelection(prefStore
						.getBoolean("callflowEditor.validateOnSave"));

		buttonAutoCloseTabs.setSelection(prefStore
				.getBoolean("callflowEditor.autocloseTabs"));

		buttonOrgImportsAfterCopy
				.setSelection(prefStore
						.getBoolean("callflowEditor.organizeImportsAfterCopy"));

		buttonMarkersIfJavaErrors
		.setSelection(prefStore
				.getBoolean("callflowEditor.nodeMarkersIfJavaProblems"));

		// set values for plugin store
		prefStore = CallflowPlugin.getDefault().getPreferenceStore();

		// Same inverted "always" mapping as the warning boxes, but read from the core plugin's
		// store.
		buttonCodeGenErr.setSelection(!prefStore.getString(
				"com.jaltatia.sce.callflow.displayCodegenErrorDialog").equals(
				"always"));

		buttonBackupEnabled.setSelection(prefStore
				.getBoolean("com.jaltatia.sce.callflow.enableFlowBackup"));

		// Setting the text also fires the modify listener, so the stored count goes through the
		// same range check as typed input.
		textNumBackups.setText(String.valueOf(prefStore
				.getInt("com.jaltatia.sce.callflow.numBackups")));

		// valueOf needs the stored string to be the exact name of a StartupValidation constant;
		// its ordinal is then taken as the combo index, as performOk maps the index back.
		validateOnStartup.select(CallflowPlugin.StartupValidation.valueOf(
				prefStore.getString("validateOnStartup"))
				.ordinal());

		// The count field starts enabled only when backups are enabled; afterwards the check box
		// listener keeps it in step.
		textNumBackups.setEnabled(prefStore
				.getBoolean("com.jaltatia.sce.callflow.enableFlowBackup"));

	}

	/**
	 * Creates general options group.
	 * 
	 * @param contents
	 */
	private void createGeneralConfigGroup(Composite contents) {

		Group group = new Group(contents, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText("General");

		buttonValidateOnSaveEnabled = new Button(group, SWT.CHECK);
		buttonValidateOnSaveEnabled.setText("Validate callflow on save.");
		buttonValidateOnSaveEnabled
				.setToolTipText("Automatically validates the callflow for errors when saving.");
		// Only informs when validation is switched off; the box stays unchecked and nothing is
		// stored until performOk.
		buttonValidateOnSaveEnabled.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!buttonValidateOnSaveEnabled.getSelection()) {
					MessageDialog
							.openInformation(
									getShell(),
									"Orchestration Designer",
									"Disabling the automatic validation means that you will not be immediately notified of problems with the project.\n\nTo validate the callflow, right click on \"main.flow\" in the Navigator view and select \"Validate\".");
				}
			}

		});

		// A nested two-column composite with zero margins puts the label and combo on one row
		// while keeping them aligned with the check boxes of the single-column group.
		Composite val = new Composite(group, SWT.NONE);
		val.setLayout(new GridLayout(2, false));
		((GridLayout) val.getLayout()).marginWidth = 0;
		((GridLayout) val.getLayout()).marginHeight = 0;
		Label l = new Label(val, SWT.NONE);
		l.setText("Validate workspace callflows on Eclipse start: ");
		validateOnStartup = new Combo(val, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The combo shows these strings in order, and the index chosen is treated as an enum
		// ordinal, so the list order must follow the constants' order.
		validateOnStartup
				.setItems(CallflowPlugin.StartupValidation.stringValues());
		validateOnStartup
				.setToolTipText("Validates all callflows in the workspace on Eclipse start which will mark any invalid items due to plugin updates, module changes, etc.");

		buttonOrgImportsAfterCopy = new Button(group, SWT.CHECK);
		buttonOrgImportsAfterCopy.setText("Organize imports after copying Java code.");
		buttonOrgImportsAfterCopy.setToolTipText("Automatically update import statements if copying Java code puts classes in a different package");
		
		buttonAutoCloseTabs = new Button(group, SWT.CHECK);
		buttonAutoCloseTabs
				.setText("Automatically close editor tab when opening new tab.");
		buttonAutoCloseTabs
				.setToolTipText("When enabled, the Call Flow Editor will automatically close the previous editor tab when a new flow node is opened.");

		buttonNodeLocationEnabled = new Button(group, SWT.CHECK);
		buttonNodeLocationEnabled.setText("Display node location coordinates.");
		buttonNodeLocationEnabled
				.setToolTipText("When enabled, the location coordinates of the node are displayed in the properties view.");

	}

	private void createBackupConfigGroup(Composite contents) {

		Group group = new Group(contents, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText("Backups");

		buttonBackupEnabled = new Button(group, SWT.CHECK);
		buttonBackupEnabled.setText("Enable backups.");
		buttonBackupEnabled
				.setToolTipText("When enabled, backup copies of the call flow will be kept in the \"flow/backup\" directory.");

		// The check box spans both columns, so the indented label and the narrow count field share
		// the next row.
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		buttonBackupEnabled.setLayoutData(gd);

		buttonBackupEnabled.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The count field follows the check box at once, without saving anything.
				textNumBackups.setEnabled(((Button) e.widget).getSelection());
			}

		});

		Label label = new Label(group, SWT.NONE);
		label.setText("Number of backups to keep:");
		gd = new GridData();
		gd.horizontalIndent = 25;
		label.setLayoutData(gd);

		textNumBackups = new Text(group, SWT.SINGLE | SWT.BORDER);
		textNumBackups
				.setToolTipText("The number of backups that will be maintained.  Backups use a \"round-robin\" system for numbering the backups, but the file number does not indicate the most recent backup.");
		gd = new GridData();
		gd.widthHint = 25;
		textNumBackups.setLayoutData(gd);

		textNumBackups.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Runs on every change, including an emptied field, which parseInt rejects and so
				// shows the error dialog.
				String text = ((Text) e.widget).getText();
				try {
					int val = Integer.parseInt(text);
					// Zero and negative values are sent to the same catch, so they get the same
					// error as non-numeric text.
					if (val <= 0) {
						throw new NumberFormatException();
					}
					// Values above ten only warn; the text stays as typed and performOk later caps
					// it at 10.
					if (val > 10) {
						MessageDialog.openWarning(getShell(), "Warning",
								"A maximum of ten backups can be kept");
					}
				} catch (NumberFormatException e1) {
					MessageDialog.openError(getShell(), "Error",
							"The value must be an integer greater than zero");
				}

			}

		});

	}

	/**
	 * Create the warning preference configuration group
	 * 
	 * @param contents
	 *            Parent for the group
	 */
	private void createWarningConfigGroup(Composite contents) {

		Group group = new Group(contents, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout(1, false));
		group.setText("Warnings and Errors");

		// Like the paste, rename and delete boxes, this one is saved as a string rather than a
		// boolean; the Java markers box is the only boolean in this group.
		buttonCodeGenErr = new Button(group, SWT.CHECK);
		buttonCodeGenErr.setText("Display code generation failure errors.");

		buttonDisplayPasteErrWarn = new Button(group, SWT.CHECK);
		buttonDisplayPasteErrWarn.setText("Display paste errors or warnings.");

		buttonMarkersIfJavaErrors = new Button(group, SWT.CHECK);
		buttonMarkersIfJavaErrors.setText("Display error markers on nodes for related Java compile errors.");
		buttonMarkersIfJavaErrors.setToolTipText("Displays error markers on the flow node if the related Java code has compile errors.");

		
		buttonRenameNodeWarn = new Button(group, SWT.CHECK);
		buttonRenameNodeWarn.setText("Warn when renaming call flow nodes.");

		buttonRenameItemVarWarn = new Button(group, SWT.CHECK);
		buttonRenameItemVarWarn
				.setText("Warn when renaming call flow items will trigger variables to be renamed.");

		buttonDeleteItemVarWarn = new Button(group, SWT.CHECK);
		buttonDeleteItemVarWarn
				.setText("Warn before deleting items that will trigger variables to be deleted.");

	}

	@Override
	public boolean performOk() {
		IPreferenceStore prefStore = getPreferenceStore();
		// Checked stores SCE.EMPTY_STRING and unchecked stores "always", the reverse of the
		// reading in initializeControls.
		prefStore
				.setValue(
						"callflowEditor.displayRenameNodeConfirm",
						buttonRenameNodeWarn.getSelection() ? SCE.EMPTY_STRING
								: "always");
		prefStore
				.setValue(
						"callflowEditor.displayRenameVariableConfirm",
						buttonRenameItemVarWarn.getSelection() ? SCE.EMPTY_STRING
								: "always");
		prefStore
				.setValue(
						"callflowEditor.displayDeleteVariableWarning",
						buttonDeleteItemVarWarn.getSelection() ? SCE.EMPTY_STRING
								: "always");
		prefStore
				.setValue(
						"callflowEditor.displayPasteErrorWarnings",
						buttonDisplayPasteErrWarn.getSelection() ? SCE.EMPTY_STRING
								: "always");

		prefStore.setValue("callflowEditor.dislayNodeLocationInfo",
				buttonNodeLocationEnabled.getSelection());
		prefStore.setValue("callflowEditor.validateOnSave",
				buttonValidateOnSaveEnabled.getSelection());

		prefStore.setValue("callflowEditor.autocloseTabs",
				buttonAutoCloseTabs.getSelection());

		prefStore
				.setValue("callflowEditor.organizeImportsAfterCopy",
						buttonOrgImportsAfterCopy.getSelection());

		prefStore
		.setValue("callflowEditor.nodeMarkersIfJavaProblems",
				buttonMarkersIfJavaErrors.getSelection());
		
		// Saves the color entries registered in init.
		colorGroup.performOk();

		// plugin store
		int numBackups = 2;
		// Clamps the typed count: for example "15" becomes 10, "0" or "-3" becomes 1, and "abc" or
		// an empty field falls back to 2.
		try {
			numBackups = Integer.parseInt(textNumBackups.getText());
			if (numBackups > 10) {
				numBackups = 10;
			}
			if (numBackups <= 0) {
				numBackups = 1;
			}
		} catch (NumberFormatException e) {
			// invalid int.  set backups to the default of 2
			numBackups = 2;
		}

		// Switches to the core plugin's store for the code generation dialog, backup and startup
		// validation keys.
		prefStore = CallflowPlugin.getDefault().getPreferenceStore();
		prefStore.setValue(
				"com.jaltatia.sce.callflow.displayCodegenErrorDialog",
				buttonCodeGenErr.getSelection() ? SCE.EMPTY_STRING
						: "always");
		prefStore
				.setValue("com.jaltatia.sce.callflow.enableFlowBackup",
						buttonBackupEnabled.getSelection());
		prefStore.setValue("com.jaltatia.sce.callflow.numBackups", numBackups);
		// Stores the toString of the constant at the selected index; initializeControls reads it
		// back with valueOf, so for each constant toString must give its name.
		prefStore
				.setValue(
						"validateOnStartup",
						CallflowPlugin.StartupValidation.values()[validateOnStartup
								.getSelectionIndex()].toString());
		// Lets the base page finish its own OK handling and returns its result.
		return super.performOk();
	}

}
