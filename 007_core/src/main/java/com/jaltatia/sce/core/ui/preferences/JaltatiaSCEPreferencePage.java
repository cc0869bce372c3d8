/*
 * Edits the proxy, runtime license server, context-file and secure fetch settings held by the
 * workspace controller's application configuration. createContents reads that configuration into
 * the widgets, and performDefaults reads it into them again. performOk and performApply both go
 * through applySettings, which writes back only the values that differ, saves the configuration
 * when any did, stores the context-file flag in the plugin preference store, and then reconfigures
 * proxies. The widget fields and isUIInitialized are shared between these methods; the reset and
 * save paths depend on createContents having built the full page.
 */
package com.jaltatia.sce.core.ui.preferences;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.runtimecommon.Proxy;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.ILicenseConfig;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;
import com.jaltatia.sce.runtimecommon.config.impl.ApplicationConfigurationImpl;
import com.jaltatia.sce.runtimecommon.config.impl.LicenseImpl;
import com.jaltatia.sce.runtimecommon.config.impl.ProxyImpl;

import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JaltatiaSCEPreferencePage extends PreferencePage 	implements IWorkbenchPreferencePage 
{
	/**
	 * HTTP proxy checkbox; its selection listener enables or disables the three HTTP text fields
	 * together.
	 */
	Button useProxyCheck;
	Text ignoreHostsText;
	Text proxyHostText;
	Text proxyPortText;

	/**
	 * HTTPS counterpart of useProxyCheck, controlling the three HTTPS text fields in the same way.
	 */
	Button useHTTPSProxyCheck; 
	Text ignoreHTTPSHostsText;
	Text proxyHTTPSHostText;
	Text proxyHTTPSPortText;
	
	/**
	 * Holds the license server URI text, compared as a string against the license config on save.
	 */
	Text licenseServerText;
	/**
	 * Timeout shown as decimal text; applySettings parses it and writes the parsed value back.
	 */
	Text licenseCheckTOText;

	/**
	 * Mirrors the preference store key "com.jaltatia.sce.general.contextfiledelete", which counts
	 * as on only when its string value is exactly "true".
	 */
	Button contextFileDelete;

	/**
	 * The secure fetch port is read from and written to the proxy settings object, not the license
	 * config.
	 */
	Text secureFetchPortText;
	
	/**
	 * Becomes true only at the end of createContents once every widget exists; on the
	 * fallback-label path it stays false, the widget fields stay null, and performDefaults and
	 * applySettings return early.
	 */
	boolean isUIInitialized = false;

	/**
	 * Does nothing; all setup happens in init and createContents.
	 */
	public JaltatiaSCEPreferencePage() 
	{
	}	
	/*
	 * @see IWorkbenchPreferencePage#init()
	 */
	public void init(IWorkbench workbench) 
	{
		// The workbench calls init before createContents, so the store is set before
		// createContents and applySettings read the context-file flag from it.
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
	}
	private boolean isUrl(String value){
		try{
			new URL(value);
		return true;
		}
		catch(Exception e){
			return false;
		}
	}
	/**
	 * Builds the proxy, license, context file and secure fetch controls.
	 */
	protected Control createContents(Composite parent) 
	{
		// The configuration is fetched fresh on each call, so the page reflects whatever object
		// the controller holds at that moment.
		IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

		IApplicationConfiguration config = ctrl.getConfig();

		// With no configuration a single label becomes the whole page and isUIInitialized stays
		// false, so the later reset and save methods do nothing.
		if(config == null)
		{
			Label label = new Label(parent, SWT.NONE);
			label.setText("OD General preferences are not available until Tomcat preferences are configured");
			return label;
		}
		
		// Proxy and license objects supply every initial widget value below.
		IProxySettings proxy = config.getProxySettings();
		ILicenseConfig license = config.getLicenseConfig();
		
		Composite composite = new Composite(parent,SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		composite.setLayout(new GridLayout());

		// ---- Proxy settings
		Group group = new Group(composite, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);  
		group.setText("Proxy Settings");
		group.setLayout(new GridLayout(2,true));
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);

		// Use Proxy -- HTTP
		useProxyCheck = new Button(group, SWT.CHECK);
		ContextHelpSystem.setHelp(useProxyCheck, "com.jaltatia.sce.help.ADD_Prefs");
		useProxyCheck.setText("Enable HTTP proxy connection");
		data = new GridData(GridData.FILL_HORIZONTAL);  
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		useProxyCheck.setLayoutData(data);		
		// Toggles all three HTTP fields as a unit so they never disagree with the checkbox after a
		// user click.
		useProxyCheck.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if (useProxyCheck.getSelection()){
					proxyHostText.setEnabled(true);
					proxyPortText.setEnabled(true);
					ignoreHostsText.setEnabled(true);					
				}
				else {
					proxyHostText.setEnabled(false);
					proxyPortText.setEnabled(false);
					ignoreHostsText.setEnabled(false);										
				}
			}	
		});
		
		// SWT's setSelection does not fire selection listeners, so each HTTP field below sets its
		// own enabled state from proxy.useProxy().
		useProxyCheck.setSelection(proxy.useProxy());		

		// Ignore hosts -- HTTP
		Label label = new Label(group, SWT.NONE);
		label.setText("Ignore hosts with addresses:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		ignoreHostsText = new Text(group, SWT.BORDER);
		ContextHelpSystem.setHelp(ignoreHostsText, "com.jaltatia.sce.help.ADD_Prefs");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		ignoreHostsText.setLayoutData(data);
		ignoreHostsText.setText(proxy.getNonProxyHosts());
		ignoreHostsText.setEnabled(proxy.useProxy());		

		// Proxy hostname -- HTTP
		label = new Label(group, SWT.NONE);
		label.setText("HTTP proxy host address:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		proxyHostText = new Text(group, SWT.BORDER);
		ContextHelpSystem.setHelp(proxyHostText, "com.jaltatia.sce.help.ADD_Prefs");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		proxyHostText.setLayoutData(data);
		proxyHostText.setText(proxy.getProxyHost());
		proxyHostText.setEnabled(proxy.useProxy());
		
		proxyHostText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				if (isUrl(proxyHostText.getText().toLowerCase())){
					MessageDialog.openError(com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(), "Proxy", "Host address cannot be a URL.  Just use the host name.");
					// Emptying the field fires this listener again, but an empty string has no
					// protocol and is not a URL, so the recursion stops after one pass.
					proxyHostText.setText("");
				}
				
			}
		});

		// Proxy port -- HTTP
		label = new Label(group, SWT.NONE);
		label.setText("HTTP proxy host port:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		proxyPortText = new Text(group, SWT.BORDER);
		ContextHelpSystem.setHelp(proxyPortText, "com.jaltatia.sce.help.ADD_Prefs");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		proxyPortText.setLayoutData(data);
		// The port stays free text; neither this page nor applySettings checks that it is numeric.
		proxyPortText.setText(proxy.getProxyPort());
		proxyPortText.setEnabled(proxy.useProxy());

		// ---- Copy HTTP proxy settings to HTTPS
		Button copySettings = new Button(composite, SWT.PUSH);
		data = new GridData(GridData.FILL_HORIZONTAL);
		copySettings.setText("Copy HTTP settings to HTTPS");
		data.grabExcessHorizontalSpace = true;
		copySettings.setLayoutData(data);
		
		// Copies all four HTTP values into the HTTPS widgets without saving anything; the change
		// only reaches the configuration on OK or Apply.
		copySettings.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// copy data from HTTP entries to HTTPS entries
				useHTTPSProxyCheck.setSelection(useProxyCheck.getSelection());
				// This setText fires the HTTPS host modify listener, so a copied value is checked
				// there too.
				proxyHTTPSHostText.setText(proxyHostText.getText());
				proxyHTTPSPortText.setText(proxyPortText.getText());
				ignoreHTTPSHostsText.setText(ignoreHostsText.getText());
				if (useHTTPSProxyCheck.getSelection()){
					proxyHTTPSHostText.setEnabled(true);
					proxyHTTPSPortText.setEnabled(true);
					ignoreHTTPSHostsText.setEnabled(true);
				}
			}	
		});
		
		// ---- HTTPS Proxy Settings
		group = new Group(composite, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);  
		group.setText("HTTPS Proxy Settings");
		group.setLayout(new GridLayout(2,true));
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);

		// Use Proxy -- HTTPS
		useHTTPSProxyCheck = new Button(group, SWT.CHECK);
		ContextHelpSystem.setHelp(useHTTPSProxyCheck, "com.jaltatia.sce.help.ADD_Prefs");
		useHTTPSProxyCheck.setText("Enable HTTPS proxy connection");
		data = new GridData(GridData.FILL_HORIZONTAL);  
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		useHTTPSProxyCheck.setLayoutData(data);		
		// Same enable and disable logic as the HTTP checkbox, applied to the HTTPS fields.
		useHTTPSProxyCheck.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if (useHTTPSProxyCheck.getSelection()){
					proxyHTTPSHostText.setEnabled(true);
					proxyHTTPSPortText.setEnabled(true);
					ignoreHTTPSHostsText.setEnabled(true);					
				}
				else {
					proxyHTTPSHostText.setEnabled(false);
					proxyHTTPSPortText.setEnabled(false);
					ignoreHTTPSHostsText.setEnabled(false);										
				}
			}	
		});
		// As with HTTP, the initial selection fires no listener, so each HTTPS field sets its
		// enabled state from useProxySecure().
		useHTTPSProxyCheck.setSelection(proxy.useProxySecure());		

		// Ignore hosts -- HTTPS
		label = new Label(group, SWT.NONE);
		label.setText("Ignore HTTPS hosts with addresses:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		ignoreHTTPSHostsText = new Text(group, SWT.BORDER);
		ContextHelpSystem.setHelp(ignoreHTTPSHostsText, "com.jaltatia.sce.help.ADD_Prefs");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		ignoreHTTPSHostsText.setLayoutData(data);
		ignoreHTTPSHostsText.setText(proxy.getSecureNonProxyHosts());
		ignoreHTTPSHostsText.setEnabled(proxy.useProxySecure());		

		// Proxy hostname -- HTTPS
		label = new Label(group, SWT.NONE);
		label.setText("HTTPS proxy host address:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		proxyHTTPSHostText = new Text(group, SWT.BORDER);
		ContextHelpSystem.setHelp(proxyHTTPSHostText, "com.jaltatia.sce.help.ADD_Prefs");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		proxyHTTPSHostText.setLayoutData(data);
		proxyHTTPSHostText.setText(proxy.getSecureProxyHost());
		proxyHTTPSHostText.setEnabled(proxy.useProxySecure());
		
		// Same URL rejection as the HTTP host field, with its own dialog title; it is likewise
		// attached after the initial setText.
		proxyHTTPSHostText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				if (isUrl(proxyHTTPSHostText.getText().toLowerCase())){
					MessageDialog.openError(com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(), "HTTPS Proxy", "Host address cannot be a URL.  Just use the host name.");
					proxyHTTPSHostText.setText("");
				}
				
			}
		});

		// Proxy port -- HTTPS
		label = new Label(group, SWT.NONE);
		label.setText("HTTPS proxy host port:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		proxyHTTPSPortText = new Text(group, SWT.BORDER);
		ContextHelpSystem.setHelp(proxyHTTPSPortText, "com.jaltatia.sce.help.ADD_Prefs");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		proxyHTTPSPortText.setLayoutData(data);
		proxyHTTPSPortText.setText(proxy.getSecureProxyPort());
		proxyHTTPSPortText.setEnabled(proxy.useProxySecure());

		// ---- Runtime license server
		group = new Group(composite, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);  
		group.setText("Runtime License Server");
		// Three equal columns: the note spans all three, and each label takes one column while its
		// text field takes two.
		group.setLayout(new GridLayout(3,true));
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);

		// Note
		label = new Label(group, SWT.NONE);
		label.setText("Only needed if you have a platform (Voice Portal or IR) accessing\n" +
				"your application from the development environment");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);

		// Runtime license
		
		label = new Label(group, SWT.NONE);
		label.setText("Server URI:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		
		licenseServerText = new Text(group, SWT.BORDER);
		ContextHelpSystem.setHelp(licenseServerText, "com.jaltatia.sce.help.ADD_Prefs");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		licenseServerText.setLayoutData(data);
		licenseServerText.setText(license.getLicenseServerURL());

		label = new Label(group, SWT.NONE);
		label.setText("License Check Timeout:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		
		licenseCheckTOText = new Text(group, SWT.BORDER);
		ContextHelpSystem.setHelp(licenseCheckTOText, "com.jaltatia.sce.help.ADD_Prefs");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		licenseCheckTOText.setLayoutData(data);
		// The int timeout is shown in decimal; for example 30 appears as "30".
		licenseCheckTOText.setText(Integer.toString(license.getLicenseCheckTimeout()));

		// A missing key yields the store's default string, which is not "true", so the checkbox
		// starts cleared.
		String deleteContextStr = this.getPreferenceStore().getString("com.jaltatia.sce.general.contextfiledelete");
		boolean deleteContextEnabled = deleteContextStr.equals("true");
		
		group = new Group(composite, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);  
		group.setText("Context Files");
		group.setLayout(new GridLayout(3,true));
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);
		
		// Unlike the other settings, this one lives in the plugin preference store rather than the
		// application configuration.
		contextFileDelete = new Button(group, SWT.CHECK);
		ContextHelpSystem.setHelp(contextFileDelete, "com.jaltatia.sce.help.ADD_Prefs");
		contextFileDelete.setText("Remove context files on project close");
		data = new GridData(GridData.FILL_HORIZONTAL);  
		data.horizontalSpan = 3;
		data.grabExcessHorizontalSpace = true;
		contextFileDelete.setLayoutData(data);		
		contextFileDelete.setSelection(deleteContextEnabled);
		
		// Secure Fetch port
		group = new Group(composite, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);  
		group.setText("Secure Fetch");
		group.setLayout(new GridLayout(3,true));
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);
		
		label = new Label(group, SWT.NONE);
		label.setText("Secure Fetch Port:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		
		secureFetchPortText = new Text(group, SWT.BORDER);
		ContextHelpSystem.setHelp(secureFetchPortText, "com.jaltatia.sce.help.ADD_Prefs");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		secureFetchPortText.setLayoutData(data);
		// The port comes from proxy settings as a string and is shown unchanged.
		secureFetchPortText.setText(proxy.getSecureFetchPort());
		
		// Set last, so the flag is true only when every widget above was created.
		isUIInitialized = true;

		return composite;
	}

	/*
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() 
	{
		IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

		// Values are read from the current configuration, which applySettings updates in place, so
		// this shows the last applied settings.
		IApplicationConfiguration config = ctrl.getConfig();
		
		// With no configuration, or when only the fallback label was built, there are no widgets
		// to reset, so nothing is done.
		if(config == null || isUIInitialized == false)
		{
			return;
		}

		// Each checkbox gets setSelection and each field an explicit setEnabled, because
		// setSelection does not run the checkbox listeners.
		IProxySettings proxy = config.getProxySettings();
		ILicenseConfig license = config.getLicenseConfig();
		// HTTP Proxy Settings
		useProxyCheck.setSelection(proxy.useProxy());
		ignoreHostsText.setText(proxy.getNonProxyHosts());
		// This setText runs the host modify listener, so a URL-like stored host would be rejected
		// and cleared here.
		proxyHostText.setText(proxy.getProxyHost());
		proxyPortText.setText(proxy.getProxyPort());
		proxyHostText.setEnabled(proxy.useProxy());
		proxyPortText.setEnabled(proxy.useProxy());
		ignoreHostsText.setEnabled(proxy.useProxy());
		
		// HTTPS Proxy settings
		useHTTPSProxyCheck.setSelection(proxy.useProxySecure());
		ignoreHTTPSHostsText.setText(proxy.getSecureNonProxyHosts());
		proxyHTTPSHostText.setText(proxy.getSecureProxyHost());
		proxyHTTPSPortText.setText(proxy.getSecureProxyPort());
		proxyHTTPSHostText.setEnabled(proxy.useProxySecure());
		proxyHTTPSPortText.setEnabled(proxy.useProxySecure());
		ignoreHTTPSHostsText.setEnabled(proxy.useProxySecure());

		licenseServerText.setText(license.getLicenseServerURL());
		licenseCheckTOText.setText(Integer.toString(license.getLicenseCheckTimeout()));
		secureFetchPortText.setText(proxy.getSecureFetchPort());
		
		// disable the context file option on defaults
		contextFileDelete.setEnabled(false);
		
		// The parent resets its own state after the widgets are refilled.
		super.performDefaults();
	}
	/**
	 * Saves the changed settings.
	 */
	private void applySettings() 
	{
		IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

		// The implementation type is taken directly so the save call below can be made on it.
		final ApplicationConfigurationImpl config = ctrl.getConfig();

		if(config == null || isUIInitialized == false)
		{
			return;
		}
		// Casts give access to the setters; a configuration that returns other implementations
		// would throw ClassCastException here.
		ProxyImpl proxy = (ProxyImpl)config.getProxySettings();
		LicenseImpl license = (LicenseImpl)config.getLicenseConfig();
		
		// All widget values are read before any config setter is called, so the comparisons below
		// use a consistent snapshot.
		boolean useProxy = useProxyCheck.getSelection();
		String proxyHostStr = proxyHostText.getText();
		String proxyPortStr = proxyPortText.getText();
		String ignoreHostsStr = ignoreHostsText.getText();
		
		boolean useHTTPSProxy = useHTTPSProxyCheck.getSelection();
		String proxyHTTPSHostStr = proxyHTTPSHostText.getText();
		String proxyHTTPSPortStr = proxyHTTPSPortText.getText();
		String ignoreHTTPSHostsStr = ignoreHTTPSHostsText.getText();
		
		String licenseServerStr = licenseServerText.getText();
		String licenseCheckTOStr = licenseCheckTOText.getText();
		// Any text that does not parse as an int becomes 0: "abc", an empty field and
		// "99999999999", which overflows int, all give 0.
		int checkTimeout = 0;
		try{
			checkTimeout = Integer.parseInt(licenseCheckTOStr);
		}
		catch(Exception e){
			// Invalid -- reset to 0
			checkTimeout = 0;;
		}
		// Writing the parsed number back makes the field show the stored value, e.g. "abc" becomes
		// "0".
		licenseCheckTOText.setText(Integer.toString(checkTimeout));

		String secureFetchPortStr = secureFetchPortText.getText();
		
		// Each differing field sets this, so an OK with no edits makes no save call.
		boolean doUpdate = false;
		
		// Each check compares the stored value with the widget value and calls the setter only on
		// a difference; the setter names are used as declared.
		if(proxy.useProxy() != useProxy)
		{
			proxy.setUsePoxy(useProxy);
			doUpdate = true;
		}
		if(!proxy.getNonProxyHosts().equals(ignoreHostsStr))
		{
			proxy.setNonProxyHosts(ignoreHostsStr);
			doUpdate = true;
		}
		if(!proxy.getProxyHost().equals(proxyHostStr))
		{
			proxy.setProxyHost(proxyHostStr);
			doUpdate = true;
		}
		if(!proxy.getProxyPort().equals(proxyPortStr))
		{
			proxy.setProxyPort(proxyPortStr);
			doUpdate = true;
		}
		if(proxy.useProxySecure() != useHTTPSProxy)
		{
			proxy.setSecureUsePoxy(useHTTPSProxy);
			doUpdate = true;
		}
		if(!proxy.getSecureNonProxyHosts().equals(ignoreHTTPSHostsStr))
		{
			proxy.setSecureNonProxyHosts(ignoreHTTPSHostsStr);
			doUpdate = true;
		}
		if(!proxy.getSecureProxyHost().equals(proxyHTTPSHostStr))
		{
			proxy.setSecureProxyHost(proxyHTTPSHostStr);
			doUpdate = true;
		}
		if(!proxy.getSecureProxyPort().equals(proxyHTTPSPortStr))
		{
			proxy.setSecureProxyPort(proxyHTTPSPortStr);
			doUpdate = true;
		}
		if(!license.getLicenseServerURL().equals(licenseServerStr))
		{
			license.setLicenseServerURL(licenseServerStr);
			doUpdate = true;
		}
		// Compared as ints, so "030" and "30" both parse to 30 and count as unchanged when 30 is
		// stored.
		if(license.getLicenseCheckTimeout() != checkTimeout)
		{
			license.setLicenseCheckTimeout(checkTimeout);
			doUpdate = true;
		}
		if(!proxy.getSecureFetchPort().equals(secureFetchPortStr))
		{
			proxy.setSecureFetchPort(secureFetchPortStr);
			doUpdate = true;
		}

		if(doUpdate == true)
		{
			// A single save covers every proxy and license change made above.
			config.save();
		}	 
		
		// The context flag is handled separately from doUpdate and is written to the preference
		// store only when the checkbox differs from the stored string.
		String deleteContextStr = this.getPreferenceStore().getString("com.jaltatia.sce.general.contextfiledelete");
		boolean deleteContextEnabled = deleteContextStr.equals("true");
		if(deleteContextEnabled != contextFileDelete.getSelection())
		{
			this.getPreferenceStore().setValue("com.jaltatia.sce.general.contextfiledelete", contextFileDelete.getSelection());
		}
		
		// apply the proxy configuration
		try{
			// Runs on every apply, even when nothing changed, so proxy setup follows the current
			// configuration; failures are logged as warnings and do not stop the page from
			// closing.
			Proxy.setupProxy();
		}
		catch(Exception e){
			Log.log(IStatus.WARNING, "Error configuring proxies.",e, CorePlugin.getPluginId());
		}
	}
	
	/*
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk()
	{
		// apply the settings
		applySettings();
		// Settings are applied before the parent's performOk, which returns true and lets the
		// dialog close.
		return super.performOk();
	}
	
	/*
	 * @see PreferencePage#performApply()
	 */
	protected void performApply()
	{
		// apply the settings
		applySettings();
		// JFace's PreferencePage.performApply calls performOk, so applySettings runs a second
		// time; that pass finds no differences and skips the save, but it calls Proxy.setupProxy
		// again.
		super.performApply();
	}
}
