/*
 * Drives an Eclipse export wizard that packages workspace projects for deployment. Wizard pages
 * copy the user's choices into the wizard's protected fields. performFinish then runs
 * deployProject for the selected project, or for each module project when a packaging page exists,
 * inside a progress dialog. deployProject temporarily rewrites the project's tracing and log4j
 * property files, turns the fields into build Properties and passes them to the ProjectExporter
 * that a subclass supplies, then restores the files. The cached WebApp is shared by the pages and
 * the deploy step, so descriptor edits made in the wizard reach the exporter; it is cleared
 * whenever the selected project changes.
 */
package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.core.IProjectContribution;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.ui.ProjectSelector;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.ade.common.core.utils.TomcatUtil;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.j2ee.ui.webapp.WebAppEditor;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.ParamName;
import com.jaltatia.ade.common.j2ee.webapp.ParamValue;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.ApplicationServer;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.codegen.CodeGen;
import com.jaltatia.sce.core.internal.modules.ModuleManager;
import com.jaltatia.sce.core.ui.LanguageSelector;
import com.jaltatia.sce.core.ui.ResourceSelectorDialog;
import com.jaltatia.sce.core.ui.preferences.AgingPreference;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Subclasses supply the page sequence, the exporter and the hooks run before and after each
 * project's deploy; this class holds the shared settings and the deploy procedure.
 */
public abstract class ExportProjectWizard extends Wizard implements IExportWizard {

	/**
	 * Preference-store keys: the history of destination directories, and the stored toggle answers
	 * that suppress the module-deploy warning and the project-has-errors question.
	 */
	protected static String DESTINATION_DIR_PREFERENCE_KEY = "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.destinationDirectory";
	protected static String IGNORE_DEPLOY_MODULE_WARNING_PREFERENCE_KEY = "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.ignoreModuleDeployWarningMsg";
	protected static String IGNORE_ERRORS_IN_PROJECT_KEY = "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.ignoreProjectErrors";
	/**
	 * Extension point whose contributors list project resources that must not be offered as extra
	 * files in getUserDefinedProjectResources.
	 */
	private static final String PROJECT_CONTRIBUTION_EXTENSION_POINT_ID = "com.jaltatia.ade.common.core.projectContribution"; //$NON-NLS-1$
	
	/**
	 * Stored by init and read by ProjectSelectionPage.createControl to preselect a project, so
	 * init must run before that page's control is created.
	 */
	private IStructuredSelection initialSelection;
	protected ProjectSelectionPage projectSelectionPage;
	protected Logger logger = Logger.getLogger(ExportProjectWizard.class);
	/**
	 * Lazily loaded descriptor of the selected project, reset to null by the project table's
	 * selection listener. Page edits (platform, allow-html-mode, the web.xml editor) all go to
	 * this one object, which getProjectWebApp(project) hands back to deployProject for the
	 * selected project.
	 */
	private WebApp projectWebApp;
	protected String contextSensitiveHelpID = "com.jaltatia.sce.help.ExportProject";  //$NON-NLS-1$
	
	// 'results' of the wizard
	protected boolean deployAsJar = true;
	/**
	 * Option fields are filled from page controls by the pages' updateSettings methods and turned
	 * into build properties by setBuildProperties; the initial values are what the deploy uses if
	 * a page never updates them.
	 */
	protected boolean includeSrc = false;
	protected boolean includeMeta = false;
	protected boolean includeValidationPages = false;
	protected boolean deployModule = false;
	protected boolean compileApp = false;
	protected boolean regenApp = false;
	/**
	 * Replaced from the container combo by PlatformOptionsPage.updateSettings; it decides which
	 * exporter getProjectExporter builds and whether a DeploymentPackagingPage is created.
	 */
	protected ApplicationServer servletContainer = ApplicationServer.Tomcat6;
	/**
	 * When true, deployProject disables tracing in ddrt.properties for the export and restores the
	 * original text afterwards.
	 */
	protected boolean resetTracing = true;
	/**
	 * Null or empty means no additional-resource properties are set; otherwise each entry must sit
	 * directly under the project or directly under its WEB-INF folder.
	 */
	protected Collection<IResource> resourcesToInclude = null;
	/**
	 * Language folders whose names are joined into the excluded.languages property; null or empty
	 * means none.
	 */
	protected Collection<IResource> languagesToExclude = null;
	/**
	 * Only updated by DeploymentOptionsPage.updateSettings when the container is Tomcat 6, 7 or 8,
	 * because the checkbox exists only for those.
	 */
	protected boolean excludeJDBCResources = false;
	/**
	 * Non-null only after the WebSphere container was chosen; performFinish then takes the list of
	 * projects to deploy from it instead of the single selected project.
	 */
	protected DeploymentPackagingPage packagingPage;

    /**
     * Lets a subclass point the context help of every control built afterwards at a different help
     * topic; it must be called before the controls are created.
     */
    protected void setContextSensitiveHelpID(String contextSensitiveHelpID) {
        this.contextSensitiveHelpID = contextSensitiveHelpID;
    }

