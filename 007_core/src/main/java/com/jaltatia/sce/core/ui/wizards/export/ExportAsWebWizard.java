/*
 * Exports a workspace project as a web-project copy through a wizard. ProjectSelectionPage
 * collects a project and an existing destination directory, and Finish is offered from
 * ConversionPage. performFinish then runs convertProject inside a progress dialog. convertProject
 * copies the project tree to "<destination>/<name>_web" and rewrites literal text in a fixed set
 * of copied files to rename the project and switch its builder, natures and prompt type. It can
 * also regenerate resources. The page and the wizard share projectSelectionPage, which must be
 * assigned before getProject or convertProject runs, and the projectWebApp cache, which the page
 * clears on every selection change.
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
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.ApplicationServer;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ui.LanguageSelector;
import com.jaltatia.sce.core.ui.preferences.AgingPreference;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class ExportAsWebWizard extends Wizard implements IExportWizard {

	
	
	/**
	 * Preference key under which ProjectSelectionPage's AgingPreference keeps the history of
	 * chosen destination directories that fills the combo.
	 */
	protected static String DESTINATION_DIR_PREFERENCE_KEY = "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.destinationDirectory";

	protected static String IGNORE_DEPLOY_MODULE_WARNING_PREFERENCE_KEY = "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.ignoreModuleDeployWarningMsg";

	/**
	 * Read in checkComplete: when this key holds MessageDialogWithToggle.ALWAYS, the question
	 * about exporting a project with problem markers is skipped.
	 */
	protected static String IGNORE_ERRORS_IN_PROJECT_KEY = "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.ignoreProjectErrors";

	/**
	 * Extension point queried by getUserDefinedProjectResources; each contributor names resources
	 * to drop from the user-defined list.
	 */
	private static final String PROJECT_CONTRIBUTION_EXTENSION_POINT_ID = "com.jaltatia.ade.common.core.projectContribution";

	/**
	 * Set by init and iterated without a null check in createControl, so init must run before the
	 * page's controls are created.
	 */
	private IStructuredSelection initialSelection;
	protected ProjectSelectionPage projectSelectionPage;
	protected Logger logger = Logger.getLogger(ExportAsWebWizard.class);
	/**
	 * Descriptor cache for the currently selected project, filled lazily by getProjectWebApp() and
	 * reset to null by the table's selection listener so a descriptor of an earlier project is not
	 * reused.
	 */
	private WebApp projectWebApp;

	protected String contextSensitiveHelpID = "com.jaltatia.sce.help.ExportProject";
	
	/**
	 * Export options turned into build properties by setBuildProperties; deployAsJar feeds both
	 * distribute.jar and its negation, distribute.classes.
	 */
	protected boolean                          deployAsJar          = true;
	protected boolean                          includeSrc           = false;
	protected boolean                          includeMeta          = false;
	protected boolean deployModule = false;
	protected boolean                          compileApp           = false;
	protected boolean                          regenApp             = false;
	protected ApplicationServer                servletContainer     = ApplicationServer.Tomcat6;
	protected boolean                          resetTracing         = true;
	protected Collection<IResource>            resourcesToInclude   = null;
	protected Collection<IResource>            languagesToExclude   = null;
	protected boolean                          excludeJDBCResources = false;
	/**
	 * Static, so the source and destination of the last conversion are shared by every instance of
	 * every subclass; convertProject assigns both before copying.
	 */
	protected static Path source;
	protected static Path dest;
	

	/**
	 * Sets the plugin context sensitive help id
	 * @param contextSensitiveHelpID
	 */
	protected void setContextSensitiveHelpID(String contextSensitiveHelpID) {
		this.contextSensitiveHelpID = contextSensitiveHelpID;
	}

	/**
	 * Wizard.canFinish needs every page complete, and MandatoryWizardPage always reports
	 * incomplete, so Finish is enabled on ConversionPage only through this override.
	 */
	public boolean canFinish() {
		IWizardPage page = getContainer().getCurrentPage();
		if (page instanceof ConversionPage) {
			return true;
		}
		return super.canFinish();
	}

	/**
	 * Runs the conversion of the selected project in a non-forked, non-cancelable progress dialog,
	 * then reports any failure. It returns true in every path, so the wizard closes whether or not
	 * conversion worked.
	 */
	public boolean performFinish() {
		
		
			
			// Filled only by the runnable; because run is not forked, the runnable finishes on
			// this thread before the map is checked below.
			final HashMap<IProject, Exception> errorMap = new HashMap<IProject, Exception>(10);
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

					// getProject reads the table viewer widget, which is only allowed on the UI
					// thread; the non-forked run keeps the runnable there.
					final IProject project = getProject();
					
					try {
						monitor.beginTask("Converting selected project...", 1);
						// The sub-monitor takes the single unit of the main task, and its sub-task
						// labels are shown after the main label.
						SubProgressMonitor convertMonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
						convertProject(project, convertMonitor);
						convertMonitor.done();
					}
					catch (Exception e)
					{
						// Any exception, including the IllegalStateException for a missing
						// web.xml, is kept per project rather than propagated, so the dialog below
						// can report it.
						errorMap.put(project, e);
					}
				}
			};

			try {
				ProgressMonitorDialog progressMonitorDlg = new ProgressMonitorDialog(getShell());
				progressMonitorDlg.run(/* forked */false, /* cancelable */false, runnable);
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Each failed project is listed by name in one error dialog, and its exception is
			// written both to the plug-in log and to the log4j logger.
			if (!errorMap.isEmpty()) {
				StringBuilder errmsg = new StringBuilder("Error deploying the following project:");
				Iterator<Map.Entry<IProject, Exception>> it = errorMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<IProject, Exception> entry = it.next();
					errmsg.append("\n\t");
					errmsg.append(entry.getKey().getName());

					Log.log(entry.getValue(), CorePlugin.getPluginId());
					logger.error("Exception deploying project " + entry.getKey().getName(), entry.getValue()); //log exception on the error log as well.

				}

				errmsg.append("\nCheck the console and error log for more details on the error.");

				MessageDialog.openError(getShell(), "Orchestration Designer Error", errmsg.toString());

				return true;
			}
		
		return true;
	}

	
	
	/**
	 * Returns the first element of the table selection, or null when nothing is selected; the
	 * table is created with SWT.SINGLE, so there is at most one.
	 */
	protected IProject getProject() {
		ISelection sel = projectSelectionPage.projectTableViewer.getSelection();
		if (sel != null && !sel.isEmpty()) {
			return (IProject) ((IStructuredSelection) sel).getFirstElement();
		}
		return null;
	}

	/**
	 * Loads the descriptor once and caches it; when loading throws, the error is logged, null is
	 * returned and the next call tries again because the cache is still null.
	 */
	protected WebApp getProjectWebApp() {
		
		if (projectWebApp == null) {
			try {
				projectWebApp = CorePlugin.getDefault().getWorkspaceController().getProjectWebApp(getProject());
			}
			catch (Exception e) {
				logger.error("Error getting project web descriptor.", e); //$NON-NLS-1$
			}
		}

		return projectWebApp;
	}

	/**
	 * Uses the cache only for the selected project and fetches other projects' descriptors without
	 * storing them. Example: with A selected and cached, a call for B loads B's descriptor, while
	 * the cache still holds A's.
	 */
	protected WebApp getProjectWebApp(IProject project) {
		WebApp projectWebApp = this.projectWebApp;
		if (projectWebApp == null || project != getProject()) {
			try {
				projectWebApp = CorePlugin.getDefault().getWorkspaceController().getProjectWebApp(project);
			}
			catch (Exception e) {
				logger.error("Error getting project web descriptor.", e); //$NON-NLS-1$
			}
		}
		
		return projectWebApp;
	}
	
	

	protected void refreshProject() throws CoreException {

		Resources.refreshProject(getProject());
	}

	protected void setRegenApp(boolean value) {
		regenApp = value;
	}

	protected void setCompileApp(boolean value) {
		compileApp = value;
	}

	protected abstract void postDeploy(IProject project, IProgressMonitor monitor);

	protected abstract ProjectExporter getProjectExporter(ApplicationServer servletContainer, IProject project, WebApp webApp, Properties buildProps, boolean excludeJDBCResources);

	/**
	 * Copies the project, checks for a descriptor, rewrites the copied files, optionally
	 * regenerates resources, then computes build properties. Exceptions propagate to
	 * performFinish's runnable.
	 */
	protected void convertProject(IProject project, IProgressMonitor monitor) throws Exception {
		
		String PROJECT_NAME = project.getName();
		

				
		IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();

		IPath location = project.getLocation();

		String src_folder = location.toString();

		// Read from the combo as typed. ProjectSelectionPage only lets the user move past it when
		// this names an existing directory.
		String dest_proj_loc = projectSelectionPage.directoryCombo.getText();

		System.out.println("source: " + src_folder);
		System.out.println("dest: " + dest_proj_loc);
		source = Paths.get(src_folder);
		// The destination folder is the chosen directory plus the project name with "_web"
		// appended; e.g. "C:\out" and project "App" give "C:\out/App_web".
		String dest_folder = (dest_proj_loc + "/" + project.getName()+"_web");
		dest = Paths.get(dest_folder);

		System.out.println("source: " + source);
		System.out.println("dest: " + dest);
		// The copy happens before the descriptor check, so a project without web.xml still leaves
		// its copied folder at the destination.
		copyDir(source, dest);
		
		WebApp webApp = getProjectWebApp(project);
		
		// getProjectWebApp returns null when loading failed, which ends the conversion here with
		// an exception that performFinish reports.
		if (webApp == null)
			throw new IllegalStateException("No web.xml for project " + PROJECT_NAME);

		// Fifty units are declared; only the regeneration step below consumes any, ten of them.
		monitor.beginTask("Renaming project: " + PROJECT_NAME, 50);
		
		// Each call replaces every literal occurrence in one copied file. A file that cannot be
		// read is skipped without error, because replaceName returns when its content is null.
		replaceName(dest_folder + "\\.project", PROJECT_NAME, PROJECT_NAME + "_web");
		replaceName(dest_folder + "\\.tomcatplugin", PROJECT_NAME, PROJECT_NAME + "_web");
		replaceName(dest_folder + "\\WEB-INF\\src\\flow\\Start.java", PROJECT_NAME, PROJECT_NAME + "_web");
		replaceName(dest_folder + "\\data\\ddlog4j.properties", PROJECT_NAME, PROJECT_NAME + "_web");
		replaceName(dest_folder + "\\data\\project.module", PROJECT_NAME, PROJECT_NAME + "_web");
		// Prompt type text in the copied default prompt and its generated Java source is switched
		// from the speech form to the label/web-element form.
		replaceName(dest_folder + "\\english\\prompts\\untitled.prompt", "TTS", "Label");
		replaceName(dest_folder + "\\english\\prompts\\untitled.prompt", "type=\"TTS\"", "type=\"Label\"");
		replaceName(dest_folder + "\\WEB-INF\\src\\english\\prompts\\untitled.java", "TEXT,", "WEBELEMENT,\"time:hour\", null, ");
		
		// The copied web.xml parameter value "speech" becomes "message".
		replaceName(dest_folder + "\\WEB-INF\\web.xml", "<param-value>speech</param-value>", "<param-value>message</param-value>");
		
		// Swaps the builder name and splices in a closing and a new opening buildCommand element,
		// so the result is well-formed only if the original builder's name is followed by its
		// arguments and closing tag.
		replaceName(dest_folder + "\\.project", "<name>com.jaltatia.sce.core.scegenerator</name>" , "<name>com.jaltatia.sce.core.scemsggenerator</name><arguments> </arguments> </buildCommand> <buildCommand> <name>org.eclipse.wst.validation.validationbuilder</name>");
		// One nature element is replaced by two: the message-flow nature and the web nature.
		replaceName(dest_folder + "\\.project", "<nature>com.jaltatia.sce.core.speechnature</nature>" , "<nature>com.jaltatia.sce.core.messageflownature</nature> <nature>com.jaltatia.sce.web.webNature</nature>");
		
		// Regeneration is applied to the workspace project passed in, not to the copied folder.
		if (regenApp) {
			SubProgressMonitor genMonitor = new SubProgressMonitor(monitor, 10);
			genMonitor.beginTask("Regenerating " + PROJECT_NAME + " project resources.", 100);
			controller.generateProjectResources(project, genMonitor);
			genMonitor.done();
		}

		/*
		 * calculate set of build properties
		 */
		Properties props = new Properties();
		setBuildProperties(props);
		
		
		monitor.done();
	}
	
	/**
	 * Copies the whole tree, creating each directory before its contents are visited. Files.copy
	 * replaces an existing target file, so exporting twice into the same place overwrites the
	 * earlier copy. Nothing is copied when the source is not a directory.
	 */
	public void copyDir(final Path source,final Path dest)
	{
	    // Walks the source tree depth-first, creating each target directory in preVisitDirectory
	    // before its files are copied in visitFile. IOExceptions end the walk and are only
	    // printed, so the caller cannot tell a partial copy from a full one.
	    if(Files.isDirectory(source))
	    {
	    	System.out.println("source is a directory");
	        try
	        {
	            Files.walkFileTree(source, new SimpleFileVisitor<Path>()
	            {
	                @Override
	                public FileVisitResult postVisitDirectory(
	                    Path dir, IOException exc) throws IOException
	                {
	                    return FileVisitResult.CONTINUE;
	                }
	              
	                @Override
	                public FileVisitResult preVisitDirectory(
	                    Path dir, BasicFileAttributes attrs) throws IOException
	                {
	                   
	                	// Maps a source directory onto the destination. Example: source /ws/App
	                	// and dir /ws/App/data give "data", so /out/App_web/data is created. For
	                	// the root, relativize gives an empty path, so dest itself is created.
	                	Files.createDirectories(dest.resolve(source.relativize(dir)));
	                    return FileVisitResult.CONTINUE;
	                }
	               
	                @Override
	                public FileVisitResult visitFile(
	                    Path file, BasicFileAttributes attrs) throws IOException
	                {
	                	// Uses the same relative mapping as for directories. An existing target
	                	// file is overwritten.
	                	Files.copy(file, dest.resolve(source.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
	                    
	                	return FileVisitResult.CONTINUE;
	                }

					@Override
					public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
						return null;
					}
	            });
	        }
	        catch(IOException e)
	        {
	            e.printStackTrace();
	        }
	    }
	}

	
	/**
	 * Reads the whole file as UTF-8, replaces every literal occurrence of oldname with newname and
	 * writes the result back. The replacement is not a regular expression, so characters such as
	 * quotes and dots match themselves.
	 */
	public void replaceName(String file,String oldname,String newname)
	{
		// Backslashes become forward slashes so the mixed separators built in convertProject
		// resolve. Example: "C:\out/App_web" + "\.project" becomes "C:/out/App_web/.project".
		Path path = Paths.get(file.replace('\\', '/')); 
		Charset charset = StandardCharsets.UTF_8;
		String content = null;
		// read source file content into a string
			try {
				content = new String(Files.readAllBytes(path), charset);
			} catch (IOException e1) {
				e1.printStackTrace();
			} 
			// A missing or unreadable file leaves content null and nothing is written.
			if (content == null) {
				return;
			}
			// replace the literal text in the content
		content = content.replace(oldname, newname);
			try {
				// The file is rewritten even when nothing matched; Files.write truncates it and
				// writes the re-encoded content.
				Files.write(path, content.getBytes(charset));
			} catch (IOException e) {
				e.printStackTrace();
			} 
		
	}
	
	/**
	 * Maps the wizard options onto build property names. Example: deployAsJar true and includeSrc
	 * false give distribute.jar=true, distribute.classes=false and distribute.source=false. The
	 * destination comes straight from the combo text.
	 */
	protected void setBuildProperties(Properties props) {
		props.setProperty("javac.debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("javac.failonerror", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("distribute.classes", String.valueOf(!deployAsJar)); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("distribute.jar", String.valueOf(deployAsJar)); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("distribute.source", String.valueOf(includeSrc)); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("distribute.metafiles", String.valueOf(includeMeta)); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("deploy.destination", projectSelectionPage.directoryCombo.getText()); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("rebuild.project", String.valueOf(compileApp)); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("project.temp.dir", "temp.folder"); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("exclude.dbcp_resources", Boolean.toString(excludeJDBCResources)); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		initialSelection = selection;
	}
	
	/**
	 * Passed to BaseWorkspaceController.getSupportedProjects to choose which projects the table
	 * lists; subclasses can override it.
	 */
	protected String[] getProjectNature()
	{
		return null;
	}

	/**
	 * Wizard page that enforces that a page must be completed before it can flip to the next page
	 *
	 */
	protected abstract class MandatoryWizardPage extends WizardPage {
		/**
		 * Constructor
		 * @param pageName
		 * @param title
		 * @param titleImage
		 */
		protected MandatoryWizardPage(String pageName, String title, ImageDescriptor titleImage) {
			super(pageName, title, titleImage);

		}

		@Override
		public boolean canFlipToNextPage() {
			// Always allows Next; subclasses such as ProjectSelectionPage narrow this with their
			// own checks.
			return true;
		}

		@Override
		public boolean isPageComplete() {
			// Always false, regardless of setPageComplete calls, so Wizard.canFinish cannot return
			// true while such a page is in the wizard.
			return false;
		}
	}

	/**
	 * Page where the user picks one project and an existing destination directory. The
	 * destination's validity and the project's marker state decide the warning message and whether
	 * Next is allowed.
	 */
	protected abstract class ProjectSelectionPage extends MandatoryWizardPage {

		private TableViewer projectTableViewer;
		private Combo       directoryCombo;
		/**
		 * History of destination directories: its values fill the combo, and its last update is
		 * the default text and the browse dialog's start path.
		 */
		private AgingPreference               destinationPreference;

		// Set a flag for whether tomcat is running
		private boolean tomcatRunning;

		public ProjectSelectionPage() {
			super("ProjectSelectionPage", "Specify Export Parameters", null);
			setDescription("Select a project and a destination directory for the archive.");
			destinationPreference = new AgingPreference(CorePlugin.getDefault().getPreferenceStore(),
					DESTINATION_DIR_PREFERENCE_KEY, 10);

			setPageComplete(false);

			// Tomcat's state is sampled once when the page is built; createControl then offers to
			// stop it.
			tomcatRunning = TomcatUtil.tomcatReady();
		}

		public abstract IWizardPage getNextPage();

		/**
		 * Builds the table and destination controls, optionally stops Tomcat, wires the listeners,
		 * and only then sets the table input and the initial selection. Wiring first means the
		 * preselection already runs checkComplete and clears the descriptor cache.
		 */
		public void createControl(Composite parent) {
			final Shell shell = parent.getShell();
			final Composite controls = new Composite(parent, SWT.NONE);
			controls.setLayout(new GridLayout());

			Label label = new Label(controls, SWT.NONE);
			label.setText("Available Projects");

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
			label.setText("Destination Directory");
			gd = new GridData();
			gd.horizontalSpan = 2;
			label.setLayoutData(gd);

			directoryCombo = new Combo(dest, SWT.DROP_DOWN | SWT.BORDER);
			ContextHelpSystem.setHelp(directoryCombo, contextSensitiveHelpID);
			directoryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Button browse = new Button(dest, SWT.PUSH);
			ContextHelpSystem.setHelp(browse, contextSensitiveHelpID);
			browse.setText("Browse");
			gd = new GridData();
			gd.widthHint = 75;
			gd.grabExcessHorizontalSpace = false;
			browse.setLayoutData(gd);

			/*
			 * Check if Tomcat is ready
			 */
			if (tomcatRunning) {
				String msg = "Orchestration Designer has detected that Tomcat is running.  This may prevent project files from being exported properly and could result in an invalid Web Archive.  It is recommended that you stop Tomcat before exporting the project.\n\nDo you want to stop Tomcat?";
				if (MessageDialog.openQuestion(getShell(), "Question", msg)) {
					IRunnableWithProgress operation = new WorkspaceModifyOperation() {
						@Override
						public void execute(final IProgressMonitor monitor) {
							TomcatUtil.stop(monitor);
							monitor.done();
						}
					};
					try {
						// Forked and cancelable; any failure to stop Tomcat is ignored and page
						// setup continues.
						new ProgressMonitorDialog(ExportAsWebWizard.this.getShell()).run(true, true, operation);
					}
					catch (Exception e) {
						// nothing to do! this is only to try and stop tomcat to get project in good shape for export
					}

				}
			}

			browse.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog dlg = new DirectoryDialog(shell);
					dlg.setMessage("Select the destination directory for the packaged application WAR files.");
					dlg.setText("Select destination directory");
					dlg.setFilterPath(destinationPreference.getLastUpdate());
					// open returns null on cancel, in which case neither the combo nor the history
					// changes.
					String dir = dlg.open();

					if (dir != null) {
						directoryCombo.setText(dir);
						destinationPreference.update(dir);
						checkComplete();
					}
				}
			});

			// The combo gets the whole history as choices and the most recent entry as its text.
			for (String element : destinationPreference.getValues()) {
				directoryCombo.add(element);
			}
			directoryCombo.setText(destinationPreference.getLastUpdate());

			directoryCombo.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Only a destination that passes checkValidDestination is recorded in the
					// history when focus leaves the combo.
					if (checkValidDestination() == null) {
						String dest = directoryCombo.getText().trim();
						destinationPreference.update(dest);
					}
				}
			});

			directoryCombo.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					// The missing-project message takes priority over destination errors; a null
					// message clears the warning and marks the page complete.
					String errMsg = getProject() == null ? "A project must be selected." : checkValidDestination();
					setMessage(errMsg, IMessageProvider.WARNING);
					setPageComplete(errMsg == null);
				}

			});

			projectTableViewer.setContentProvider(new IStructuredContentProvider() {

				public void dispose() {
				}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}

				public Object[] getElements(Object inputElement) {
					// The input is the project array set through setInput below, returned as is.
					return (IProject[])  inputElement;
				}
			});

			projectTableViewer.setLabelProvider(new LabelProvider() {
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
					// Clears the descriptor cache so getProjectWebApp() loads the newly selected
					// project's descriptor.
					projectWebApp = null;
					checkComplete();
				}
			});

			// Selects the first IProject in the initial selection; non-project elements are passed
			// over. setSelection fires the listener above, so checkComplete can already show the
			// errors question here.
			projectTableViewer.setInput(BaseWorkspaceController.getSupportedProjects(getProjectNature()));
			for (Iterator iter = initialSelection.iterator(); iter.hasNext();) {
				Object o = iter.next();
				if (o instanceof IProject) {
					projectTableViewer.setSelection(new StructuredSelection(o), true);
					// Get first project that is selected.  User can still change project selection in this page if wish
					break;
				}
			}

			// Runs again so the message is set even when no project was preselected.
			checkComplete();
			setControl(controls);
		}

		/**
		 * Returns the first failing check's message, or null when the text names an existing
		 * directory. Example: "" gives "must be set", a missing path gives "does not exist", and a
		 * path to a file gives "not a valid directory".
		 */
		private String checkValidDestination() {
			String errMsg = null;
			String dir = directoryCombo.getText();
			if (dir == null || dir.length() == 0) {
				errMsg = "The destination directory must be set.";
			}
			else {
				File test = new File(dir);
				if (!test.exists()) {
					errMsg = "The destination directory does not exist.";
				}
				else if (!test.isDirectory()) {
					errMsg = "The destination is not a valid directory.";
				}
			}
			return errMsg;
		}

		/**
		 * A project error replaces any destination message. For a project with problem or
		 * validation markers, the user is asked whether to continue. Answering No clears the table
		 * selection, which fires the selection listener and reruns this check with no project.
		 */
		private void checkComplete() {
			String errMsg = null;
			// check destination
			errMsg = checkValidDestination();
			// check project selected
			IProject project = getProject();
			if (project == null) {
				errMsg = "A project must be selected.";
			}
			else if (ResourceMarker.resourceHasMarkers(IMarker.PROBLEM, IResource.DEPTH_INFINITE, project)
					|| ResourceMarker.resourceHasMarkers("com.jaltatia.sce.core.validmarker", IResource.DEPTH_INFINITE, project)) {
				IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
				if (!prefStore.getString(IGNORE_ERRORS_IN_PROJECT_KEY).equals(MessageDialogWithToggle.ALWAYS)) {
					String msg = "The project you are exporting has errors and may result in errors exporting the project or an invalid project WAR file.  Do you want to continue?";
					MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(getShell(), "Export Project",
							msg, "Do not show me this message again", false, prefStore, IGNORE_ERRORS_IN_PROJECT_KEY);
					// Only an explicit No rejects the project; Yes, or a stored ALWAYS, keeps the
					// destination result as the message.
					if (dlg.getReturnCode() == IDialogConstants.NO_ID) {
						projectTableViewer.setSelection(new StructuredSelection());
						errMsg = "A project must be selected.";
					}
				}
			}

			setMessage(errMsg, IMessageProvider.WARNING);
			setPageComplete(errMsg == null);
		}

		@Override
		public boolean canFlipToNextPage() {
			// Next needs both a selected project and a valid destination, independent of the
			// warning shown.
			return getProject() != null && checkValidDestination() == null;
		}
	
		
		
	}
	/**
	 * Last page: getNextPage returns null, and the wizard's canFinish enables Finish while it is
	 * shown.
	 */
	class ConversionPage extends WizardPage {

		/**
		 * Constructor
		 */
		public ConversionPage() {
			super("ConversionPage", "Conversion Details", null);
			setDescription("Converting to web project.");
			
		}


		/* (non-Javadoc)
		 * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(Composite parent) {
			Composite control = new Composite(parent, SWT.NONE);
			control.setLayout(new GridLayout());

			Label label = new Label(control, SWT.NONE);
			label.setText("Conversion Page");

			setControl(control);
		}

		public IWizardPage getNextPage() {
			return null;
		}

		
	}

	/**
	 * Dialog for allowing the user to select which languages are excluded in the exported project.
	 */
	private static class LanguageExcludeDialog extends TitleAreaDialog {
		/**
		 * Holds every language until the dialog area is built, then null, and after OK the
		 * languages the selector reports as selected; so after Cancel getExcludedLanguages returns
		 * null.
		 */
		private IResource[] languages;
		private LanguageSelector languageSelector;

		/**
		 * Constructor
		 * @param parentShell
		 * @param languages
		 */
		public LanguageExcludeDialog(Shell parentShell, IResource[] languages) {
			super(parentShell);
			// set languages.  If dialog is canceled then languages will be null but excluded languages will still be set
			this.languages = languages;
		}

		/**
		 * Returns the set of languages that were deselected
		 * @return the set of languages that were deselected
		 */
		public IResource[] getExcludedLanguages() {
			return languages;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite control = (Composite)super.createDialogArea(parent);

			Composite composite = new Composite(control, SWT.NONE);
			composite.setLayout(new GridLayout());

			// The dialog's initial size becomes the size hint of the centred selector composite.
			Point initialSize = getInitialSize();

			GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
			gd.heightHint = initialSize.y;
			gd.widthHint = initialSize.x;
			composite.setLayoutData(gd);

			languageSelector = new LanguageSelector(composite, languages, SWT.CHECK | SWT.MULTI, 1, 1,
			    "com.jaltatia.sce.help.ExportProject");

			getShell().setText("Orchestration Designer");

			setTitle("Excluded Languages");
			setMessage("Select the languages to exclude from the packaged application.");

			languages = null; // if dialog is canceled then languages is null.

			return control;
		}

		@Override
		protected void okPressed() {
			// The selector is read before super.okPressed closes the dialog and disposes its
			// widgets.
			languages = languageSelector.getSelectedLanguages();
			super.okPressed();
		}
	}

	/**
	 * returns the user defined resources of the project and its WEB-INF folder
	 * @return
	 * @throws CoreException 
	 */
	public Collection<IResource> getUserDefinedProjectResources() throws CoreException {

		// Collects the project's top-level members plus the members of its WEB-INF folder, then
		// drops every resource that any project contributor returns for the project or for
		// WEB-INF. IContainer.members throws CoreException when the project is closed or WEB-INF
		// does not exist.
		IProject project = getProject();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements = registry.getConfigurationElementsFor(PROJECT_CONTRIBUTION_EXTENSION_POINT_ID);

		// first get the resources from the default folders of the project
		IResource[] resources = project.members();
		List<IResource> all = new ArrayList<IResource>(resources.length);
		Collections.addAll(all, resources);

		// now get the resources from the WEB-INF folder.
		IFolder webinf = project.getFolder("WEB-INF");
		Collections.addAll(all, webinf.members());

		// now remove any resources where project contributors have explicitly stated should be included by default.
		for (IConfigurationElement element : configElements) {
			// A new contributor instance is created from the "class" attribute on every call.
			IProjectContribution contrib = (IProjectContribution)element.createExecutableExtension("class");
			Collection<IResource> tmp = contrib.getContributions(project);
			if (tmp != null && !tmp.isEmpty()) {
				// removeAll uses equals, so contributed resources are removed only when they are
				// members of the lists built above.
				all.removeAll(tmp);
			}

			tmp = contrib.getContributions(webinf);
			if (tmp != null && !tmp.isEmpty()) {
				all.removeAll(tmp);
			}
		}

		return all;
	}

	/**
	 * This is a popup that provides a list of projects in the workspace the user can select
	 *
	 */
	private class ProjectDialog extends Dialog {

		/**
		 * Keeps selectedProject in step with the selector through the post-selection listener;
		 * Cancel resets it to null, so callers get null unless the dialog ends with OK.
		 */
		private ProjectSelector projectSelector;
		private IProject selectedProject;

		/**
		 * Constructor
		 *
		 */
		public ProjectDialog(Shell parentShell) {
			super(parentShell);
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Select a Project");
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite parent) {
			Composite parentComposite = (Composite) super.createDialogArea(parent);

			Composite composite = new Composite(parentComposite, SWT.NONE);

			composite.setLayout(new FillLayout());
			GridData gridData = new GridData(GridData.FILL_BOTH);
			gridData.heightHint = 300;
			composite.setLayoutData(gridData);

			projectSelector = new ProjectSelector(composite, null, "com.jaltatia.sce.help.ProjectSelection",
					ProjectSelector.FilterType.USAGE, "com.jaltatia.sce.core.exportwizard");

			projectSelector.addPostSelectionChangedListener(new ISelectionChangedListener() {

				public void selectionChanged(SelectionChangedEvent event) {
					selectedProject = projectSelector.getSelectedProject();
				}
			});

			// Takes the selector's initial selection, so pressing OK without changing it still
			// returns that project.
			selectedProject = projectSelector.getSelectedProject();
			return parent;
		}

		/**
		 * Returns the project selected by the user or <code>null</code> if none are selected
		 * @return the project selected by the user or <code>null</code> if none are selected
		 */
		public IProject selectedProject() {
			return selectedProject;
		}

		@Override
		protected void okPressed() {
			super.okPressed();
		}

		@Override
		protected void cancelPressed() {
			// Cleared before the dialog closes so selectedProject() reports no choice after
			// Cancel.
			selectedProject = null;
			super.cancelPressed();
		}

	}

}
