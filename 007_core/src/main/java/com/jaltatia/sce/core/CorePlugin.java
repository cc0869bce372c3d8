package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.CORE;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.core.debug.BreakpointManager;
import com.jaltatia.sce.core.internal.PDCProjectVersionUpgradeMgr;
import com.jaltatia.sce.core.internal.PluggableConnector;
import com.jaltatia.sce.core.internal.RuntimeVersionCheck;
import com.jaltatia.sce.core.internal.WorkspaceController;
import com.jaltatia.sce.core.internal.langbundle.LocalizationBundleMgr;
import com.jaltatia.sce.core.internal.modules.ModuleManager;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.utils.HelpInstallHandler;
import com.jaltatia.sce.core.utils.LicenseReadmeCopier;
import com.jaltatia.sce.runtimecommon.Proxy;
import com.jaltatia.sce.runtimecommon.config.impl.ApplicationConfigurationImpl;
import com.jaltatia.sce.runtimecommon.config.impl.ICHostImpl;
import com.jaltatia.sce.runtimecommon.config.impl.ICVOXConfigImpl;
import com.jaltatia.sce.runtimecommon.config.impl.ICVRUSMConfigImpl;
import com.jaltatia.sce.runtimecommon.config.impl.ICVRUSMHostImpl;
import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CorePlugin extends AbstractUIPlugin
{

  /**
   * <code>true</code> if copying readme file. The field is used for debug purposes
   */
  private static final boolean COPY_README = false; 
  
  private static final String PROP_SSL_TRUSTSTORE = "javax.net.ssl.trustStore"; //$NON-NLS-1$
  private static final String PROP_SSL_TRUSTSTORE_PWD = "javax.net.ssl.trustStorePassword"; //$NON-NLS-1$

  // The shared instance.
  private static CorePlugin plugin;

  // Resource bundle.
  private ResourceBundle resourceBundle;

  //workspace controller
  private IWorkspaceController workspaceController = null;

  // module manager
  private IModuleManager moduleManager = null;

  private QualifiedName resourceValid;

  
  // The license manager.  Initalized when the application starts.
  private LicenseManager licenseManager;

  //codegen module variable owner
  public static final String CORE_VARIABLE_OWNER = "com.jaltatia.sce.core"; //$NON-NLS-1$
  
  /**
   * Preference key to store last version of displayed EULA in the preference store.
   * Value of the key shell contain version this happened for.
   */
  private static final String PREF_KEY_EULA_DISPLAYED = "EULAreadme.lastVersionDISPLAYED"; //$NON-NLS-1$

  /**
   * The constructor.
   */
  public CorePlugin()
  {
    plugin = this;

    try
    {
      resourceBundle = ResourceBundle.getBundle("com.jaltatia.sce.core.CorePluginResources"); //$NON-NLS-1$
    }
    catch (MissingResourceException x)
    {
      resourceBundle = null;
    }

    resourceValid = new QualifiedName("com.jaltatia.sce", "resourcevalid"); //$NON-NLS-1$ //$NON-NLS-2$
    
    workspaceController = new WorkspaceController();
    
    final WorkspaceController c = (WorkspaceController)workspaceController;
    // The constructor needs the standard display to queue startup work on the UI thread; without
    // one, loading stops with IllegalStateException.
    Display d = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay();
    if (d == null) {
      Log.logErrorMessage("Unable to find UI thread.  Aborting Orchestration Designer Core loading.", //$NON-NLS-1$
        CORE_VARIABLE_OWNER);
      throw new IllegalStateException("Unable to find UI thread."); //$NON-NLS-1$
    }
    // Deferred to the UI thread because the project checks and localization updates below open
    // dialogs and need a Shell.
    d.asyncExec(new Runnable() {
      public void run() {
          // Extensions are loaded first so that supported projects and nature lookups see every
          // contributed nature.
          c.loadExtensions();
          IProject [] openProjects = BaseWorkspaceController.getSupportedProjects(IWorkspaceController.ALL_NATURES);
          
          new RuntimeVersionCheck().checkProjectVersions(openProjects);
          c.getProjectVersionUpgradeMgr().projectIDEUpdateCheck(openProjects);
          
          //Check PDC for project version changes.          
          PDCProjectVersionUpgradeMgr pdcMgr = new PDCProjectVersionUpgradeMgr();
          pdcMgr.projectIDEUpdateCheck(openProjects);
        
        //code to verify the language of the projects
        checkProjectLocBundles(openProjects);
        
        // Runs after the project version checks, so admin configuration defaults are applied only
        // once projects are upgraded.
        initializeAdminConfiguration();
        
        try
        {
          Proxy.setupProxy();
        }
        catch (Exception e)
        {
          Log.log(Status.WARNING, "Error configuring proxies.", e, getPluginId()); //$NON-NLS-1$
        }        
        
        //Check the connector configurations for the projects
        try
        {
          // Projects are fetched again here; any failure in connector checks or context updates is
          // logged without stopping the later steps.
          IProject[] projects = BaseWorkspaceController.getSupportedProjects(IWorkspaceController.ALL_NATURES);
          Collection<PluggableConnector> connectors = PluggableConnector.getRegisteredConnectors();
          for(PluggableConnector connector : connectors)
          {
            connector.getConfig().checkConnectorConfigurationForProjects(projects, new NullProgressMonitor());
          }
          
          WorkspaceController wsc = (WorkspaceController)CorePlugin.getDefault().getWorkspaceController();
          for(IProject project : projects)
          {
            wsc.updateContext(project);
          }
          
        }
        catch (Exception e)
        {
          Log.logException(e, getPluginId());
        }                
        
        //Initialize breakpoint manager
        BreakpointManager.getInstance();
      }

    });


  }

  /**
   * Returns the shared instance.
   */
  public static CorePlugin getDefault()
  {
    return plugin;
  }

  public static IWorkspace getWorkspace()
  {
    return ResourcesPlugin.getWorkspace();
  }

  /**
   * Returns the string from the plugin's resource bundle,
   * or 'key' if not found.
   */
  public static String getResourceString(String key)
  {
    // A missing bundle leaves resourceBundle null, so this call throws NullPointerException rather
    // than returning the key.
    ResourceBundle bundle = CorePlugin.getDefault().getResourceBundle();
    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }

  /**
   * Returns the plugin's resource bundle,
   */
  public ResourceBundle getResourceBundle()
  {
    return resourceBundle;
  }

  public IWorkspaceController getWorkspaceController()
  {
    return workspaceController;
  }

  public IModuleManager getModuleManager()
  {
    // Lazily created; when construction fails it stays null, so the next call tries again and
    // callers must handle null.
    if (moduleManager == null)
    {
      try
      {
        moduleManager = new ModuleManager();
      }
      catch (Exception e)
      {
        moduleManager = null;
        Log.logException(e, getPluginId());
        e.printStackTrace();
      }
    }
    return moduleManager;
  }

  public static String getPluginId()
  {
    return CorePlugin.getDefault().getBundle().getSymbolicName();
  }

  /**
   * @return Returns the resourceValid.
   */
  public QualifiedName getResourceValid()
  {
    return resourceValid;
  }

  /**
   * Initialize the license manager.
   */
  void initializeLicenseManager() throws Exception
  {
    // Setting the system property sage.ignorelicense=true skips the license check completely,
    // leaving licenseManager null, so isLicenseValid reports true.
    if (System.getProperty("sage.ignorelicense", "false").equals("true")) //$NON-NLS-1$ //$NON-NLS-2$
      return;
    licenseManager = new LicenseManager(new LicenseManager.LicenseStore()
    {
      public boolean contains(String key)
      {
        return getPreferenceStore().contains(key);
      }

      public void putString(String key, String value)
      {
        getPreferenceStore().putValue(key, value);
      }

      public String getString(String key)
      {
        return getPreferenceStore().getString(key);
      }
    });

    // Check to see if we have a valid license.
    if (!licenseManager.isLicenseValid())
    {
      CORE.showMessage(4, "Orchestration Designer", licenseManager //$NON-NLS-1$
          .getLastErrorMessage());

      // Its perspectives, views and editors leave the workbench pages as the workbench shuts down (the restart asked
      // for below, or a later exit), also those opened after the refusal, so no start restores them.
      PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener()
      {
        public boolean preShutdown(IWorkbench workbench, boolean forced)
        {
          for (IWorkbenchWindow window : workbench.getWorkbenchWindows())
          {
            for (IWorkbenchPage page : window.getPages())
            {
              if (page.getPerspective() != null && page.getPerspective().getId().startsWith("com.jaltatia.")) //$NON-NLS-1$
                page.setPerspective(workbench.getPerspectiveRegistry().findPerspectiveWithId(
                    workbench.getPerspectiveRegistry().getDefaultPerspective()));
              for (IPerspectiveDescriptor perspective : page.getOpenPerspectives())
              {
                if (perspective.getId().startsWith("com.jaltatia.")) //$NON-NLS-1$
                  page.closePerspective(perspective, false, false);
              }
              for (IViewReference view : page.getViewReferences())
              {
                if (view.getId().startsWith("com.jaltatia.")) //$NON-NLS-1$
                  page.hideView(view);
              }
              List<IEditorReference> editors = new ArrayList<IEditorReference>();
              for (IEditorReference editor : page.getEditorReferences())
              {
                if (editor.getId().startsWith("com.jaltatia.")) //$NON-NLS-1$
                  editors.add(editor);
              }
              if (!page.closeEditors(editors.toArray(new IEditorReference[editors.size()]), true) && !forced)
                return false;
            }
          }
          return true;
        }

        public void postShutdown(IWorkbench workbench)
        {
        }
      });

      // Disable the plugin: every plug-in of the designer (com.jaltatia.*) leaves the platform
      // configuration's bundle list (osgi.bundles of config.ini), so the framework uninstalls it at the
      // next start, as a disabled feature's plug-ins were; a restart is needed for the change to take effect.
      BundleContext context = getBundle().getBundleContext();
      List<String> designer = new ArrayList<String>();
      for (Bundle bundle : context.getBundles())
      {
        if (bundle.getSymbolicName() != null && bundle.getSymbolicName().startsWith("com.jaltatia.")) //$NON-NLS-1$
          designer.add(new File(bundle.getLocation()).getName());
      }
      File configIni = new File(Platform.getConfigurationLocation().getURL().getPath(), "config.ini"); //$NON-NLS-1$
      Properties config = new Properties();
      if (configIni.exists())
      {
        try (InputStream in = new FileInputStream(configIni))
        {
          config.load(in);
        }
      }
      StringBuilder bundles = new StringBuilder();
      for (String entry : context.getProperty("osgi.bundles").split(",")) //$NON-NLS-1$ //$NON-NLS-2$
      {
        // an entry, less its start options, names the plug-in's file, as the bundle's location does
        if (!designer.contains(new File(entry.trim().replaceFirst("@[^@/]*$", "")).getName())) //$NON-NLS-1$ //$NON-NLS-2$
          bundles.append(bundles.length() == 0 ? "" : ",").append(entry.trim()); //$NON-NLS-1$ //$NON-NLS-2$
      }
      config.setProperty("osgi.bundles", bundles.toString()); //$NON-NLS-1$
      // the extension registry checks its cache against the installed bundles, so their extensions leave it too
      config.setProperty("osgi.checkConfiguration", "true"); //$NON-NLS-1$ //$NON-NLS-2$
      try (OutputStream out = new FileOutputStream(configIni))
      {
        config.store(out, null);
      }
      if (MessageDialog.openQuestion(com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(),
        "Orchestration Designer", //$NON-NLS-1$
        "Orchestration Designer has been disabled but you must restart the workbench for the changes to take effect.\nWould you like to restart the workbench now?")) //$NON-NLS-1$
      {
        PlatformUI.getWorkbench().restart();
      }
    }
    else
    {
      // If it is valid, make sure it has not expired.  If it is about to expire, warn the user.
      Calendar expiration = Calendar.getInstance();
      
      //get the expiration date
      expiration.setTime(licenseManager.getExpirationDate());
      
      //set the expiration date to be the difference between the current time 
      expiration.setTimeInMillis(expiration.getTimeInMillis()-System.currentTimeMillis());
      
      //retrieve the current day of the year
      int daysLeft = expiration.get(Calendar.DAY_OF_YEAR);

      //if our license is new
      if (licenseManager.isNewLicense())
      {
        //welcome the user and remind them that they are using an evaluation license.
        CORE.showMessage(1, "Jaltatia Aura Orchestration Designer", //$NON-NLS-1$
          "Welcome to Orchestration Designer.  You have a " + daysLeft + " day evaluation license.\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "Your license expires on " + LicenseManager.getDateString(licenseManager.getExpirationDate())); //$NON-NLS-1$
      }//if less than or equal seven days
      // This check also runs for new licenses, so a new license with 7 or fewer days shows both
      // messages.
      if (daysLeft <= 7)
      {
        //notify the user that they are running low on days on their evaluation license
        CORE.showMessage(2, "Orchestration Designer", "You have " + daysLeft + " day" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + (daysLeft == 1 ? "" : "s") + " left on your evaluation license."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
    }
  }

  /**
   * Check the validity of the license.
   * 
   * @return True if the license is valid.
   */
  public boolean isLicenseValid()
  {
    // With no license manager (for example, when licensing is ignored), the license is treated as
    // valid.
    if (licenseManager != null)
    {
      return licenseManager.isLicenseValid();
    }
    return true;
  }

  /**
   * This method is called upon plug-in activation
   */
  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    Display d = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay();
    if (d == null) {
      Log.logErrorMessage("Unable to find UI thread.  Aborting Orchestration Designer Core loading.", //$NON-NLS-1$
          CORE_VARIABLE_OWNER);
      throw new IllegalStateException("Unable to find UI thread."); //$NON-NLS-1$
    }
    // Help files and readmes are copied and the SSL properties set before the EULA dialog; one
    // exception skips every later step and is only logged. The license is checked after them,
    // whatever they did.
    d.asyncExec(new Runnable() {
      @Override
      public void run() {
        try {
          HelpInstallHandler helpHandler = new HelpInstallHandler();
          helpHandler.copyHelpFiles();
          LicenseReadmeCopier lrc = new LicenseReadmeCopier();
          lrc.copyReadmeFiles();
          
          // setup ssl certificate
          setSystemSSLTruststoreProperties();
        
          // display the EULA read me if not yet shown for this version
          displayReleaseReadMe();      
        } catch (Throwable e) {
          Log.log(e, getPluginId());
        }
        try {
          // evaluation license check
          initializeLicenseManager();
        } catch (Exception e) {
          Log.log(e, getPluginId());
        }
      }
    });
 
    //Listen for changes to the Tomcat preferences
    TomcatLauncherPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(new TomcatPropertyChangeListener());
  }

  /**
   * Show the EULA read me file once per installed version
   * 
   * @throws IOException
   */
  private void displayReleaseReadMe() throws IOException {
    String pluginId = "com.jaltatia.sce.core"; //$NON-NLS-1$
    Bundle coreBundle = Platform.getBundle(pluginId);
    if(coreBundle == null){
      return;
    }        
    String version = coreBundle.getHeaders().get("Bundle-Version"); //$NON-NLS-1$
    
    IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
    // The EULA is shown once per bundle version; it is recorded as shown only when the dialog
    // returns 0.
    if(store.getString(PREF_KEY_EULA_DISPLAYED).equals(version)){
      return;
    }      
    URL installURL= Platform.getInstallLocation().getURL();
    if(installURL != null){
      // Concatenated directly onto the install URL path, so the path is assumed to end with a
      // separator.
      File readmeFile = new File(installURL.getPath() +"readme/readme_JaltatiaEULAOD.mht"); //$NON-NLS-1$
      if(readmeFile.exists()){
        LicenseDialog l  = new LicenseDialog(com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell());
        int result = l.open();
        if(result == 0){
          store.setValue(PREF_KEY_EULA_DISPLAYED, version);
        }
      }
    }
  } 
  
  public ILocalizationBundleManager getLocalizationBundleManager() {
    return new LocalizationBundleMgr();
  }
  
  /**
   * To get the IResourceCopyProcessor from the copyMgr extension point
   */
  public Collection<IResourceCopyProcessor> getResourceCopyProcessors()
  {
    final IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
        .getExtensionPoint("com.jaltatia.sce.core.resourceCopyMgr");//$NON-NLS-1$
    List<IResourceCopyProcessor> processors = new ArrayList<IResourceCopyProcessor>();
    for (IConfigurationElement element : extensionPoint.getConfigurationElements()) {
      // Only copyMgr elements are loaded; a processor that fails to load is logged with its kind
      // and skipped, so the list may be partial or empty.
      if (element.getName().equals("copyMgr")) {//$NON-NLS-1$
        try {
          IResourceCopyProcessor rcp = (IResourceCopyProcessor)element.createExecutableExtension("class");//$NON-NLS-1$
          processors.add(rcp);
        } catch (CoreException e) {
          Log.log(Status.WARNING, "Unable to load resource copy processor: " + element.getAttribute("kind"), e, getPluginId());//$NON-NLS-1$
        }
      }
    }
    return processors;
  }
  
  
  /**
   * To get the IResourceCopyProcessor from the copyMgr extension point
   * @throws CoreException throws if error during reading from extension point
   */
  public IResourceCopyProcessor getResourceCopyProcessor(String resourceProviderId) throws CoreException
  {
    final IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
      .getExtensionPoint("com.jaltatia.sce.core.resourceCopyMgr"); //$NON-NLS-1$
    for (IConfigurationElement element : extensionPoint.getConfigurationElements()) {
      // A contributed element with no kind attribute causes a NullPointerException here; when
      // nothing matches, the method returns null.
      if (element.getAttribute("kind").equals(resourceProviderId)) {  //$NON-NLS-1$
        return
          (IResourceCopyProcessor)element.createExecutableExtension("class"); //$NON-NLS-1$
      }
    }
    return null;
  }
  
  /**
   * Method to check the language of projects
   * 
   * @param projects
   */
  public void checkProjectLocBundles(IProject[] projects)
  {
    Shell shell = null;

    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    // Falls back to the display's active shell when there is no workbench window; it throws if
    // neither is found, so call it on the UI thread.
    if (window == null || (shell = window.getShell()) == null)
    {
      shell = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell();
    }

    if (shell == null)
      throw new IllegalStateException("Could not find Shell.  This must be invoked from a UI thread!");//$NON-NLS-1$
  
    ILocalizationBundleManager localizationBundleMgr = getLocalizationBundleManager();
    localizationBundleMgr.updateProjectLocalizationBundleRefs(projects, shell);    
  }
  
  /**
   * Adds the default VOX and VRUSM simulator hosts to the admin configuration
   * when no hosts are configured, and enables VOX and VRUSM.
   */
  private void initializeAdminConfiguration()
  {
    IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController() ;
    ApplicationConfigurationImpl config = ctrl.getConfig();
    
    IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
    
    // The simulator defaults are added only once; the preference flags are set even when hosts
    // already exist, so a user who later deletes every host does not get the defaults back.
    if( config != null && store != null )
    {
      ICVOXConfigImpl icVOXConfig = (ICVOXConfigImpl)config.getICVOXConfig();
      //Checking for hosts if available
      if(icVOXConfig.getICHosts().length == 0 )
      {
        // Check the preference store to see if we have added the default simulator before
        // if so, just respect the users choice, otherwise add the default configuration for the simulator.
        boolean value = !store.getBoolean(ICorePreferenceConstants.ADDED_DEFAULT_VOX_SIMULATOR);
        if(value)
        {
          //Create the host
          ICHostImpl host = new ICHostImpl("voxtoicc", "VOX", "3000", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
          // Add extensions 
          host.addExtenstion("0");  //$NON-NLS-1$
  
          //Add host to the config
          icVOXConfig.add(host);
        }
        
        //Enable VOX on the config
        icVOXConfig.setEnableVOX(true);
        config.save();
      }
      // Set outside the empty-host check, so once any VOX host has existed, the default simulator
      // is never added.
      store.setValue(ICorePreferenceConstants.ADDED_DEFAULT_VOX_SIMULATOR, true);
  
      ICVRUSMConfigImpl icVRUSMConfig = (ICVRUSMConfigImpl)config.getICVRUSMConfig();
      
      //Checking for hosts if available
      if(icVRUSMConfig.getICVRUSMHosts().length == 0 )
      {
        // Check the preference store to see if we have added the default simulator before
        // if so, just respect the users choice, otherwise add the default configuration for the simulator.
        boolean value = !store.getBoolean(ICorePreferenceConstants.ADDED_DEFAULT_VRUSM_SIMULATOR);
        if(value)
        {
          //Create the host
          ICVRUSMHostImpl VRUSMhost  = new ICVRUSMHostImpl("VRUSM", "3001", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            
          // Add host to the config
          icVRUSMConfig.add(VRUSMhost);
        }
            
        // Whenever the host list is empty, the ping timeout is forced to 0 and VRUSM is enabled,
        // whether or not the default host was added.
        icVRUSMConfig.setPingTimeout(0);
        icVRUSMConfig.setEnableVRUSM(true);
        config.save();
      }
      store.setValue(ICorePreferenceConstants.ADDED_DEFAULT_VRUSM_SIMULATOR, true);
    }      
  }
  
  
  /** 
   * Set system SSL Truststore properties if defined through preference keys
   * 
   * @return <code>true</code> if system truststore properties were set successfully
   * @throws Exception if error occurred
   */
  public static boolean setSystemSSLTruststoreProperties() throws Exception {
    IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
    
    String loc  = store.getString(ICorePreferenceConstants.PREF_KEYSTORE_LOCATION);
    // An empty location leaves the JVM truststore properties unchanged and returns false.
    if(loc == null || loc.length() <= 0){
      return false;
    }
    /* Get encrypted value */
    String encPwd  = store.getString(ICorePreferenceConstants.PREF_KEYSTORE_PASSWORD);
    // The stored password is kept encrypted in preferences and decrypted here before being placed
    // in a system property.
    String pwd = new String(Crypto.decrypt(encPwd.getBytes()));
    System.setProperty(PROP_SSL_TRUSTSTORE, loc);
    System.setProperty(PROP_SSL_TRUSTSTORE_PWD, pwd);
    return true;
  }
}
