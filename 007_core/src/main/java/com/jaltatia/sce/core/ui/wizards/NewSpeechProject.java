/*
 * Wizard that creates a speech project. Three pages collect the project name and location, the
 * VXML compatibility, and the language settings. On finish, the JDT page's runnable creates the
 * Java project, then a workspace operation adds the Tomcat and speech natures, lays out folders,
 * copies resources and writes the language, module, web.xml and variable files. Registered
 * extension providers then configure the result. Project change events are turned off across both
 * operations and back on after success, failure or cancellation. The language page's values are
 * saved as preferences and become the defaults the next time the wizard opens.
 */
package com.jaltatia.sce.core.ui.wizards;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.core.utils.eclipse.ConfigurationElementVisitor;
import com.jaltatia.ade.common.core.utils.eclipse.Extensions;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.j2ee.webapp.Servlet;
import com.jaltatia.ade.common.j2ee.webapp.ServletClass;
import com.jaltatia.ade.common.j2ee.webapp.ServletMapping;
import com.jaltatia.ade.common.j2ee.webapp.ServletName;
import com.jaltatia.ade.common.j2ee.webapp.UrlPattern;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ILocalizationBundle;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.SpeechNature;
import com.jaltatia.sce.core.VXMLVersion;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.internal.ProjectLanguage;
import com.jaltatia.sce.core.internal.SCENature;
import com.jaltatia.sce.core.internal.WorkspaceController;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class NewSpeechProject extends NewSageProject {

  /**
   * Created in addPages and read later by performFinish, canFinish, getLanguage, getASRLanguage,
   * createWebXmlFile and createProjectLanguageFile, so those methods work only after addPages has
   * run.
   */
  protected LanguagePage languagePage;

  /**
   * Extension point whose "provider" elements name, in their "class" attribute, an
   * INewProjectProvider; each one is called at the end of the creation operation.
   */
  private static final String NEW_PROJECT_EXTENSION_POINT_ID = "com.jaltatia.sce.core.newspeechproject";

  /**
   * Label shown in the localization combo: bundle id, then version in parentheses, so id "x" with
   * version "1.0" shows as "x (1.0)". The stored default is built with the same format so that
   * indexOf can match it against the items.
   */
  private static final String LOC_BUNDLE_DISPLAY_LABEL_FORMAT = "%s (%s)";

  /**
   * The constructor.
   */
  public NewSpeechProject() {
    setWindowTitle("New Speech Project");
  }

  /**
   * The order of the addPage calls sets the page order: main, options, language. The Java page is
   * built on top of mainPage, so its project name and location come from that page; the only use
   * here is its runnable in performFinish.
   */
  public void addPages() {
    super.addPages();

    mainPage = new NewProjectCreationPage("Page 1"); //$NON-NLS-1$
    mainPage.setTitle("Create a Speech Project");
    mainPage.setDescription("Create a new speech project by specifying a project name and location.");
    mainPage.setImageDescriptor(Images.getImageDescriptor(CorePlugin.getDefault(), "speechwizbanproj.gif"));
    addPage(mainPage);

    optionsPage = new SpeechOptionsPage();
    addPage(optionsPage);

    languagePage = new LanguagePage();
    addPage(languagePage);

    IWorkspaceRoot root = CorePlugin.getWorkspace().getRoot();
    javaPage = new NewJavaProjectWizardPage(root, mainPage);
  }

  /**
   * Help is attached only after super.createPageControls, because mainPage.getControl() has no
   * control until the page controls have been created.
   */
  public void createPageControls(Composite pageContainer) {
    super.createPageControls(pageContainer);

    // Set the help for the wizard
    ContextHelpSystem.setHelp(mainPage.getControl(),
        "com.jaltatia.sce.help.SpeechProjectWizard");
  }

  /**
   * Copies default WAV.
   * 
   * @param prj IProject
   * @param pi AbstractUIPlugin
   * @param monitor IProgressMonitor
   */
  public static void copyFetchAudio(IProject prj, AbstractUIPlugin pi,
      IProgressMonitor monitor) {

    // Names and URLs are parallel arrays: names[i] is the file name inside the plugin's data/
    // folder and also the file name created in the project's data folder. The project's data
    // folder must already exist, which performFinish ensures before calling this.
    String[] names = new String[1];
    URL[] list = new URL[names.length]; // template list
    names[0] = "ddfetchAudio.wav";

    for (int i = 0; i < names.length; i++) {
      list[i] = PluginUtils.getPluginFileURL(pi.getBundle(), "data/" + names[i]);
    }

    IFolder ifld = prj.getFolder("data");
    IFile f = null;

    for (int i = 0; i < list.length; i++) {
      f = ifld.getFile(names[i]);
      try {
        // force=true on create; the URL stream is handed straight to the workspace file.
        f.create(list[i].openStream(), true, monitor);

      } catch (Exception ex) {

        // Each failure is logged and the loop goes on, so missing audio never aborts project
        // creation.
        Log.logException(ex, CorePlugin.getPluginId());
      }
    }
  }

  /**
   * This method is called when 'Finish' button is pressed in the wizard. We
   * will create an operation and run it using wizard as execution context.
   */
  public boolean performFinish() {
    // Wrapping the JDT runnable makes the Java project creation a single workspace modification.
    // It must run before the operation below, which reads javaPage.getNewJavaProject().
    final IRunnableWithProgress op = new WorkspaceModifyDelegatingOperation(
        javaPage.getRunnable());

    // Steps run in a fixed order. Natures come first, then the Tomcat project that sets the
    // project field, then folders, then the files that are written into those folders, and
    // extension providers last, so providers see a fully built project.
    IRunnableWithProgress operation = new WorkspaceModifyOperation() {
      public void execute(IProgressMonitor monitor) throws InvocationTargetException {
        try {
          // Preferences are saved before any project work, so the entered values are remembered
          // even if a later step fails.
          optionsPage.updateDefaultPreferences();
          languagePage.updateDefaultPreferences();

          monitor.beginTask("Creating Speech Project", 100);
          // The language text doubles as a folder name. For example, "English" produces the
          // folders "English", "data/English" and "WEB-INF/src/English".
          String language = languagePage.language.getText();
          javaProject = javaPage.getNewJavaProject();
          TomcatProject.addTomcatNature(javaProject);
          SCENature.addNatureToProject(javaProject.getProject(),
              "com.jaltatia.sce.core.speechnature",
              SpeechNature.BUILDERLIST);

          // Sets the project field that the rest of this operation, the provider visitor and
          // performFinish use.
          TomcatProject tomcatPrj = createTomcatProject(javaProject);

          project = tomcatPrj.getProject();

          // Folder initialisation
          Resources.createProjectFolder(project, "flow");
          Resources.createProjectFolder(project, "icons"); //$NON-NLS-1$ 

          Resources.createProjectFolder(project, "connectivity");
          Resources.createProjectFolder(project, language); //$NON-NLS-1$ 
          // The "data" folder is created before its subfolders and before copyFetchAudio and the
          // ddrt.properties copy write files into it.
          Resources.createProjectFolder(project, "data"); //$NON-NLS-1$
          Resources.createProjectFolder(project, "data/temp"); //$NON-NLS-1$
          Resources.createProjectFolder(project, "data/log"); //$NON-NLS-1$
          Resources.createProjectFolder(project, "data/" + language); //$NON-NLS-1$
          Resources.createProjectFolder(project, ".settings");
          Resources.createProjectFolder(project, "WEB-INF/src/" + language); //$NON-NLS-1$
          Resources.createProjectFolder(project, "WEB-INF/src/beans"); //$NON-NLS-1$
          Resources.createProjectFolder(project, "WEB-INF/src/flow"); //$NON-NLS-1$

          IPreferenceStore store = JavaPlugin.getDefault()
              .getPreferenceStore();
          // When JDT is set to make separate source and output folders for new projects, the Java
          // page may have created them under the configured names (for example "src" and "bin").
          // They are deleted unless they are WEB-INF/src or WEB-INF/classes, the folders this
          // layout uses.
          if (store.getBoolean("org.eclipse.jdt.ui.wizards.srcBinFoldersInNewProjects")) { //$NON-NLS-1$
            IFolder src = project.getFolder(store
                .getString("org.eclipse.jdt.ui.wizards.srcBinFoldersSrcName")); //$NON-NLS-1$
            if (!src.equals(project.getFolder("WEB-INF/src"))) {
              if (src.exists())
                src.delete(true, monitor);
            }

            IFolder bin = project
                .getFolder(store
                    .getString("org.eclipse.jdt.ui.wizards.srcBinFoldersBinName")); //$NON-NLS-1$
            if (!bin.equals(project.getFolder("WEB-INF/classes"))) {
              if (bin.exists())
                bin.delete(true, monitor);
            }
          }

          // End of Folder initialisation
          tomcatPrj.addWEBINFLibJarFilesToProjectClasspath();
          // Runs after the WEB-INF/lib jars are on the classpath.
          copyRuntimeAndCommonToProject(tomcatPrj, javaProject, monitor);
          
          createLog4jPropertyFile(project, monitor);
          
          createPrefsFile(project, monitor);
          copyIconFiles(project, CorePlugin.getDefault(), monitor);
          copyFetchAudio(project, CorePlugin.getDefault(), monitor);
          // the runtime's settings (tracing off), which the export wizard's "Reset tracing" rewrites
          project.getFolder("data").getFile("ddrt.properties").create(PluginUtils.getPluginFileURL( //$NON-NLS-1$ //$NON-NLS-2$
              CorePlugin.getDefault().getBundle(), "data/ddrt.properties").openStream(), true, monitor); //$NON-NLS-1$
          // initFile is read after both operations finish, to reveal the flow and open it in an
          // editor.
          initFile = createInitialFlow(project);
          createProjectLanguageFile(project, monitor);
          createModuleFile(project, "com.jaltatia.sce.core.speechnature"); //$NON-NLS-1$
          // Reads widget text from the language and options pages. That works because both
          // operations run with fork=false on the UI thread; SWT rejects widget access from other
          // threads.
          createWebXmlFile(project, monitor);
          createProjectVariables(project, monitor);

          setProjectProperties();
          
          updateProjectPropertyStore();

          // Let any registered providers configure the project
          Extensions.loadExtensionFromPluginRegistry(
              new ConfigurationElementVisitor<INewProjectProvider>() {

                @Override
                public void visit(IConfigurationElement config,
                    INewProjectProvider provider) {

                  provider.configureProject(project);
                }

              }, NEW_PROJECT_EXTENSION_POINT_ID, "provider", "class",
              INewProjectProvider.class);

          // The project's default charset is set to UTF-8 as the last step.
          project.setDefaultCharset("UTF-8", monitor);

        } catch (Exception ex) {

          // Every exception is wrapped so that the container's run throws it as an
          // InvocationTargetException, which performFinish catches. monitor.done runs either way.
          throw new InvocationTargetException(ex);
        } finally {

          monitor.done();
        }
      }
    };

    // Disable events for a short while
    WorkspaceController ctrl = (WorkspaceController) CorePlugin.getDefault()
        .getWorkspaceController();
    // The cast requires the controller to be a WorkspaceController. Events stay off until one of
    // the exit paths below turns them back on.
    ctrl.setProjectChangeEventsEnabled(false);

    try {

      // Run the new project creation operation using the wizard's container
      // for fork=false and cancelable=true
      getContainer().run(false, true, op);

      // Both operations run in the UI thread (fork=false) and can be cancelled. A failure in
      // either is logged, and the wizard stays open by returning false.
      getContainer().run(false, true, operation);

    } catch (InvocationTargetException ite) {

      // Events are turned back on before the error dialog. Returning false keeps the wizard open.
      Log.logException(ite, CorePlugin.getPluginId());
      ctrl.setProjectChangeEventsEnabled(true);
      MessageDialog.openError(getShell(), "Project Creation Error",
          "Unable to create the speech project.\nCheck error log for exception details.");
      return false;

    } catch (InterruptedException ie) {

      // Cancellation is logged and events are turned back on; no dialog is shown.
      Log.logException(ie, CorePlugin.getPluginId());
      ctrl.setProjectChangeEventsEnabled(true);
      return false;
    }

    // These steps run only after creation succeeded, and they rely on javaProject and
    // initFile having been set.
    BasicNewProjectResourceWizard.updatePerspective(config);
    // Reached only after both operations succeed, so javaProject and initFile are set.
    selectAndReveal(javaProject.getProject());
    // refresh the navigator view
    ProjectUtils.refreshNavigatorView();

    // Open flow when the project is created
    selectAndReveal(initFile);
    // A failure to open the editor is only logged; the project still exists and true is still
    // returned.
    try {
      IDE.openEditor(getWorkbench().getActiveWorkbenchWindow().getActivePage(),
          initFile);
    } catch (PartInitException ex) {

      Log.logException(ex, CorePlugin.getPluginId());
    }

    // (re)enable project change events
    ctrl.setProjectChangeEventsEnabled(true);

    return true;
  }

  /**
   * Finish is blocked while the language name or ASR language is empty, whatever super.canFinish
   * would say.
   */
  public boolean canFinish() {
    String language = languagePage.language.getText();
    String asrLanguage = languagePage.asrLanguage.getText();
    if (language == null || language.length() <= 0 || asrLanguage == null
        || asrLanguage.length() <= 0) {

      return false;
    }

    return super.canFinish();
  }

  /**
   * Fills the project's WebApp model with context parameters through createParam, then adds six
   * servlets, each paired with a mapping whose servlet name matches. The model is handed back to
   * the controller only at the end, by updateProjectWebApp. Most URL patterns are "/" plus the
   * servlet name; the admin-check servlet is the exception, named "CheckAdminVariableInfoServlet"
   * but mapped to "/CheckAdminVariableInfo".
   */
  void createWebXmlFile(IProject project, IProgressMonitor monitor)
      throws Exception {

    IWorkspaceController ctrl = CorePlugin.getDefault()
        .getWorkspaceController();
    WebApp webApp = ctrl.getProjectWebApp(project);

    // Set default WebApp parameters

    createParam(webApp, "sage.startlanguage", languagePage.language.getText(),
        "The starting language for the application.");

    createParam(webApp, "sage.ic.throwexceptions", "true",
        "IC Throw Runtime Exception on Error{true|false}");

    createParam(webApp, "sage.cti.autoinvoke.callinfo", "true",
        "CTI Auto invoke CallInfo upon app start{true|false}");

    createParam(webApp, "runtime-ASR", "Desktop Microsoft Speech SAPI",
        "Runtime ASR {SRGS-Literals|SRGS-SISR|Nuance OSR|IBM|...}");

    createParam(webApp, "runtime-SSML", String.valueOf(true),
        "Runtime SSML Generation {true|false} - \"true\" enables SSML generation, \"false\" disables.");

    createParam(webApp, "runtime-nature", "speech",
        "Application nature, speech or message");

    // The combo's selection index is used directly as an index into VXMLVersion.values(). This
    // requires the combo items to follow that enum order and the selection index to be
    // non-negative.
    VXMLVersion vxmlCompat = VXMLVersion.values()[((SpeechOptionsPage) optionsPage).vxmlVersion
        .getSelectionIndex()];

    createParam(webApp, "runtime-Platform", "Desktop",
        "Runtime Platform {Desktop|Voice Portal|Experience Portal|Other|IR|MPS}");

    createParam(
        webApp,
        "runtime-VXML-Compatibility",
        vxmlCompat.getWebXmlValue(),
        "2.1 + IVVR, 2.1 Allows VXML 2.1 extensions, 2.0 Uses VXML 2.0 Only");

    createParam(
        webApp,
        "runtime-DTMF-Native",
        PlatformSettings.DTMFMode.LOCAL_SRGS_LITERALS.toString(),
        "(NATIVE|LOCAL_SRGS_SISR|LOCAL_SRGS_LITERALS, NATIVE means DTMF Grammars are in native asr format.");

    createParam(webApp, "allow-html-mode", "false",
        "Allows html mode in speech applications.");

    // The separator is a single character built from its numeric code and stored as a
    // one-character string.
    Character c = new Character((char) 124);

    createParam(webApp, "CollectionSeparator", c.toString(),
        "Collection Separator Char");

    // Default disconnect handler
    Servlet servlet = webApp
        .addServlet(webApp.newObject(Servlet.class));
    // Each servlet and mapping gets its own "id" attribute. Each mapping's ServletName value must
    // equal the servlet's name to link the two.
    servlet.setAttribute("id", "avayadefaultdisconnecthandler-servlet");
    servlet.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaDefaultDisconnectHandler");
    servlet.setServletClass(webApp
        .newObject(ServletClass.class))
        .setValue("com.jaltatia.sce.runtime.DefaultDisconnect");

    ServletMapping servletMapping = webApp
        .addServletMapping(webApp
            .newObject(ServletMapping.class));
    servletMapping.setAttribute("id", "avayadefaultdisconnecthandler-servletmapping");
    servletMapping.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaDefaultDisconnectHandler");
    servletMapping.setUrlPattern(webApp
        .newObject(UrlPattern.class))
        .setValue("/JaltatiaDefaultDisconnectHandler");

    // Default exit handler
    servlet = webApp.addServlet(webApp.newObject(Servlet.class));
    servlet.setAttribute("id", "avayadefaultexithandler-servlet");
    servlet.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaDefaultExitHandler");
    servlet.setServletClass(webApp
        .newObject(ServletClass.class))
        .setValue("com.jaltatia.sce.runtime.DefaultExit");

    servletMapping = webApp
        .addServletMapping(webApp
            .newObject(ServletMapping.class));
    servletMapping.setAttribute("id", "avayadefaultexithandler-servletmapping");
    servletMapping.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaDefaultExitHandler");
    servletMapping.setUrlPattern(webApp
        .newObject(UrlPattern.class))
        .setValue("/JaltatiaDefaultExitHandler");

    // Session termination
    servlet = webApp.addServlet(webApp.newObject(Servlet.class));
    servlet.setAttribute("id", "avayasessiontermination-servlet");
    servlet.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaSessionTerminationServlet");
    servlet.setServletClass(webApp
        .newObject(ServletClass.class))
        .setValue("com.jaltatia.sce.runtime.JaltatiaSessionTerminationServlet");

    servletMapping = webApp
        .addServletMapping(webApp
            .newObject(ServletMapping.class));
    servletMapping.setAttribute("id", "avayasessiontermination-servletmapping");
    servletMapping.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaSessionTerminationServlet");
    servletMapping.setUrlPattern(webApp
        .newObject(UrlPattern.class))
        .setValue("/JaltatiaSessionTerminationServlet");

    // Admin variable info check
    servlet = webApp.addServlet(webApp.newObject(Servlet.class));
    servlet.setAttribute("id", "CheckAdminVariableInfo-servlet");
    servlet.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("CheckAdminVariableInfoServlet");
    servlet.setServletClass(webApp
        .newObject(ServletClass.class))
        .setValue("com.jaltatia.sce.runtimecommon.CheckAdminVariableInfo");

    servletMapping = webApp
        .addServletMapping(webApp
            .newObject(ServletMapping.class));
    servletMapping.setAttribute("id", "CheckAdminVariableInfo-servletmapping");
    servletMapping.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("CheckAdminVariableInfoServlet");
    servletMapping.setUrlPattern(webApp
        .newObject(UrlPattern.class))
        .setValue("/CheckAdminVariableInfo");

    // Return error handler
    servlet = webApp.addServlet(webApp.newObject(Servlet.class));
    servlet.setAttribute("id", "avayareturnerrorhandler-servlet");
    servlet.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaReturnErrorHandler");
    servlet.setServletClass(webApp
        .newObject(ServletClass.class))
        .setValue("com.jaltatia.sce.runtime.ReturnErrorHandlerServlet");

    servletMapping = webApp
        .addServletMapping(webApp
            .newObject(ServletMapping.class));
    servletMapping.setAttribute("id", "avayareturnerrorhandler-servletmapping");
    servletMapping.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaReturnErrorHandler");
    servletMapping.setUrlPattern(webApp
        .newObject(UrlPattern.class))
        .setValue("/JaltatiaReturnErrorHandler");

    // Return error throw
    servlet = webApp.addServlet(webApp.newObject(Servlet.class));
    servlet.setAttribute("id", "avayareturnerrorthrow-servlet");
    servlet.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaReturnErrorThrow");
    servlet.setServletClass(webApp
        .newObject(ServletClass.class))
        .setValue("com.jaltatia.sce.runtime.ReturnErrorThrowServlet");

    servletMapping = webApp
        .addServletMapping(webApp
            .newObject(ServletMapping.class));
    servletMapping.setAttribute("id", "avayareturnerrorthrow-servletmapping");
    servletMapping.setServletName(webApp
        .newObject(ServletName.class))
        .setValue("JaltatiaReturnErrorThrow");
    servletMapping.setUrlPattern(webApp
        .newObject(UrlPattern.class))
        .setValue("/JaltatiaReturnErrorThrow");

    // Writes the changed model back for the project; nothing above is saved until this call.
    ctrl.updateProjectWebApp(project, webApp, monitor);
  }

  /**
   * Builds one ProjectLanguage from the language page and passes it to the controller as a
   * single-element list. Standard phrases are marked as not installed.
   */
  void createProjectLanguageFile(IProject project, IProgressMonitor monitor)
      throws Exception {
    ProjectLanguage lang = new ProjectLanguage(project);
    lang.setLogicalName(languagePage.language.getText());
    lang.setASRLanguageCode(languagePage.asrLanguage.getText());
    lang.setTTSLanguageCode(languagePage.ttsLanguage.getText());
    int index = languagePage.localeLanguage.getSelectionIndex();
    // No selection (index -1) stops creation here; performFinish wraps this exception and reports
    // the error.
    if (index == -1) {
      throw new IllegalStateException("Invalid localization bundle selection!");
    }

    // The combo's data is the bundle list stored by LanguagePage.createControl. Items were added
    // in list order, so the selection index is also the list index.
    @SuppressWarnings("unchecked")
    List<ILocalizationBundle> bundleList = (List<ILocalizationBundle>) languagePage.localeLanguage
        .getData();
    ILocalizationBundle bundle = bundleList.get(index);
    lang.setLocalizationLanguageCode(bundle.getBundleId());
    lang.setLocalizationBundleVersion(bundle.getVersion());
    lang.setStandardPhrasesInstalled(false);

    List<IProjectLanguage> list = new ArrayList<IProjectLanguage>(1);
    list.add(lang);

    CorePlugin.getDefault().getWorkspaceController()
        .updateProjectLanguages(project, list, monitor);
  }

  /**
   * Options page that adds a read-only VXML compatibility combo. createWebXmlFile reads its
   * selection index when the web.xml parameters are written.
   */
  private class SpeechOptionsPage extends OptionsPage {

    private Combo vxmlVersion;

    SpeechOptionsPage() {

      super("", "", Images.getImageDescriptor(CorePlugin.getDefault(),
          "speechwizbanproj.gif"));

      // Set the display title and description
      setTitle("Specify Project Parameters");
      setDescription("Specify the project parameters for the new speech project.");
    }

    /**
     * Options defaults are read from and stored in the core plugin's preference store.
     */
    protected IPreferenceStore getPreferenceStore() {
      return CorePlugin
          .getDefault()
          .getPreferenceStore();
    }

    protected void createProjectGroup(Composite parent) {
      Group projectGroup = new Group(parent, SWT.NONE);
      projectGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      projectGroup.setText("Project");
      projectGroup.setLayout(new GridLayout(2, false));

      Label l = new Label(projectGroup, SWT.NONE);
      l.setText("VXML Compatibility:");

      vxmlVersion = new Combo(projectGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
      vxmlVersion
          .setToolTipText("Sets the VXML compatibility. Default is 2.1; 3.0 is required for IVVR; 2.0 is required for older platforms.");
      ContextHelpSystem.setHelp(vxmlVersion,
          "com.jaltatia.sce.help.SpeechProjectWizard");
      // Items come from VXMLVersion.getDisplayStrings; the 2.1 entry is preselected by its display
      // text.
      vxmlVersion.setItems(VXMLVersion.getDisplayStrings());
      vxmlVersion.setText(VXMLVersion.VXML_2_1.getDisplayString());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLanguage() {
    return languagePage.language.getText();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getASRLanguage() {
    return languagePage.asrLanguage.getText();
  }

  /**
   * Page with the language package name, ASR, TTS and localization bundle fields. Each field
   * starts from the value stored by updateDefaultPreferences on the previous run.
   */
  private class LanguagePage extends WizardPage {

    Text language;
    Combo asrLanguage;
    Combo ttsLanguage;
    Combo localeLanguage;

    public LanguagePage() {
      super("", "", Images.getImageDescriptor(CorePlugin.getDefault(),
          "speechwizbanproj.gif")); //$NON-NLS-1$

      // Set the display title and description
      setTitle("Specify Language Parameters");
      setDescription("Specify the language parameters for the new speech project.");
    }

    public void createControl(Composite parent) {
      IPreferenceStore ps = CorePlugin.getDefault().getPreferenceStore();

      Composite container = new Composite(parent, SWT.NULL);
      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      layout.verticalSpacing = 9;
      container.setLayout(layout);

      // One listener shared by all four fields, so any edit re-runs validation.
      ModifyListener pageCompleteListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          checkPageComplete();
        }
      };

      Label label = new Label(container, SWT.NULL);
      label.setText("Language Package Name:");

      language = new Text(container, SWT.SINGLE | SWT.BORDER);
      // Set the help for the language field
      ContextHelpSystem.setHelp(language,
          "com.jaltatia.sce.help.SpeechProjectWizard");
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      language.setLayoutData(gd);
      // Default comes from the last run; if the key has never been stored, the preference store
      // returns an empty string.
      language.setText(ps.getString("jaltatia.com.sce.core.lastlanguage"));
      // The listener is added after the default text is set, so filling in the default does not
      // trigger validation.
      language.addModifyListener(pageCompleteListener);

      label = new Label(container, SWT.NULL);
      label.setText("Speech Recognition (ASR) Language:");
      asrLanguage = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
      // Set the help for the ASR language field
      ContextHelpSystem.setHelp(asrLanguage,
          "com.jaltatia.sce.help.SpeechProjectWizard");

      // If the supported codes cannot be read, an error dialog is shown and the combo gets no
      // items.
      String[] langs = LanguageAndNaming.getSupportedASRLanguageCodes();
      if (langs != null) {
        for (int i = 0; i < langs.length;) {
          asrLanguage.add(langs[i++]);
        }
      } else {

        MessageDialog.openError(getShell(), "Configuration Error",
            "Unable to get supported ASR/TTS languages.\nCheck error log for exception details.");
      }
      asrLanguage.setText(ps.getString("jaltatia.com.sce.core.lastasr"));
      asrLanguage.addModifyListener(pageCompleteListener);

      label = new Label(container, SWT.NULL);
      label.setText("Text-To-Speech (TTS) Language:");
      ttsLanguage = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
      // Set the help for the TTS language field
      ContextHelpSystem.setHelp(ttsLanguage,
          "com.jaltatia.sce.help.SpeechProjectWizard");

      langs = LanguageAndNaming.getSupportedTTSLanguageCodes();
      if (langs != null) {
        for (int i = 0; i < langs.length;) {
          ttsLanguage.add(langs[i++]);
        }
      } else {

        MessageDialog.openError(getShell(), "Configuration Error",
            "Unable to get supported ASR/TTS languages.\nCheck error log for exception details.");
      }
      ttsLanguage.setText(ps.getString("jaltatia.com.sce.core.lasttts"));
      ttsLanguage.addModifyListener(pageCompleteListener);

      label = new Label(container, SWT.NULL);
      label.setText("Localization Bundle Language:");

      localeLanguage = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
      // Set the help for the localization bundle field
      ContextHelpSystem.setHelp(localeLanguage,
          "com.jaltatia.sce.help.SpeechProjectWizard");

      // At least one localization bundle is required; with none, building the page fails.
      List<ILocalizationBundle> bundleList = CorePlugin.getDefault()
          .getLocalizationBundleManager().getLocalizationBundleList();
      if (bundleList == null || bundleList.isEmpty()) {
        throw new IllegalStateException(
            "Expects at least one localiztion bundle!");
      }

      // The list is kept as the combo's data so that createProjectLanguageFile and
      // updateDefaultPreferences can map the selection index back to a bundle.
      localeLanguage.setData(bundleList);
      // Label of the last-used bundle, built from the stored id and version.
      String defaultLocaleBundle = String.format(
          NewSpeechProject.LOC_BUNDLE_DISPLAY_LABEL_FORMAT,
          ps.getString("jaltatia.com.sce.core.lastlocale"),
          ps.getString("jaltatia.com.sce.core.lastlocaleversion"));
      if (bundleList != null) {
        // Items are added in list order, so item i is bundle i.
        for (ILocalizationBundle bundle : bundleList) {
          localeLanguage.add(String.format(
              NewSpeechProject.LOC_BUNDLE_DISPLAY_LABEL_FORMAT,
              bundle.getBundleId(), bundle.getVersion()));
        }

        if (bundleList.isEmpty()) {
          localeLanguage.add(defaultLocaleBundle);
        }

        // If the last-used bundle is not among the items, the first item is selected instead.
        int index = localeLanguage.indexOf(defaultLocaleBundle);
        if (index == -1) {
          localeLanguage.select(0);
        }
      }

      localeLanguage.setText(defaultLocaleBundle);
      localeLanguage.addModifyListener(pageCompleteListener);

      setControl(container);
    }

    /**
     * Determines if the page is complete and updates the page state.
     */
    public void checkPageComplete() {

      // Returns early as incomplete if called before the controls exist.
      if (language == null || asrLanguage == null) {

        this.setPageComplete(false);
        return;
      }

      // Check if all fields required are filled in
      String[] fields = new String[4];
      fields[0] = language.getText();
      fields[1] = asrLanguage.getText();
      fields[2] = ttsLanguage.getText();
      fields[3] = localeLanguage.getText();

      for (int i = 0; i < fields.length; i++) {

        if (fields[i] == null || fields[i].length() == 0) {

          this.setPageComplete(false);
          return;
        }
      }

      // Validate name and set the error message
      IStatus returnCheck = null;
      boolean isComplete = false;
      // checkName returns null for an acceptable name, or a status whose message is shown after
      // "Invalid language name: ".
      if ((returnCheck = checkName(language.getText())) == null) {
        isComplete = true;
        setErrorMessage(null);
      } else {

        setErrorMessage("Invalid language name: " + returnCheck.getMessage());
      }

      // Set the page state
      this.setPageComplete(isComplete);
    }

    /**
     * Note that setVisible(true) is called when entering this page from another
     * page.
     */
    public void setVisible(boolean visible) {
      super.setVisible(visible);
      // Focus moves to the language field every time the page is shown, which requires
      // createControl to have run.
      language.setFocus();
    }

    /**
     * Saves the current field values under the "last..." keys that createControl reads as
     * defaults. It runs at the start of the creation operation.
     */
    void updateDefaultPreferences() {

      IPreferenceStore store = CorePlugin
          .getDefault()
          .getPreferenceStore();

      // Write the filled-in values to default preferences
      store.setValue("jaltatia.com.sce.core.lastlanguage", language.getText());
      store.setValue("jaltatia.com.sce.core.lastasr", asrLanguage.getText());
      store.setValue("jaltatia.com.sce.core.lasttts", ttsLanguage.getText());
      // The bundle is found by selection index in the combo's data list, and its id and version
      // are stored separately so the display label can be rebuilt next time.
      ILocalizationBundle bundle = (((List<ILocalizationBundle>) localeLanguage
          .getData()).get(localeLanguage
          .getSelectionIndex()));
      store.setValue("jaltatia.com.sce.core.lastlocale", bundle.getBundleId());
      store.setValue("jaltatia.com.sce.core.lastlocaleversion", bundle.getVersion());
    }
  }
}
