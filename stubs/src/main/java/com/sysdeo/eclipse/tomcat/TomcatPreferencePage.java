/*
 * Stand-in for the Sysdeo Tomcat launcher's preference page (Window > Preferences > Tomcat), which the designer's
 * messages send the user to: the Tomcat home and version. The designer installs its runtime support files into the
 * Tomcat when the home is set here.
 */
package com.sysdeo.eclipse.tomcat;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TomcatPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public TomcatPreferencePage() {
		super(GRID);
		setPreferenceStore(TomcatLauncherPlugin.getDefault().getPreferenceStore());
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		String[][] versions = { { "Tomcat 5.0", "tomcatV5" }, { "Tomcat 5.5", "tomcatV55" }, { "Tomcat 6", "tomcatV6" },
				{ "Tomcat 7", "tomcatV7" }, { "Tomcat 8 and later", "tomcatV8" } };
		addField(new ComboFieldEditor(TomcatLauncherPlugin.TOMCAT_PREF_VERSION_KEY, "Tomcat version:", versions, getFieldEditorParent()));
		addField(new DirectoryFieldEditor(TomcatLauncherPlugin.TOMCAT_PREF_HOME_KEY, "Tomcat home:", getFieldEditorParent()));
	}

	@Override
	public boolean performOk() {
		IPreferenceStore store = getPreferenceStore();
		String home = store.getString(TomcatLauncherPlugin.TOMCAT_PREF_HOME_KEY);
		boolean ok = super.performOk();
		if (home.equals(store.getString(TomcatLauncherPlugin.TOMCAT_PREF_HOME_KEY))) {
			// an unchanged home (such as the -Dtomcat.home the start gives) is handed on as set, as a new one is
			store.firePropertyChangeEvent(TomcatLauncherPlugin.TOMCAT_PREF_HOME_KEY, "", home);
		}
		return ok;
	}
}
