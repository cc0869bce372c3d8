/*
 * Adds a workbench preference page for the Tomcat and web browser settings kept in the core
 * plug-in preference store. createContents builds a four-column grid with a checkbox, a port field
 * and a browser path field, and loads their stored values. applySettings writes them back, and
 * both OK and Apply call it before the superclass step. The auto-restart flag is kept as the
 * string "1" or "0" rather than as a boolean. The other methods use the widget fields that
 * createContents sets, so it has to run before them.
 */
package com.jaltatia.ade.common.core.ui.preferences;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SimulationPreferencePage
    extends PreferencePage
    implements IWorkbenchPreferencePage
{
    /**
     * Widgets created in createContents and read back by performDefaults and applySettings; they
     * are null until the page contents exist.
     */
    private Button autoRestartTomcat;
    private Text tomcatPort;
    private Text browserExePath;
    
    @Override
    public void init (IWorkbench workbench)
    {
        setPreferenceStore (CorePlugin.getDefault ().getPreferenceStore ());
    }

    @Override
    protected Control createContents (Composite parent)
    {
        ContextHelpSystem.setHelp(parent, "com.jaltatia.sce.help.AVB_Prefs");
        final Composite composite = new Composite (parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);
        // Four equal columns: labels take one, text fields span three and the checkbox spans all
        // four.
        composite.setLayout(new GridLayout(4,true));
        
        autoRestartTomcat = new Button(composite, SWT.CHECK);
        ContextHelpSystem.setHelp(autoRestartTomcat, "com.jaltatia.sce.help.AVB_Prefs");
        autoRestartTomcat.setText("Automatically restart tomcat when running an application.");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 4;
        autoRestartTomcat.setLayoutData(data);
        String autoRestartStr = this.getPreferenceStore().getString(IPreferenceConstants.AUTO_RESTART_TOMCAT);
        // Only the exact stored string "1" checks the box; an empty or unset value leaves it
        // unchecked.
        if (autoRestartStr.equals("1"))
        	autoRestartTomcat.setSelection(true);
        else
        	autoRestartTomcat.setSelection(false);

        Label l = new Label(composite, SWT.NONE);

        l.setText("Tomcat port:");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        l.setLayoutData(data);
        

        tomcatPort = new Text (composite, SWT.BORDER | SWT.SINGLE);
        ContextHelpSystem.setHelp(tomcatPort, "com.jaltatia.sce.help.AVB_Prefs");

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 3;
        tomcatPort.setLayoutData(data);
        String tcPort = getPreferenceStore().getString(IPreferenceConstants.TOMCAT_PORT);
        // An empty stored port shows 8080 from DEFAULT_TOMCAT_PORT instead of a blank field.
        if (tcPort.length() < 1)
        	tcPort = IPreferenceConstants.DEFAULT_TOMCAT_PORT;    	
        tomcatPort.setText (tcPort);

        
        l = new Label(composite, SWT.NONE);
        l.setText("Defaut Web Browser");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        l.setLayoutData(data);
        

        browserExePath = new Text (composite, SWT.BORDER | SWT.SINGLE);
        ContextHelpSystem.setHelp(browserExePath, "com.jaltatia.sce.help.AVB_Prefs");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 3;
        browserExePath.setLayoutData(data);
        // The browser path is shown as stored, or empty if it was never set.
        String browser = getPreferenceStore().getString(IPreferenceConstants.DEFAULT_WEB_BROWSER);
        browserExePath.setText(browser);
        
        return composite;
    }
    @Override
    protected void performDefaults()
    {
        // Reloads the checkbox and the port field from the store's default values without writing
        // anything; the store changes only when OK or Apply runs applySettings.
        String tomcatportStr  = this.getPreferenceStore().getDefaultString(IPreferenceConstants.TOMCAT_PORT);
        String autoRestartTomcatStr = this.getPreferenceStore().getDefaultString(IPreferenceConstants.AUTO_RESTART_TOMCAT);
        if (autoRestartTomcatStr.equalsIgnoreCase("1"))
        	this.autoRestartTomcat.setSelection(true);
        else
        	autoRestartTomcat.setSelection(false);
        this.tomcatPort.setText(tomcatportStr);
        super.performDefaults();
    }
    
    private void applySettings() {
    	// Writes "1" for a checked box and "0" otherwise, which createContents reads back; the
    	// port and browser path are stored as typed.
    	if (autoRestartTomcat.getSelection())
    		getPreferenceStore().setValue(IPreferenceConstants.AUTO_RESTART_TOMCAT, "1");
    	else
    		getPreferenceStore().setValue(IPreferenceConstants.AUTO_RESTART_TOMCAT, "0");
    	getPreferenceStore().setValue(IPreferenceConstants.TOMCAT_PORT, tomcatPort.getText());
    	getPreferenceStore().setValue(IPreferenceConstants.DEFAULT_WEB_BROWSER, browserExePath.getText());
    }

    @Override
    public boolean performOk() {
    	// Settings are saved before super.performOk, which returns true so the dialog can close.
    	applySettings();
    	return super.performOk();
    }
    
    @Override
    protected void performApply() {
    	applySettings();
    	super.performApply();
    }
}
