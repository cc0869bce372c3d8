/*
 * Preference page with one checkbox that mirrors the boolean key
 * "com.jaltatia.sce.core.enabletimestamp" in the plugin's preference store. init must run before
 * createContents, because it sets the store that createContents reads. The checkbox state is
 * written back only from performOk, so cancelling the dialog leaves the stored value as it was.
 */
package com.jaltatia.sce.core.ui.preferences;

import com.jaltatia.sce.core.CorePlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SpeechPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Kept as a field so applySettings can read the checkbox after createContents has returned.
	 */
	private Button codegenTimeStampEnabled;

	public SpeechPreferencePage() {
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		composite.setLayoutData(gridData);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		Group codeGenerationGroup = new Group(composite, SWT.NONE);
		codeGenerationGroup.setText("Code Generation");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		codeGenerationGroup.setLayoutData(gridData);
		layout = new GridLayout();
		codeGenerationGroup.setLayout(layout);

		codegenTimeStampEnabled = new Button(codeGenerationGroup, SWT.CHECK);
		codegenTimeStampEnabled.setText("Generate timestamp during code generation.");
		// A key with no stored value and no default reads as false, so the box starts unchecked.
		codegenTimeStampEnabled.setSelection(getPreferenceStore().getBoolean("com.jaltatia.sce.core.enabletimestamp"));

		return composite;
	}

	private void applySettings() {
		getPreferenceStore().setValue("com.jaltatia.sce.core.enabletimestamp", codegenTimeStampEnabled.getSelection());
	}

	@Override
	public boolean performOk() {
		// The value is written before super.performOk so the store already holds it when the base
		// class finishes.
		applySettings();
		return super.performOk();
	}
}