    /**
     * Creates or updates a context parameter in the descriptor. If no parameter named paramName
     * exists, a new one with a name and a value node is built and added last, so a failure while
     * building it logs the error and leaves the descriptor without the parameter. If it exists,
     * only its value text is replaced. Example: setting "runtime-Platform" to "Desktop" on a
     * descriptor lacking it adds one new parameter; a second call just rewrites that value.
     */
    static void setContextParamValue(final WebApp webApp, final String paramName, final String value, final Logger logger) {
		ContextParam param = webApp.getContextParam(paramName);
		if (param == null) {
			try {
				param = webApp.newObject(ContextParam.class);
				ParamName pn = webApp.newObject(ParamName.class);
				ParamValue pv = webApp.newObject(ParamValue.class);
				param.setParamName(pn).setValue(paramName);
				param.setParamValue(pv).setValue(value);
				webApp.addContextParam(param);
			} catch (Exception e) {
				logger.error("Error creating context param \"" + paramName + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		} else {
			param.getParamValue().setValue(value);
		}
	}
    
    /**
     * Finish is enabled on the web configuration and packaging pages whatever their completeness.
     * Elsewhere the default rule asks each added page, and MandatoryWizardPage subclasses always
     * report incomplete, so with one of them added Finish stays disabled on the other pages.
     */
    @Override
    public boolean canFinish() {
        IWizardPage page = this.getContainer().getCurrentPage();
        if (page instanceof WebConfigurationPage
                || page instanceof DeploymentPackagingPage) {
            return true;
        }
        else
            return super.canFinish();
    }
    
    
	/**
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {

		// Collects deploy failures for the message shown after the dialog; the runnable stores at
		// most one entry, under the selected project.
		final HashMap<IProject, Exception> errorMap = new HashMap<IProject, Exception>(10);
		
		// Runs in the progress dialog; all deploys share the one sub-monitor created below.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
					
				IProject project = getProject(); 
					try 
					{
						// Index 0 is treated as the main project and deployed last, after the
						// others in list order. Example: items [Main, ModA, ModB] deploy as ModA,
						// ModB, then Main.
						IProject[] multiProjects = (packagingPage != null) ? packagingPage.getMultiProjects() : new IProject[] { project };
	
						// One unit of main work per project, although the sub-monitor created next
						// is given a single unit in total.
						monitor.beginTask("Deploying selected project...", multiProjects.length); //$NON-NLS-1$
						// The same sub-monitor is passed to every deployProject call, and each
						// call begins and ends its own task on it.
						SubProgressMonitor deployMonitor = new SubProgressMonitor(monitor, 1, 4);
						
						// Deploy the referenced projects first
						for (int i=1; i < multiProjects.length; i++) {
							deployProject(multiProjects[i], deployMonitor);
						}
						// Deploy the main project last
						deployProject(multiProjects[0], deployMonitor);						
						deployMonitor.done();
					} 
					catch (Exception e) 
					{
						// An exception from any project stops the remaining deploys and is filed
						// under the selected project, so the message names that project even when
						// a module failed.
						errorMap.put(project, e);
					}
			}
		};

		try {
			ProgressMonitorDialog progressMonitorDlg = new ProgressMonitorDialog(getShell());
			// fork false runs the deploy in the UI thread and cancelable false disables the Cancel
			// button.
			progressMonitorDlg.run(false, false, runnable);

		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Let the user know if we errored at all
		if (!errorMap.isEmpty()) {
			// Each recorded failure is listed by name and logged to both the platform log and
			// log4j. The method returns true on both paths, so the wizard closes even after a
			// failure.
			StringBuilder errmsg = new StringBuilder("Error deploying the following project:"); //$NON-NLS-1$
			for (Iterator<Map.Entry<IProject,Exception>> it = errorMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry<IProject, Exception> entry = it.next();
				errmsg.append("\n\t"); //$NON-NLS-1$
				errmsg.append(entry.getKey().getName());
				Log.log(entry.getValue(), CorePlugin.getPluginId() );	
				logger.error("Exception deploying project " + entry.getKey().getName(), entry.getValue());//$NON-NLS-1$
			}
			errmsg.append("\nCheck the console and error log for more details on the error.");//$NON-NLS-1$
			MessageDialog.openError(getShell(), "Orchestration Designer Error", errmsg.toString());//$NON-NLS-1$
			return true;
		}

		return true;
	}
	
	/**
	 * Returns the selected project from the project selection page
	 * 
	 * @return the selected project
	 */
	protected IProject getProject() 
	{
		// Reads the single-selection project table of projectSelectionPage directly, so a subclass
		// must assign that page and its control must exist; returns null when nothing is selected.
		ISelection sel = projectSelectionPage.projectTableViewer.getSelection();
		if (sel != null && !sel.isEmpty()) {
			return (IProject) ((IStructuredSelection) sel).getFirstElement();
		}

		return null;
	}
	
	protected WebApp getProjectWebApp() {
		// A failed load logs the error and leaves the cache null, so the next call tries again and
		// callers must handle a null result.
		if (projectWebApp == null) {
			try {
				projectWebApp = CorePlugin.getDefault().getWorkspaceController().getProjectWebApp(this.getProject());
			} catch (Exception e) {
				logger.error("Error getting project web descriptor.", e); //$NON-NLS-1$
			}
		}
		
		return projectWebApp;
	}
	
	protected WebApp getProjectWebApp(IProject project) {
		// The cache is reused only for the currently selected project. Any other project gets a
		// freshly loaded descriptor that is not cached, so in a multi-project deploy each module
		// is read from disk while the main project keeps the wizard's edits. If the cache is still
		// null, even the selected project's descriptor is loaded without being stored.
		WebApp webApp = projectWebApp;
		if (projectWebApp == null || project != getProject()) {
			try {
				webApp = CorePlugin.getDefault().getWorkspaceController().getProjectWebApp(project);
			} catch (Exception e) {
				logger.error("Error getting project web descriptor.", e); //$NON-NLS-1$
			}
		}
		
		return webApp;
	}
	
	protected void refreshProject() throws CoreException {
		Resources.refreshProject(this.getProject());
	}
	
	protected void setRegenApp(boolean value) {
		regenApp = value;
	}
	
	protected void setCompileApp(boolean value) {
		compileApp = value;
	}

	/**
	 * Hooks: prepareDeploy runs before any file is rewritten; postDeploy runs only after a deploy
	 * that threw nothing. getProjectExporter may return null to signal an unsupported container,
	 * which deployProject turns into a CoreException.
	 */
	protected abstract void prepareDeploy(IProject project, IProgressMonitor monitor);
	protected abstract void postDeploy(IProject project, IProgressMonitor monitor);
	protected abstract ProjectExporter getProjectExporter(ApplicationServer sc, IProject project, WebApp webApp, Properties props, boolean deployModule);
	
	/**
	 * Deploy the given IProject to the output directory.
	 * 
	 * @param project - the project to deploy
	 * @param monitor - the progress monitor to use for reporting progress to the user. It is the caller's responsibility to call done() on
	 *        the given monitor.
	 */
	protected void deployProject(IProject project, IProgressMonitor monitor) throws Exception {
		
		// Runs outside the try/finally below, so a failure here leaves no property file modified.
		prepareDeploy(project, monitor);
		
		final String PROJECT_NAME = project.getName();
		final IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();

		// Original file texts, captured before rewriting so the finally block can write them back
		// unchanged.
		String saveProperties = ""; //$NON-NLS-1$
		String saveLog4j = ""; //$NON-NLS-1$
				
		if (resetTracing) {
		
			// get the ddrt.properties file for this project
			
			IFolder propsFolder = project.getFolder("data"); //$NON-NLS-1$
			IFile f = propsFolder.getFile("ddrt.properties");  //$NON-NLS-1$
			
			// saveProperties keeps the untouched text, while s receives the rewritten version.
			StringBuilder sb = CodeGen.loadFile(f);
			saveProperties = sb.toString();
			
			String s = sb.toString();

			// first disable all tracing
			
			s = s.replaceAll("=enabled", "=disabled"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// but enable these two items
			
			s = s.replaceAll("xmlrootinline=disabled", "xmlrootinline=enabled");	 //$NON-NLS-1$ //$NON-NLS-2$
			
			// Only the first occurrence of showxmlroot is handled: everything from it to the end
			// of its line is replaced by "showxmlroot=once". Example:
			// "a=1\nshowxmlroot=always\nb=2" becomes "a=1\nshowxmlroot=once\nb=2". With no newline
			// after it, the text ends after "=once".
			int index = s.indexOf("showxmlroot"); //$NON-NLS-1$
			if (index != -1) {
				String tempA = s.substring(0, index);
				index = s.indexOf('\n', index);
				if (index != -1) {
					String tempB = s.substring(index);
					s = tempA + "showxmlroot" + "=once" + tempB; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				else
					s = tempA + "showxmlroot" + "=once"; //$NON-NLS-1$ //$NON-NLS-2$
			}
				
			// create input stream from s
			// save input stream to f
			
			ByteArrayInputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8")); //$NON-NLS-1$
			// force true writes even if the workspace copy is out of sync with disk, and
			// keepHistory true records the previous contents in local history.
			f.setContents(stream, true, true, monitor);
			stream.close();
		}
		
		// Tests the project being deployed, so in a multi-project deploy each project follows
		// its own type.
		if (ProjectUtils.isFlowProject(project)) {
		
			// get the ddlog4j.properties file for this project
			
			IFolder propsFolder = project.getFolder("data"); //$NON-NLS-1$
			// Only flow projects get the log4j rewrite; the check runs per project, so in a
			// multi-project deploy each module is tested on its own.
			IFile f = propsFolder.getFile("ddlog4j.properties");  //$NON-NLS-1$
			
			// comment out the log4j.rootCategory or log4j.rootLogger line

			StringBuilder sb = CodeGen.loadFile(f);
			// The text is loaded once to keep an exact copy for restoring, then re-read line by
			// line from the file's contents for the rewrite.
			saveLog4j = sb.toString();
				
			InputStream stream = f.getContents();

			InputStreamReader isr = new InputStreamReader(stream);
			BufferedReader br = new BufferedReader(isr);
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(os);
			
			String value = null;
			
			// Copies each line, prefixing "# " to lines starting with log4j.rootCategory or
			// log4j.rootLogger. Example: "log4j.rootLogger=DEBUG, A" is written as "#
			// log4j.rootLogger=DEBUG, A". println uses the platform line separator, which the
			// restore step undoes.
			do {
				value = br.readLine();
				
				if (value != null) {
					
					if (value.startsWith("log4j.rootCategory") || value.startsWith("log4j.rootLogger")) //$NON-NLS-1$ //$NON-NLS-2$
						value = "# " + value;	 //$NON-NLS-1$
						
					ps.println(value);
				}
				
			} while (value != null);
			
			// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray below
			// still returns the written bytes.
			ps.close();
			os.close();
			br.close();
			isr.close();
			stream.close();
			
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
			f.setContents(is, true, true, monitor);
		}	
		
		// Everything from here to the export sits inside try, so the finally block restores both
		// property files whether export succeeds or throws.
		try {
		WebApp webApp = getProjectWebApp(project);
		if (webApp == null) {
			// A project without a descriptor aborts the deploy; the exception reaches
			// performFinish's error report after the files are restored.
			throw new IllegalStateException("No web.xml for project " + PROJECT_NAME); //$NON-NLS-1$
		}
		
		// 50 units in total, of which regeneration takes 10 when regenApp is set.
		monitor.beginTask("Deploying project: " + PROJECT_NAME, 50); //$NON-NLS-1$

		if (regenApp) {

			SubProgressMonitor genMonitor = new SubProgressMonitor(monitor, 10);
			genMonitor.beginTask("Regenerating " //$NON-NLS-1$
					+ PROJECT_NAME
					+ " project resources.", 100); //$NON-NLS-1$
			controller.generateProjectResources(project, genMonitor);
			genMonitor.done();
		}

		// Build the properties needed for export
		Properties props = new Properties();
		// Base properties come from the wizard's option fields; the steps below only add entries
		// when the user picked extra resources or languages.
		setBuildProperties(props);
		// Each selected resource goes to one of two space-separated lists: resources directly
		// under the project go to distribute.additional.resources, those directly under WEB-INF to
		// distribute.webinf.resources, and folders get a trailing slash. Example: project folder
		// "extras" and WEB-INF file "a.xml" give "extras/ " and "a.xml ". Any other parent aborts
		// the deploy.
		if (resourcesToInclude != null && !resourcesToInclude.isEmpty()) {
			IFolder webInfFolder = project.getFolder("WEB-INF"); //$NON-NLS-1$
			if (webInfFolder == null || !webInfFolder.exists()) {
				throw new IllegalStateException(
						"Unable to find the WEB-INF folder for project: " + project.getName()); //$NON-NLS-1$
			}
			
			// sb only points at the target builder for the current resource and is reset after
			// each append.
			StringBuilder sb = null;
			StringBuilder warroot = new StringBuilder();
			StringBuilder webinf = new StringBuilder();
			for (IResource r : resourcesToInclude) {
				if (r.getParent().getType() == IResource.PROJECT) {
					sb = warroot;
				} else if (r.getParent().equals(webInfFolder)) {
					sb = webinf;
				} else {
					throw new IllegalStateException(
							"Resource has an unexpected parent: " + r.getFullPath().toString()); //$NON-NLS-1$
				}

				sb.append(r.getName());
				if (r.getType() == IResource.FOLDER) {
					sb.append('/');
				}
				sb.append(' ');
				sb = null;
			}
			
			// An empty list leaves the property unset rather than set to an empty string.
			if (warroot.length() > 0) {
				props.setProperty("distribute.additional.resources", warroot.toString());  //$NON-NLS-1$
			}
			
 			if (webinf.length() > 0) {
				props.setProperty("distribute.webinf.resources", webinf.toString());  //$NON-NLS-1$
			}
		}
		
		// Folder names are joined with a trailing comma. Example: folders fr and de give "fr,de,".
		if (languagesToExclude != null && !languagesToExclude.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (IResource r : languagesToExclude) {
				sb.append(r.getName());
				sb.append(',');
			}
			
			props.setProperty("excluded.languages", sb.toString());   //$NON-NLS-1$
		}
		monitor.subTask("Generating build script for " + PROJECT_NAME); //$NON-NLS-1$
		// The exporter receives the container, the descriptor (with any wizard edits for the
		// selected project), the assembled properties and the deployModule flag.
		ProjectExporter export = getProjectExporter(servletContainer, project, webApp, props, deployModule);
		if (export == null) {
			throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), -1,
					String.format("Unsupported container for deployment: \"%s\"", servletContainer.getDisplayString()), null)); //$NON-NLS-1$
		}
		export.exportProject(monitor);
		} finally {

		// Restores the original text whether export returned normally or threw.
		if (resetTracing) {
		
			// get the ddrt.properties file for this project
			
			IFolder propsFolder = project.getFolder("data"); //$NON-NLS-1$
			// Restores under the same conditions that triggered the rewrite above, so each file
			// gets back the text captured for this project, written as UTF-8.
			IFile f = propsFolder.getFile("ddrt.properties");  //$NON-NLS-1$
			
			// put back the old one
			ByteArrayInputStream stream = new ByteArrayInputStream(saveProperties.getBytes("UTF-8")); //$NON-NLS-1$
			f.setContents(stream, true, true, monitor);			
			stream.close();			
		}
		
		if (ProjectUtils.isFlowProject(project)) {
			
			// get the ddlog4j.properties file for this project
			
			IFolder propsFolder = project.getFolder("data"); //$NON-NLS-1$
			// The flow-project test is repeated here rather than stored, so it must give the same
			// answer as before the export.
			IFile f = propsFolder.getFile("ddlog4j.properties");  //$NON-NLS-1$
			
			// put back the old one
			ByteArrayInputStream stream = new ByteArrayInputStream(saveLog4j.getBytes("UTF-8")); //$NON-NLS-1$
			f.setContents(stream, true, true, monitor);
			stream.close();
		}		
		
		}

		// Reached only when nothing above threw; on failure postDeploy and monitor.done are
		// skipped and the exception propagates to performFinish.
		postDeploy(project, monitor);
		monitor.done();
	}

	protected void setBuildProperties(Properties props) {
		// Sets debug compilation and fail-on-error for javac, then maps each option field to its
		// property. distribute.classes is always the negation of distribute.jar: with deployAsJar
		// true, distribute.jar is "true" and distribute.classes is "false". deploy.destination is
		// the combo text as typed, without trimming.
		props.setProperty("javac.debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("javac.failonerror", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("distribute.classes", String.valueOf(!deployAsJar)); //$NON-NLS-1$
		props.setProperty("distribute.jar", String.valueOf(deployAsJar)); //$NON-NLS-1$
		props.setProperty("distribute.source", String.valueOf(includeSrc)); //$NON-NLS-1$
		props.setProperty("distribute.metafiles", String.valueOf(includeMeta)); //$NON-NLS-1$
		props.setProperty("distribute.validate", String.valueOf(includeValidationPages)); //$NON-NLS-1$
		props.setProperty("deploy.destination", projectSelectionPage.directoryCombo.getText()); //$NON-NLS-1$
		props.setProperty("rebuild.project", String.valueOf(compileApp)); //$NON-NLS-1$
		props.setProperty("project.temp.dir", "temp.folder"); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("exclude.dbcp_resources", Boolean.toString(excludeJDBCResources));  //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 *      org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the selection is kept; the workbench argument is not used.
		initialSelection = selection;
	}

	protected String[] getProjectNature() {
		// Nature filter passed to BaseWorkspaceController.getSupportedProjects when the project
		// table is filled; subclasses override it to limit the listed projects.
		return null;
	}

	/**
	 * Base for pages that always allow Next and never report completion. isPageComplete ignores
	 * any flag set by setPageComplete, so these pages never satisfy the default Finish rule; see
	 * canFinish.
	 */
	protected abstract class MandatoryWizardPage extends WizardPage {

		protected MandatoryWizardPage(String pageName, String title, ImageDescriptor titleImage) {
			super(pageName, title, titleImage);
		}
		
		/**
		 * @see org.eclipse.jface.wizard.WizardPage#canFlipToNextPage()
		 */
		@Override
		public boolean canFlipToNextPage() {
			return true;
		}

		/**
		 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
		 */
		@Override
		public boolean isPageComplete() {
			return false;
		}
	}
	
	// Lets user pick which project to deploy	
	protected abstract class ProjectSelectionPage extends MandatoryWizardPage {

		/**
		 * The outer wizard reads projectTableViewer and directoryCombo directly in getProject and
		 * setBuildProperties.
		 */
		private TableViewer projectTableViewer;
		private Combo directoryCombo;
		/**
		 * Destination history: its values fill the combo, its last update gives the initial text
		 * and the browse dialog's start path, and update records a chosen directory.
		 */
		private AgingPreference destinationPreference;
		
		/**
		 * Sampled once when the page is constructed; createControl uses it to offer stopping
		 * Tomcat, and it is not refreshed afterwards.
		 */
		private boolean tomcatRunning;

		public ProjectSelectionPage() {
			super("ProjectSelectionPage", "Specify Export Parameters", null); //$NON-NLS-1$ //$NON-NLS-2$
			setDescription("Select a project and a destination directory for the archive."); //$NON-NLS-1$
			
			destinationPreference = new AgingPreference(CorePlugin.getDefault().getPreferenceStore(),
				DESTINATION_DIR_PREFERENCE_KEY, 10);
			
			setPageComplete(false);	
			tomcatRunning = TomcatUtil.tomcatReady();
		}
		
		public abstract IWizardPage getNextPage();

		/**
		 * Creates the wizards control
		 */
		public void createControl(Composite parent) {
			
			// Builds the widgets first, offers to stop Tomcat, wires listeners, fills the table,
			// preselects a project and finally runs checkComplete, which can already open the
			// project-errors question if the preselected project has problem markers.
			final Shell shell = parent.getShell();
			
			Composite controls = new Composite(parent, SWT.NONE);
			controls.setLayout(new GridLayout());

			Label label = new Label(controls, SWT.NONE);
			label.setText("Available Projects"); //$NON-NLS-1$
			
			projectTableViewer = new TableViewer(controls, SWT.SINGLE | SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.verticalSpan = 1;
			gd.heightHint = 300;
			projectTableViewer.getControl().setLayoutData(gd);

			Composite dest = new Composite(controls, SWT.NONE);
			dest.setLayout(new GridLayout(2, false));
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			dest.setLayoutData(gd);

			label = new Label(dest, SWT.NONE);
			label.setText("Destination Directory"); //$NON-NLS-1$
			gd = new GridData();
			gd.horizontalSpan = 2;
			label.setLayoutData(gd);

			directoryCombo = new Combo(dest, SWT.SINGLE | SWT.BORDER);
			ContextHelpSystem.setHelp(directoryCombo, contextSensitiveHelpID);
			directoryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Button browse = new Button(dest, SWT.PUSH);
			ContextHelpSystem.setHelp(browse, contextSensitiveHelpID);

			browse.setText("Browse"); //$NON-NLS-1$
			gd = new GridData();
			gd.widthHint = 75;
			gd.grabExcessHorizontalSpace = false;
			browse.setLayoutData(gd);
						
			if (tomcatRunning) {
				String msg = "Orchestration Designer has detected that Tomcat is running.  This may prevent project files from being exported properly and could result in an invalid Web Archive.  It is recommended that you stop Tomcat before exporting the project.\n\nDo you want to stop Tomcat?";//$NON-NLS-1$
				
				// Stopping runs as a forked, cancelable workspace operation; any failure is
				// ignored and the export continues.
				if (MessageDialog.openQuestion(getShell(), "Question", msg)) //$NON-NLS-1$
				{
					IRunnableWithProgress operation = new WorkspaceModifyOperation() {
						@Override
						public void execute(final IProgressMonitor monitor) {
							TomcatUtil.stop(monitor);
							monitor.done();
						}
					};
					try {
						new ProgressMonitorDialog(ExportProjectWizard.this.getShell()).run(true, true, operation);
					} catch (Exception e) {
						// ignore
					}
				}
			}

			
			browse.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					// do nothing
				}

				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog dlg = new DirectoryDialog(shell);
					dlg.setMessage("Select the destination directory for the packaged application WAR files."); //$NON-NLS-1$
					dlg.setText("Select destination directory"); //$NON-NLS-1$
					dlg.setFilterPath(destinationPreference.getLastUpdate());
					// A null result means the dialog was cancelled, and the combo and history stay
					// unchanged.
					String dir = dlg.open();
					if (dir != null) {
						directoryCombo.setText(dir);
						destinationPreference.update(dir);
						checkComplete();
					}
				}

			});

			// History entries are offered in the combo's drop-down list, and the text starts with
			// the most recently recorded directory.
			for (String element : destinationPreference.getValues())
				directoryCombo.add(element);
			
			directoryCombo.setText(destinationPreference.getLastUpdate());

			// Update preference when focus leaves - if path valid
			directoryCombo.addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(FocusEvent e) {
					// Only a destination that passes validation is recorded; the check uses the
					// raw text while the stored value is trimmed.
					if (checkValidDestination() == null) {
						String dest = directoryCombo.getText().trim();

						destinationPreference.update(dest);
					}
				}
			});
			
			directoryCombo.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					// Each edit re-runs validation, so the message and Next button follow the
					// typed path.
					checkComplete();
				}
				
			});
	

			// set the content provider for the table viewer

			projectTableViewer.setContentProvider(new IStructuredContentProvider() {

				public void dispose() {
					// do nothing
				}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
					// do nothing
				}

				public Object[] getElements(Object inputElement) {
					// The input must be an IProject array, as produced by getSupportedProjects in
					// the setInput call below.
					return (IProject[]) inputElement;
				}

			});

			// and the label provider

			projectTableViewer.setLabelProvider(new LabelProvider() {

				// Images come from the workbench label provider; the text is the project name.
				private WorkbenchLabelProvider workbenchLabelProvider = new WorkbenchLabelProvider();

				@Override
				public Image getImage(Object element) {
					return workbenchLabelProvider.getImage(element);
				}

				@Override
				public String getText(Object element) {
					return ((IProject) element).getName();
				}
			});

			projectTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

				public void selectionChanged(SelectionChangedEvent event) {
					// Clearing the cache makes the next getProjectWebApp load the newly selected
					// project's descriptor instead of the previous one's.
					projectWebApp = null;
					checkComplete();
				}
			});

			projectTableViewer.setInput(BaseWorkspaceController.getSupportedProjects(getProjectNature()));

			// preselect the project from the initial structured selection (if
			// it is a project)

			for (Iterator it = initialSelection.iterator(); it.hasNext();) {
				// Preselects the first IProject in the workbench selection and skips other
				// elements; setSelection fires the listener above, which re-runs checkComplete.
				Object o = it.next();
				if (o instanceof IProject) {
					projectTableViewer.setSelection(new StructuredSelection(o), true);
					break;
				}
			}

			checkComplete();

			setControl(controls);
		}
		
		/**
		 * Returns null when the destination is usable, otherwise the first failing rule: empty
		 * text, missing path, or a path that is not a directory. Example: a path naming an
		 * existing file gives "The destination is not a valid directory.".
		 */
		private String checkValidDestination() {
			String errMsg = null;
			String dir = directoryCombo.getText();
			if (dir == null || dir.length() == 0) {
				errMsg = "The destination directory must be set."; //$NON-NLS-1$
			}
			else {
				File test = new File(dir);
				if (!test.exists())
					errMsg = "The destination directory does not exist."; //$NON-NLS-1$
				else if (!test.isDirectory())
					errMsg = "The destination is not a valid directory."; //$NON-NLS-1$
			}
			
			return errMsg;
		}
		
		private void checkComplete()
		{
			// The project check runs after the destination check and overwrites its message, so
			// with no project and an empty destination only "A project must be selected." is
			// shown.
			String errMsg = null;

			errMsg = checkValidDestination();

			IProject project = getProject();
			if (project == null) {
				errMsg = "A project must be selected."; //$NON-NLS-1$
			}
			else if (ResourceMarker.resourceHasMarkers("org.eclipse.core.resources.problemmarker", IResource.DEPTH_INFINITE, project) ||  //$NON-NLS-1$
					ResourceMarker.resourceHasMarkers("com.jaltatia.sce.core.validmarker", IResource.DEPTH_INFINITE, project))  //$NON-NLS-1$
			{
				IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
				
				// Only the stored ALWAYS answer skips the question; the toggle writes it when "do
				// not show" is ticked and Yes is pressed.
				if(!prefStore.getString(IGNORE_ERRORS_IN_PROJECT_KEY).equals(MessageDialogWithToggle.ALWAYS)){
					String msg = "The project you are exporting has errors and may result in errors exporting the project or an invalid project WAR file.  Do you want to continue?"; //$NON-NLS-1$
					
					MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(getShell(), 
					"Export Project",  //$NON-NLS-1$
					msg,
					"Do not show me this message again", false, prefStore, //$NON-NLS-1$
					IGNORE_ERRORS_IN_PROJECT_KEY);
					
					if (dlg.getReturnCode() == IDialogConstants.NO_ID) 
					{
						projectTableViewer.setSelection(new StructuredSelection());
						errMsg = "A project must be selected."; //$NON-NLS-1$
					}
				}
			}

			// A null message clears the warning; the completion flag is set, but isPageComplete in
			// MandatoryWizardPage ignores it.
			setMessage(errMsg, WizardPage.WARNING);
			setPageComplete(errMsg == null);
		}
		
		@Override
		public boolean canFlipToNextPage() {
			// Overrides the always-true parent: Next needs a selected project and a valid
			// destination.
			if (getProject() != null && checkValidDestination() == null)
				return true;
			
			return false;
		}

	 }
	

	/**
	 * Lists the names of module projects packaged together; created only for the WebSphere
	 * container. getMultiProjects works even if this page's control was never created.
	 */
	protected class DeploymentPackagingPage extends WizardPage {
		
		private org.eclipse.swt.widgets.List modules;
		
		public DeploymentPackagingPage() {
			super("DeploymentPackagingPage", "Configure Deployment Package", null); //$NON-NLS-1$ //$NON-NLS-2$
			setDescription("Add multiple modules in the EAR package"); //$NON-NLS-1$
		}
		
		public void createControl(Composite parent) {
			Composite control = new Composite(parent, SWT.NONE);
			control.setLayout(new GridLayout());
			
			Composite composite = new Composite(control, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 3;
			gridLayout.makeColumnsEqualWidth = true;
			composite.setLayout(gridLayout);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			composite.setLayoutData(gridData);
			
			modules = new org.eclipse.swt.widgets.List(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			gridData = new GridData(GridData.FILL_BOTH);
			gridData.horizontalSpan = 2;
			gridData.verticalSpan = 3;
			modules.setLayoutData(gridData);
			// Add opens a project picker, collects the picked project's related project names and
			// appends those not already listed. Example: list [Main, A] and collected names [B, A]
			// leave the list as [Main, A, B]. Cancelling the picker adds nothing.
			Button addButton = createButton("Add..", composite); //$NON-NLS-1$
			addButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					ProjectDialog dialog = new ProjectDialog(getShell());
					dialog.open();
					IProject project = dialog.selectedProject();
					if (project == null) {
						return;
					}
					List<String> projectNames = new ArrayList<String>();
					ModuleManager.getRelatedProjects(projectNames, project, 10);
					
					String[] items = modules.getItems();
					for (String item : items) {
						if (projectNames.contains(item)) {
							projectNames.remove(item);
						}
					}
					for (String name : projectNames) {
						modules.add(name);
					}
				}
			});
			Button removeButton = createButton("Remove", composite); //$NON-NLS-1$
			removeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Nothing selected gives -1; the selected project's own name cannot be
					// removed, so the main project always stays in the list.
					int index = modules.getSelectionIndex();
					if (index > -1) {
						if (!modules.getItem(index).equals(getProject().getName())) {
							modules.remove(index);
						}
					}
				}
			});
			
			// The list starts with the related projects of the selected project, in the order
			// ModuleManager returns them.
			List<String> projectNames = new ArrayList<String>();
			ModuleManager.getRelatedProjects(projectNames, getProject(), 10);
			modules.setItems(projectNames.toArray(new String[0]));
			
			setControl(control);
		}
		
		private Button createButton(String text, Composite composite) {
			Button button = new Button(composite, SWT.NONE);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 1;
			gridData.verticalSpan = 1;
			gridData.horizontalIndent = 5;
			button.setLayoutData(gridData);
			button.setText(text);
			return button;
		}
		
		/**
		 * Names are turned into workspace project handles in list order, and performFinish treats
		 * the first one as the main project. Without a control it falls back to the
		 * related-project lookup used to fill the list.
		 */
		public IProject[] getMultiProjects() {
			List<IProject> projects = new ArrayList<IProject>();
			
			if (modules != null) {
				for (String name : modules.getItems()) {
					projects.add(CorePlugin.getWorkspace().getRoot().getProject(name));
				}
			} else {
				List<String> projectNames = new ArrayList<String>();
				ModuleManager.getRelatedProjects(projectNames, getProject(), 10);
				for (String name : projectNames) {
					projects.add(CorePlugin.getWorkspace().getRoot().getProject(name));
				}
			}
			return projects.toArray(new IProject[0]);
		}
	}
	
	/**
	 * Shows an editor on the cached descriptor of the selected project, so edits land in the
	 * object deployProject later passes to the exporter. Finish is always enabled on this page.
	 */
	private class WebConfigurationPage extends WizardPage {

		public WebConfigurationPage() {
			super("WebXmlConfigurationPage", "Configure Web Application Descriptor", null); //$NON-NLS-1$ //$NON-NLS-2$
			setDescription("Configure application descriptors for the target platform of the project."); //$NON-NLS-1$
		}

		public void createControl(Composite parent) {
			Composite control = new Composite(parent, SWT.NONE);
			control.setLayout(new GridLayout());
			
			WebApp webApp = getProjectWebApp();
			WebAppEditor webAppEditor = new WebAppEditor(webApp);
			webAppEditor.createContents(control);
						
			setControl(control);
		}
		
		@Override
		public IWizardPage getNextPage() {
			// Continues to the packaging page only when a WebSphere container created one;
			// otherwise this is the last page.
			if (packagingPage != null) {
				packagingPage.setPreviousPage(this);
				packagingPage.setWizard(getWizard());
				return packagingPage;
			}
			
			return null;
		}
	}

	protected abstract class PlatformOptionsPage extends MandatoryWizardPage {
		
		/**
		 * Width hint shared by the platform and container combos.
		 */
		int COMBO_WIDTH = 160;
		int INDENT_AMOUNT  = 25;
		
		private Combo platformCombo;
		private Combo containerCombo;
				
		public PlatformOptionsPage() {
			super("PlatformOptionsPage", "Specify Platform Details", null); //$NON-NLS-1$ //$NON-NLS-2$
			setDescription("Select platform-specific details for the exported project."); //$NON-NLS-1$
		}
		
		public abstract IWizardPage getNextPage();
		public abstract void createControl(Composite parent);
		
		/**
		 * Runs two duplicate-jar checks; answering No to either question closes the wizard shell.
		 * Exceptions from either check are ignored, and the Tomcat check does not depend on the
		 * selected project.
		 */
		protected void testTooManyProjectJars() {
			// check the deployment path of the project chosen
	    	try {
	    		if (ProjectUtils.projectTooManyProjectJars(getProject())) {
	    			String msg = "You have multiple copies of the runtime jar in your project WEB-INF/lib directory, this will likely cause problems. Do you want to continue?"; //$NON-NLS-1$
	    			if (!MessageDialog.openQuestion(getShell(), "Question", msg)) //$NON-NLS-1$
	    				ExportProjectWizard.this.getShell().close();
	    		}
			} catch (Exception e) {
				//don't need to do anything
			}
			
			try {
				if (TomcatUtil.getTomcatUtil().projectTooManyTomcatJars()) {
	    			String msg = "You have multiple copies of the runtime common jar in your Tomcat common/lib, this will likely cause problems. Do you want to continue?"; //$NON-NLS-1$
	    			if (!MessageDialog.openQuestion(getShell(), "Question", msg)) //$NON-NLS-1$
	    				ExportProjectWizard.this.getShell().close();
	    		}
			} catch (Exception e) {
				//don't need to do anything
			}
		}
		
		protected void updateSettings() {
			// Copies the two combos into the wizard: the container and the runtime-Platform
			// context parameter of the cached descriptor.
			WebApp webApp = getProjectWebApp();
			
			int i = containerCombo.getSelectionIndex();
			// The combo index is mapped into ApplicationServer.values() by position, which relies
			// on getDisplayStrings listing containers in that order. Example: index 0 gives
			// values()[0]; no selection (-1) gives Tomcat6.
			servletContainer = (i != -1) ? ApplicationServer.values()[i] : ApplicationServer.Tomcat6;
			setContextParamValue(webApp, "runtime-Platform", platformCombo.getText(), logger); //$NON-NLS-1$
			// Every call with WebSphere creates a fresh packaging page, discarding earlier edits
			// to its module list; any other container removes the page.
			if (servletContainer == ApplicationServer.WebSphere) {
				packagingPage = new DeploymentPackagingPage();
			} else {
				packagingPage = null;
			}
		}
		
		protected void createPlatformControls(Composite parent) {
			// Requires a selected project, because the platform list depends on its type.
			Group group = new Group(parent, SWT.NONE);
			group.setText("Target platform"); //$NON-NLS-1$
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			group.setLayout(new GridLayout(2, false));
			
			Label label = new Label(group, SWT.NONE);
			label.setText("Platform:"); //$NON-NLS-1$
			
			platformCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
			ContextHelpSystem.setHelp(platformCombo, contextSensitiveHelpID);
			
					
			// determine what platforms are possible			
			
			if (ProjectUtils.isCallControlProject(getProject())) {
				
				// The index is advanced inside the loop body rather than in the for header.
				for (int i = 0; i < SCE.CALL_CONTROL_PLATFORM_TYPES.length; ) {
					platformCombo.add(SCE.CALL_CONTROL_PLATFORM_TYPES[i++]);
				}
			}
			else if (ProjectUtils.isMessageFlowProject(getProject())) {
				
				for (int i = 0; i < SCE.MESSAGE_PLATFORM_TYPES.length; ) {
					platformCombo.add(SCE.MESSAGE_PLATFORM_TYPES[i++]);
				}
			}
			else if (ProjectUtils.isDataProject(getProject())) {
				
				for (int i = 0; i < SCE.DATA_PLATFORM_TYPES.length; ) {
					platformCombo.add(SCE.DATA_PLATFORM_TYPES[i++]);
				}
			}
			else if (ProjectUtils.isWebProject(getProject())) {
				
				for (int i = 0; i < SCE.WEB_PLATFORM_TYPES.length; ) {
					platformCombo.add(SCE.WEB_PLATFORM_TYPES[i++]);
				}
			}
			else {
				
				for (int i = 0; i < SCE.SPEECH_PLATFORM_TYPES.length; ) {
					platformCombo.add(SCE.SPEECH_PLATFORM_TYPES[i++]);
				}
			}
							
			GridData gd = new GridData();
			gd.widthHint = COMBO_WIDTH;
			platformCombo.setLayoutData(gd);
			
			label = new Label(group, SWT.NONE);
			label.setText("Servlet container:"); //$NON-NLS-1$
			
			containerCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
			ContextHelpSystem.setHelp(containerCombo, contextSensitiveHelpID);
			
			// Containers are added in the order of getDisplayStrings, which updateSettings relies
			// on when it maps the selection index back to a value.
			String[] containers = ApplicationServer.getDisplayStrings();
			for (int i = 0; i < containers.length; i ++) {
				containerCombo.add(containers[i]);
			}
			
			gd = new GridData();
			gd.widthHint = COMBO_WIDTH;
			containerCombo.setLayoutData(gd);
			
			initializePlatformSettings();
		}
		
		private void initializePlatformSettings() {
			// Fills both combos from current state: the platform from the descriptor's
			// runtime-Platform parameter, or "Desktop" when it is missing, and the container from
			// the wizard's current servletContainer, so going back to this page shows the last
			// choice.
			String platform = null;
			String container = null;
			
			WebApp webApp = getProjectWebApp();
			if (webApp == null) {
				logger.error("Unable to get web.xml for project"); //$NON-NLS-1$
				// A missing descriptor aborts building the page with an exception instead of
				// showing empty combos.
				throw new IllegalStateException("No web.xml for project"); //$NON-NLS-1$
			}
			
			ContextParam param = webApp.getContextParam("runtime-Platform"); //$NON-NLS-1$
			if (param != null) {
				platform = param.getParamValue().getValue();
			}
			
			container = servletContainer.getDisplayString();

			platformCombo.setText(platform != null ? platform : "Desktop"); //$NON-NLS-1$
			containerCombo.setText(container != null ? container : ApplicationServer.Tomcat6.getDisplayString());
		}
	}
	
	protected abstract class DeploymentOptionsPage extends MandatoryWizardPage {
		
		/**
		 * Controls built by the create methods below; a subclass's createControl chooses which
		 * groups appear. Buttons from groups that were not built stay null.
		 */
		protected Button regenerateApplications;
		protected Button rebuildApplications;
		protected Button jarfileRadio;
		protected Button classesRadio;
		protected Button deployModules;
		protected Button includeSource;
		protected Button includeMetaFiles;
		protected Button includeValidate;
		protected Button allowHTLMMode;
		protected Button excludeJDBCResources;
		protected Button resetTracing;
				
		public DeploymentOptionsPage() {
			super("DeploymentOptionsPage", "Specify Deployment Parameters", null); //$NON-NLS-1$ //$NON-NLS-2$
			setDescription("Specify deployment parameters for the exported project."); //$NON-NLS-1$
		}
		
		@Override
		public IWizardPage getNextPage() {
			// Copying the controls into the wizard fields happens here, on Next; a new web
			// configuration page is built each time, always editing the same cached descriptor.
			updateSettings();
			IWizardPage page = new WebConfigurationPage();
			page.setPreviousPage(this);
			page.setWizard(getWizard());
			return page;
		}
		
		protected void createBuildingActions(Composite control) {
			Group group = new Group(control, SWT.NONE);
			group.setText("Actions"); //$NON-NLS-1$
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			group.setLayout(new GridLayout());
			
			regenerateApplications = new Button(group, SWT.CHECK);
			ContextHelpSystem.setHelp(regenerateApplications, contextSensitiveHelpID);
			regenerateApplications.setText("Regenerate application"); //$NON-NLS-1$
			
			rebuildApplications = new Button(group, SWT.CHECK);
			ContextHelpSystem.setHelp(rebuildApplications, contextSensitiveHelpID);
			rebuildApplications.setText("Rebuild application"); //$NON-NLS-1$
		}
		
		/**
		 * Returns the inner packaging composite so subclasses can add more options to it. The
		 * optional checkboxes depend on state at creation time: the speech nature for HTML mode,
		 * and the current container for the JDBC option.
		 */
		protected Composite createPackagingOptions(Composite control) {
			Group group = new Group(control, SWT.NONE);
			group.setText("Packaging"); //$NON-NLS-1$
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			group.setLayout(new GridLayout(2, false));
		
			Composite deployAs = new Composite(group, SWT.NONE);
			GridLayout gl = new GridLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			gl.marginRight = 20;
			deployAs.setLayout(gl);
			deployAs.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

			Label label = new Label(deployAs, SWT.NONE);
			label.setText("Deploy project class files as: "); //$NON-NLS-1$
						
			jarfileRadio = new Button(deployAs, SWT.RADIO);
			ContextHelpSystem.setHelp(jarfileRadio, contextSensitiveHelpID);
			jarfileRadio.setText("JAR file"); //$NON-NLS-1$
			GridData gd = new GridData();
			gd.horizontalIndent = 20;
			jarfileRadio.setLayoutData(gd);
			
			classesRadio = new Button(deployAs, SWT.RADIO);
			ContextHelpSystem.setHelp(classesRadio, contextSensitiveHelpID);

			classesRadio.setText("class files"); //$NON-NLS-1$
			gd = new GridData();
			gd.horizontalIndent = 20;
			classesRadio.setLayoutData(gd);
			
			Composite packaging = new Composite(group, SWT.NONE);
			gl = new GridLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			gl.marginLeft = 20;
			packaging.setLayout(gl);
			
			includeSource = new Button(packaging, SWT.CHECK);
			ContextHelpSystem.setHelp(includeSource, contextSensitiveHelpID);
			includeSource.setText("Include source code"); //$NON-NLS-1$
			
			includeMetaFiles = new Button(packaging, SWT.CHECK);
			ContextHelpSystem.setHelp(includeMetaFiles, contextSensitiveHelpID);
			includeMetaFiles.setText("Include project meta files"); //$NON-NLS-1$
			includeMetaFiles.setToolTipText("Includes the project meta files (.flow, .prompt, etc.) in the packaged application, esentially creating a copy of the project."); //$NON-NLS-1$
			
			includeValidate = new Button(packaging, SWT.CHECK);
			ContextHelpSystem.setHelp(includeValidate, contextSensitiveHelpID);
			includeValidate.setText("Include Validation JSP pages"); //$NON-NLS-1$
			
			try {
				// Any exception from the nature check or the descriptor lookup skips the HTML-mode
				// checkbox without a message, and the remaining options are still built.
				if (getProject().hasNature("com.jaltatia.sce.core.speechnature")) { //$NON-NLS-1$
					allowHTLMMode =  new Button(packaging, SWT.CHECK);
					ContextHelpSystem.setHelp(allowHTLMMode, contextSensitiveHelpID);
					allowHTLMMode.setText("Allow HTML Mode"); //$NON-NLS-1$
					
					WebApp webApp = getProjectWebApp();
					ContextParam param = webApp.getContextParam("allow-html-mode"); //$NON-NLS-1$
					ParamValue value = null;
					// The checkbox starts ticked only if allow-html-mode exists and parses as
					// true, ignoring case, through Boolean.parseBoolean; a missing parameter or
					// value leaves it unticked.
					if ((param != null) && (value = param.getParamValue()) != null) {
						allowHTLMMode.setSelection(Boolean.parseBoolean(value.getValue()));
					}
					else {
						allowHTLMMode.setSelection(false);
					}
					
					allowHTLMMode.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// The warning is shown only when the box is ticked; the context
							// parameter is written either way.
							if (allowHTLMMode.getSelection()) {
								IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
								
								// The question is skipped only when its stored toggle answer is
								// ALWAYS; otherwise any answer other than Yes unticks the box
								// again.
								if(!prefStore.getString("Export.speech.project.allow.htmlmode").equals(MessageDialogWithToggle.ALWAYS)) { //$NON-NLS-1$
									String msg = "Warning, enabling HTML mode for a speech application can expose your application to cross site scripting attacks.  Are you sure you want to enable this?"; //$NON-NLS-1$

									Shell shell = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell();
									
									MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(shell, 
											"Question",  //$NON-NLS-1$
											msg,
											"Do not ask me this again.", false, prefStore, //$NON-NLS-1$
											"Export.speech.project.allow.htmlmode");    //$NON-NLS-1$
									
									if (dlg.getReturnCode() != IDialogConstants.YES_ID) 
										allowHTLMMode.setSelection(false);
								}
							}
								
								// Runs after a tick, an untick, or a refusal that unticked the
								// box, so the descriptor always matches the final checkbox state.
								WebApp webApp = getProjectWebApp();
								ExportProjectWizard.setContextParamValue(webApp, "allow-html-mode",         //$NON-NLS-1$
										Boolean.toString(allowHTLMMode.getSelection()), logger);
						}
					});
				}
			} catch (Exception e) {
				// do nothing
			}
			
			Button includeExtraFiles = new Button(packaging, SWT.CHECK);
			ContextHelpSystem.setHelp(includeExtraFiles, contextSensitiveHelpID);
			includeExtraFiles.setText("Include extra files and folders"); //$NON-NLS-1$
			includeExtraFiles.setToolTipText("Options for including user-defined folders and files in the packaged application."); //$NON-NLS-1$
			// Listener and enablement are set up by configureIncludeExtraFiles, which disables the
			// box when nothing can be offered.
			configureIncludeExtraFiles(includeExtraFiles);
			
			// Only for Tomcat 6, 7 and 8 is the checkbox created; for other containers the field
			// stays null.
			if (servletContainer.equals(ApplicationServer.Tomcat6) || 
				servletContainer.equals(ApplicationServer.Tomcat7) || 
				servletContainer.equals(ApplicationServer.Tomcat8)) {
				excludeJDBCResources = new Button(packaging, SWT.CHECK);
				excludeJDBCResources.setSelection(false);
				ContextHelpSystem.setHelp(excludeJDBCResources, contextSensitiveHelpID);
				excludeJDBCResources.setText("Exclude JDBC resources from the context file."); //$NON-NLS-1$
				excludeJDBCResources.setToolTipText("Select this option to use JDBC Resource definitions in Tomcat's server.xml."); //$NON-NLS-1$
			}
			
			return packaging;
		}
		
		protected void configureExcludeLanguages(final Button excludeLanguages) {
			// Disables the checkbox when the project has exactly one language or when the start
			// language parameter is missing. The start language is removed from the candidates so
			// it can never be excluded. Example: languages [en, fr, de] with start language en
			// offer the folders fr and de.
			Collection<String> languageNames = CorePlugin.getDefault().getWorkspaceController().getProjectLanguageNames(getProject());
			if (languageNames.size() == 1) {
				logger.debug("only one language in the project--cannot exclude any languages."); //$NON-NLS-1$
				excludeLanguages.setEnabled(false);
				return;
			}
			
			WebApp webApp = getProjectWebApp();
			ContextParam param = webApp.getContextParam("sage.startlanguage"); //$NON-NLS-1$
			ParamValue value = null;
			if ((param != null) && (value = param.getParamValue()) != null) {
				if (!languageNames.remove(value.getValue())) {
					logger.warn("Start language \"" + value.getValue() + "\" was not in the collection of project languages!"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				int i = 0;
				final IResource[] langs = new IResource[languageNames.size()];
				for (String name : languageNames) {
					langs[i++] = getProject().getFolder(name);
				}
				
				excludeLanguages.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Ticking opens the dialog: OK stores the chosen folders, a null result
						// counts as none, and Cancel keeps the previous value although the box
						// stays ticked. Unticking always empties the list.
						if (excludeLanguages.getSelection()) {
							LanguageExcludeDialog dlg = new LanguageExcludeDialog(
									getShell(), langs);
							
							if (dlg.open() == Dialog.OK) {
								IResource[] excludedLanguages = dlg.getExcludedLanguages();
								if (excludedLanguages != null) {
									languagesToExclude = Arrays.asList(excludedLanguages);
								} else {
									languagesToExclude = Collections.emptyList();
								}
							}
							
						} else {
							languagesToExclude = Collections.emptyList();
						}
					}
						
				});
		
			} else {
				logger.error("Unable to find initial language parameter in web.xml"); //$NON-NLS-1$
				excludeLanguages.setEnabled(false);
			}
		}
		
		private void configureIncludeExtraFiles(Button includeExtraFiles) {
			try {
				// Candidates are the top-level project and WEB-INF resources not claimed by
				// contributors, which matches the two parents that deployProject accepts for extra
				// resources.
				final Collection<IResource> userDefResources = getUserDefinedProjectResources();
				
				if (!userDefResources.isEmpty()) {
					includeExtraFiles.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// Ticking opens the resource picker: OK replaces the selection and
							// Cancel keeps the previous one; unticking empties the list.
							if (includeExtraFiles.getSelection()) {
								ResourceSelectorDialog dlg = new ResourceSelectorDialog(
										getShell(), userDefResources, 
										"Orchestration Designer",  //$NON-NLS-1$ 
										"Select Resources",  //$NON-NLS-1$
										"Select additional project resources to include in the packaged application.", //$NON-NLS-1$ 
										null);
								
								if (dlg.open() == Dialog.OK) {
									resourcesToInclude = dlg.getResults();
								}
							} else {
								resourcesToInclude = Collections.emptyList();
							}
						}
							
					});
				} else {
					includeExtraFiles.setEnabled(false);
				}
				
			} catch (CoreException ex) {
				logger.error("Error opening resource selection dialog", ex);     //$NON-NLS-1$
				Log.log(IStatus.ERROR, "Error getting user defined project resource list", ex, CorePlugin.getPluginId()); //$NON-NLS-1$
				includeExtraFiles.setEnabled(false);
			}
		}

		protected void createModuleOptions(Composite parent, Composite control) {
			Shell shell = parent.getShell();
			Group group = new Group(control, SWT.NONE);
			group.setText("Reusable Modules"); //$NON-NLS-1$
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			group.setLayout(new GridLayout());
			deployModules = new Button(group, SWT.CHECK);
			ContextHelpSystem.setHelp(deployModules, contextSensitiveHelpID);
			deployModules.setText("Deploy project to the Orchestration Designer reusable modules directory"); //$NON-NLS-1$
			deployModules.setToolTipText("Copies the packaged project to the Orchestration Designer modules directory enabling it to be available on the CallFlow Designer palette for reuse by another project."); //$NON-NLS-1$
			IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
			
			// The stored answer is read once when the page is built, so the warning listener is
			// attached only if ALWAYS was not stored at that time.
			if(!prefStore.getString(IGNORE_DEPLOY_MODULE_WARNING_PREFERENCE_KEY).equals(MessageDialogWithToggle.ALWAYS)) {
				deployModules.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
					}
		
					public void widgetSelected(SelectionEvent e) {
						if (deployModules.getSelection()) {
							String msg = "By selecting this option, the project WAR file will be deployed to the Orchestration Designer reusable modules directory and become available on the CallFlow Designer palette.\n\nTo avoid potential conflicts or duplicate entries on the palette, you should close and remove the project from your workspace.\n\nDo you want to continue?"; //$NON-NLS-1$
							
							MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(shell, 
																									"Deploy Project", //$NON-NLS-1$ 
																									msg,
																									"Do not show me this message again", false, prefStore, //$NON-NLS-1$
																									IGNORE_DEPLOY_MODULE_WARNING_PREFERENCE_KEY);
							
							// Any answer other than Yes, including closing the dialog, unticks the
							// box.
							if (dlg.getReturnCode() != IDialogConstants.YES_ID) 
								deployModules.setSelection(false);
						}
					}
				});
			}
			
		}
		
		protected void createTracingOptions(Composite control) {
			Group group = new Group(control, SWT.NONE);
			group.setText("Tracing");  //$NON-NLS-1$
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			group.setLayout(new GridLayout());
						
			resetTracing = new Button(group, SWT.CHECK);
			ContextHelpSystem.setHelp(resetTracing, contextSensitiveHelpID);
			resetTracing.setText("Reset tracing in the deployed application to the default (disabled) settings."); //$NON-NLS-1$
			resetTracing.setToolTipText(
				"If selected, the the tracing options in the ddrt.properties file are disabled. If not selected, the workspace settings are copied as-is."); //$NON-NLS-1$
			// Starts ticked, matching the wizard's resetTracing default.
			resetTracing.setSelection(true);
		}
		
		public abstract void createControl(Composite parent);
		
		/**
		 * Copies wizard fields into the controls, so createBuildingActions and
		 * createPackagingOptions must have run first; the optional checkboxes are not touched.
		 */
		protected void initializeControls() {
			
			regenerateApplications.setSelection(regenApp);
			rebuildApplications.setSelection(compileApp);
			jarfileRadio.setSelection(deployAsJar);
			classesRadio.setSelection(!deployAsJar);
			includeSource.setSelection(includeSrc);
			includeMetaFiles.setSelection(includeMeta);
			includeValidate.setSelection(includeValidationPages);
		}
		
		protected void updateSettings() {
			// Reads the radio buttons, the packaging checkboxes and the action checkboxes back
			// into the wizard; only the JAR radio is read, because the two radios are exclusive.
			deployAsJar = jarfileRadio.getSelection();
			includeSrc = includeSource.getSelection();
			includeMeta = includeMetaFiles.getSelection();
			includeValidationPages = includeValidate.getSelection();
			compileApp = rebuildApplications.getSelection();
			regenApp = regenerateApplications.getSelection();
			
			// Read for Tomcat 6, 7 and 8, the containers for which the checkbox is shown.
			if (servletContainer.equals(ApplicationServer.Tomcat6) || servletContainer.equals(ApplicationServer.Tomcat7) || servletContainer.equals(ApplicationServer.Tomcat8)) {
				ExportProjectWizard.this.excludeJDBCResources = excludeJDBCResources.getSelection();
			}
		}
	}
	
	/**
	 * Lets the user tick languages to exclude. languages holds the candidates until the dialog
	 * area is built, is nulled there, and is set to the ticked languages only on OK, so after
	 * Cancel getExcludedLanguages returns null.
	 */
	private static class LanguageExcludeDialog extends TitleAreaDialog {
		
		private IResource[] languages;
		private LanguageSelector languageSelector;
		
		/**
		 * @param parentShell
		 */
		public LanguageExcludeDialog(Shell parentShell, IResource[] languages) {
			super(parentShell);
			this.languages = languages;
		}

		public IResource[] getExcludedLanguages() {
			return languages;
		}
		
		/**
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite control = (Composite) super.createDialogArea(parent);
			Composite composite = new Composite(control, SWT.NONE);
			composite.setLayout(new GridLayout());
			
			// The inner composite is sized to the dialog's initial size so the selector fills the
			// area.
			Point initialSize = getInitialSize();
			
			GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
			gd.heightHint = initialSize.y;
			gd.widthHint = initialSize.x;
			composite.setLayoutData(gd);

			languageSelector = new LanguageSelector(composite, languages, SWT.CHECK | SWT.MULTI,
					1, 1, "com.jaltatia.sce.help.ExportProject");    //$NON-NLS-1$
			
			getShell().setText("Orchestration Designer"); //$NON-NLS-1$
			setTitle("Excluded Languages");  //$NON-NLS-1$
			setMessage("Select the languages to exclude from the packaged application.");   //$NON-NLS-1$
			// Clearing here makes a cancelled dialog report null instead of echoing the candidate
			// list back as the exclusion.
			languages = null;
			return control;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
		 */
		@Override
		protected void okPressed() {
			// The selection is read before super.okPressed closes the dialog and disposes the
			// selector's widgets.
			languages = languageSelector.getSelectedLanguages();
			super.okPressed();
		}
	}
	
	public Collection<IResource> getUserDefinedProjectResources() throws CoreException {
		// Collects the project's top-level members and the members of its WEB-INF folder, then
		// removes whatever each projectContribution extension claims for either container. Each
		// call instantiates every contributor again. A missing WEB-INF folder or unreadable
		// members raise CoreException to the caller.
		IProject project = getProject();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
	    IConfigurationElement[] configElements = registry.getConfigurationElementsFor(PROJECT_CONTRIBUTION_EXTENSION_POINT_ID);
		IResource[] resources = project.members();
		List<IResource> all = new ArrayList<IResource>(resources.length);
		Collections.addAll(all, resources);
		
		IFolder webinf = project.getFolder("WEB-INF"); //$NON-NLS-1$
		Collections.addAll(all, webinf.members());
	
		for (IConfigurationElement element : configElements) {
			IProjectContribution contrib = (IProjectContribution) element.createExecutableExtension("class"); //$NON-NLS-1$
			Collection<IResource> tmp = contrib.getContributions(project);
			
			// A null or empty contribution removes nothing.
			if (tmp != null && !tmp.isEmpty())
				all.removeAll(tmp);
			
			tmp = contrib.getContributions(webinf);
			if (tmp != null && !tmp.isEmpty())
				all.removeAll(tmp);
		}
		
		return all;
	}
	
	/**
	 * Modal project picker used by the packaging page's Add button. The latest post-selection is
	 * tracked in selectedProject, and Cancel clears it so the caller sees null.
	 */
	private class ProjectDialog extends Dialog {
		
		private ProjectSelector projectSelector;
		private IProject selectedProject;
		
		/**
		 * @param parentShell
		 */
		public ProjectDialog(Shell parentShell) {
			super(parentShell);
		}

		/**
		 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Select a Project");
		}
		
		/**
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite parentComposite = (Composite)super.createDialogArea(parent);

			Composite composite = new Composite(parentComposite,SWT.NONE);
			composite.setLayout(new FillLayout());
			GridData gridData = new GridData(GridData.FILL_BOTH);
			gridData.heightHint=300;
			composite.setLayoutData(gridData);
			
			projectSelector = new ProjectSelector(composite, 
					                              null,                  //No additional filters 
					                              "com.jaltatia.sce.help.ProjectSelection", //$NON-NLS-1$
					                              ProjectSelector.FilterType.USAGE, 
					                              "com.jaltatia.sce.core.exportwizard");
			
			projectSelector.addPostSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// Post-selection events keep the field current, so OK needs no extra step to
					// capture the choice.
					selectedProject = projectSelector.getSelectedProject();
				}
			});

			// Captures any initial selection the selector starts with, so OK without a click still
			// returns it.
			selectedProject = projectSelector.getSelectedProject();
			return parent;
		}
		
		public IProject selectedProject() {
			return selectedProject;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
		 */
		@Override
		protected void okPressed() {
			super.okPressed();
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
		 */
		@Override
		protected void cancelPressed() {
			// Clearing before closing makes selectedProject() report null after Cancel, which the
			// Add button treats as "add nothing".
			selectedProject = null;
			super.cancelPressed();
		}
	}
}
