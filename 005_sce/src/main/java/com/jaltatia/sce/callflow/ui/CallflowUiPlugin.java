package com.jaltatia.sce.callflow.ui;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.utils.StringComparator;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.ui.AbstractScePlugin;
import com.jaltatia.sce.core.utils.ConfigurationSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * This is the class which controls the bundle lifecycle and deals with the
 * plug-in preferences for workflow UI.
 */
public class CallflowUiPlugin extends AbstractScePlugin {

  /**
   * Filled lazily by getPluginId from the bundle symbolic name, so it stays null until that is
   * first called.
   */
  private static String PLUGIN_ID = null;

  private static final String CALLFLOW_UI_CONFIG_DOC = "config/callflowui.xml";

  private static CallflowUiPlugin plugin;

  private ResourceBundle resourceBundle;

  private ICallflowUIController controller = null;

  /**
   * The constructor.
   */
  public CallflowUiPlugin() {
    // The shared instance is set in the constructor, so getDefault works before start runs.
    plugin = this;
    try {
      this.resourceBundle = ResourceBundle
          .getBundle("com.jaltatia.sce.callflow.ui.UiPluginResources");
    } catch (MissingResourceException x) {
      this.resourceBundle = null;
    }
  }

  /**
   * This method is called upon plug-in activation.
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // The controller is created and registered as a project listener before the configuration
    // document loads. A missing bundle only nulls resourceBundle and skips nothing that comes
    // earlier.
    try {
      // Create & set the controller to use for callflow UI
      setController(new CallflowUIController());

      // Attach the callflow UI controller as a listener to project changes
      IWorkspaceController wkspace = CorePlugin.getDefault()
          .getWorkspaceController();
      // CHECKSTYLE:OFF
      wkspace.addProjectChangeListener(getController()
          .getProjectChangeListener());
      // CHECKSTYLE:ON

      this.resourceBundle = ResourceBundle
          .getBundle("com.jaltatia.sce.callflow.ui.UiPluginResources");
    } catch (MissingResourceException x) {
      this.resourceBundle = null;
    }
    try {
      URL cfgDoc = FileLocator.find(getBundle(), new Path(
          CALLFLOW_UI_CONFIG_DOC), null);
      ConfigurationSupport cfg = new ConfigurationSupport(this);
      cfg.setUrlConfigDocument(cfgDoc);
      cfg.execute();
    } catch (Exception e) {
      e.printStackTrace();
      // PLUGIN_ID may still be null here, since it is read directly rather than through
      // getPluginId.
      Log.log(e, PLUGIN_ID);
      // Any configuration failure clears the shared instance, after which getDefault returns null.
      plugin = null;
    }
  }

  /**
   * Returns the shared instance.
   * 
   * @return the default
   */
  public static CallflowUiPlugin getDefault() {
    return plugin;
  }

  /**
   * @return PLUGIN_ID
   */
  public static String getPluginId() {
    if (PLUGIN_ID == null) {
      PLUGIN_ID = getDefault().getBundle().getSymbolicName();
    }

    return PLUGIN_ID;
  }

  /**
   * Returns the defined workspace.
   * 
   * @return Workspace
   */
  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

  /**
   * @param key
   * @return Returns the string from the plugin's resource bundle, or
   *         <code>key</code> if not found.
   */
  public static String getResourceString(String key) {
    // The bundle is null if the resource bundle was missing, and getString would then throw a
    // NullPointerException instead of returning the key.
    ResourceBundle bundle = CallflowUiPlugin.getDefault().getResourceBundle();

    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  /**
   * @return the plugin's resource bundle
   */
  public ResourceBundle getResourceBundle() {
    return this.resourceBundle;
  }

  /**
   * @param className
   * @return Returns an instance of a class specified by the 'className'
   */
  public Class lookupClass(String className) throws ClassNotFoundException {
    return Class.forName(className);
  }

  /**
   * <code>newInstance</code> method is defined to instantiate an instance of
   * class type specified by className parameter
   * @param className
   * @param parameterTypes
   * @param parameters
   * @return return an instance of the evaluated class type which evaluated with
   *         parameters from the class name
   * @throws InvocationTargetException
   * @throws NoSuchMethodException
   * @throws ClassNotFoundException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public Object newInstance(String className, Class[] parameterTypes,
      Object[] parameters) throws InvocationTargetException,
      NoSuchMethodException, ClassNotFoundException, IllegalAccessException,
      InstantiationException {
    Object object = null;
    Class<?> itemClass = lookupClass(className);
    // A null or empty parameterTypes uses the no-argument constructor and ignores parameters.
    if ((parameterTypes == null) || (parameterTypes.length == 0)) {
      object = itemClass.newInstance();
    } else {
      Constructor constructor = itemClass.getConstructor(parameterTypes);
      object = constructor.newInstance(parameters);
    }
    return object;
  }

  /**
   * @return controller
   */
  public ICallflowUIController getController() {
    return this.controller;
  }

  /**
   * @param controller
   */
  public void setController(ICallflowUIController controller) {
    this.controller = controller;
  }

  /**
   * @param statusList
   */
  public static void displayPasteProblemResults(List<IStatus> statusList) {
    if ((statusList == null) || statusList.isEmpty()) {
      return;
    }

    MultiStatus status = new MultiStatus(getPluginId(), IStatus.OK,
        statusList.toArray(new IStatus[statusList.size()]),
        "Paste operation completed with problems.", null);
    ResourcesPlugin.getPlugin().getLog().log(status);

    IPreferenceStore prefStore = getDefault().getPreferenceStore();
    // Dialogs are skipped only when the stored value is "always", which the toggle dialogs write
    // when their box is checked. OK or INFO severities log but show no dialog.
    if (!prefStore.getString("callflowEditor.displayPasteErrorWarnings")
        .equals("always")) {
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
          .getShell();

      String toggleMessage = "Do not show me this again.";

      if (status.getSeverity() == IStatus.WARNING) {
        MessageDialogWithToggle.openWarning(shell, "Orchestration Designer",
            "The paste operation completed with one or more warnings. "
                + "See error log for more details.", toggleMessage, false,
            prefStore, "callflowEditor.displayPasteErrorWarnings");
      } else if (status.getSeverity() == IStatus.ERROR) {
        MessageDialogWithToggle.openError(shell, "Orchestration Designer",
            "The paste operation completed with one or more errors. "
                + "See error log for more details.", toggleMessage, false,
            prefStore, "callflowEditor.displayPasteErrorWarnings");
      }
    }
  }

  public static Collection<String> getEventNames(IApplicationFlow flow) {
    Collection<IEventType> col = flow.getEventTypes();
    if (!col.isEmpty()) {
      Set<String> names = new TreeSet<String>(new StringComparator(true));
      // An empty entry is always present, sorted first, so the UI can offer a blank choice. The
      // TreeSet ignores case and drops names equal apart from case.
      names.add(SCE.EMPTY_STRING);
      for (IEventType evType : col) {
        String eventName = evType.getProperty("Name");
        names.add(eventName);
      }
      return names;
    }

    return Collections.emptyList();
  }
}
