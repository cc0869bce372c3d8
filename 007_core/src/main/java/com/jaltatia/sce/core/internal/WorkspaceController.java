package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.CORE;
import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.IExecutionListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceGeneratorVisitor;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.core.utils.TomcatUtil;
import com.jaltatia.ade.common.core.utils.eclipse.ConfigurationElementVisitor;
import com.jaltatia.ade.common.core.utils.eclipse.Extensions;
import com.jaltatia.ade.common.j2ee.IContextStoreExtension;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.ade.common.j2ee.webapp.WebAppParser;
import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.ade.common.utils.crypto.MD5;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectFileGenerator;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.IProjectVersionUpgradeMgr;
import com.jaltatia.sce.core.IResourceCopyProcessor;
import com.jaltatia.sce.core.IWebXmlUpdater;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ProjectPropertyStore;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.generators.RuntimeLoggingPropertyFileGenerator;
import com.jaltatia.sce.core.internal.modules.ModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.utils.IPropertyStore;
import com.jaltatia.sce.runtimecommon.config.impl.ApplicationConfigurationImpl;
import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkspaceController extends BaseWorkspaceController 
		implements IWorkspaceController {
	
	/**
	 * Filenames used for storing the property store for a project.
	 */
	static final String SPEECH_PROPERTY_STORE_FILE      = ".speechplugin";
	static final String CALLCONTROL_PROPERTY_STORE_FILE = ".callcontrolplugin";
	static final String MESSAGEFLOW_PROPERTY_STORE_FILE = ".messageflowplugin";
	static final String DATA_PROPERTY_STORE_FILE        = ".dataplugin";
	static final String WEB_PROPERTY_STORE_FILE        = ".webplugin";
	
	/** Name of the "kind" attribute used by config elements for extensions. */
	public static final String ATTRIB_KIND = "kind";

	/** Name of the "provider" element for extensions. */
	public static final String PROVIDER_ELEM_TAG = "provider";
	
	/** Context store extension point ID. */
	private static final String CONTEXT_STORE_EXTENSION_POINT_ID = "com.jaltatia.sce.core.contextStore";

	/** Element tag used on all context store extensions. */
	private static final String CONTEXT_STORE_ELEM_TAG = "store";
	
	/** Execution listener extension point ID */
	private static final String EXECUTION_LISTENER_EXTPOINT = "com.jaltatia.ade.common.core.executionListener";
	
	/** Element tag used on all execution listener extensions */
	private static final String EXECUTION_LISTENER_ELEM_TAG = "executionListener";
	
	/** List of all of the registered context store extension objects */
	private Collection<IContextStoreExtension> contextStores;
	
	/** Registered execution listeners. */
	protected List<IExecutionListener> projectExecutionListeners = null;
	
	/**
	 * Utility used to batch open/validate projects.
	 */
	private ProjectOpenBatchProcessor processor = new ProjectOpenBatchProcessor();
	
	private Logger log;

	/**
	 * Constructor of the Workspace Controller.
	 */
	public WorkspaceController() {
		// PRE_BUILD is subscribed to here but is ignored by shouldHandleResourceChangedEvent.
		super(IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | 
			  IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_BUILD |
			  IResourceChangeEvent.POST_BUILD);
		FileInputStream fi = null;
        try {        	
        	Properties props = new Properties();        	
			// log4j is configured from DialogDesigner/dialogdesigner.properties under the working
			// directory. Any failure to read it falls back to basic configuration at ERROR level.
			fi = new FileInputStream(System.getProperty("user.dir")+ File.separator + "DialogDesigner" + "/dialogdesigner.properties");
			props.load(fi);
        	PropertyConfigurator.configure(props);
        } catch (Exception e) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.ERROR);
        } finally {
			if(fi != null){
				try{
					fi.close();
				} catch (Exception e) {}
			}
		}

		getConfig();

		// The logger is obtained only after log4j has been configured above.
		log = Logger.getLogger(getClass());

		contextStores = new ArrayList<IContextStoreExtension>();
		projectExecutionListeners = new ArrayList<IExecutionListener>();
		changeEventsEnabled = true;

		this.addProjectChangeListener(new ProjectPropertyListener());
		this.addProjectChangeListener(new ProjectContextUpdater());
		
		// And now, update our client updaters
		new ProjectModuleUpdater(this, CorePlugin.getDefault().getModuleManager());		
	}

	@Override
	public ApplicationConfigurationImpl getConfig() {

		try {
			String tomcatDirPath = TomcatLauncherPlugin.getDefault().getTomcatDir();
			if(tomcatDirPath.length() < 1) {
				Log.log(new Exception("Tomcat is not configured.  " +
						"Select Window/Preferences/Tomcat \n" +
						"and configure the Tomcat version and Tomcat home"), 
						"com.jaltatia.sce.core");
				// An empty Tomcat directory preference means Tomcat is unconfigured; callers get
				// null rather than an exception.
				return null;
			}
			String path = TomcatUtil.getTomcatUtil().getFilePath(
					SCE.EMPTY_STRING, 
					ItemDestination.TOMCAT_COMMON_CLASSES);
			return (ApplicationConfigurationImpl)Toolkit.getConfig(path);

		} catch (CoreException e) {
			Log.log(e, "com.jaltatia.sce.core");
			return null;
		}
	}

	/**
	 * Load all of the extension points for context stores, execution listeners,
	 * and Pluggable Connector types.
	 */
	public void loadExtensions() {
		
		boolean hadErrors = false;
		
		try {
			
			// Load all of the context store extensions.
			Extensions.loadExtensionFromPluginRegistry(
					new ConfigurationElementVisitor<IContextStoreExtension>() {

						@Override
						public void visit(IConfigurationElement config, 
								IContextStoreExtension element) {
							contextStores.add(element);
						}
			
					},
					CONTEXT_STORE_EXTENSION_POINT_ID,
					CONTEXT_STORE_ELEM_TAG,
					"class", IContextStoreExtension.class);
			
		} catch(CoreException e) {
			Log.log(IStatus.ERROR,
					"Error loading context store extensions.", e, CorePlugin.getPluginId());
			hadErrors = true;
		}

		try {
			log.debug("Loading execution listener extension points.");

			Extensions.loadExtensionFromPluginRegistry(
					new ConfigurationElementVisitor<IExecutionListener>() {

						@Override
						public void visit(IConfigurationElement config,
								IExecutionListener element) {
							projectExecutionListeners.add(element);
						}
					},
					EXECUTION_LISTENER_EXTPOINT,
					EXECUTION_LISTENER_ELEM_TAG,
					"class", IExecutionListener.class);

		} catch (CoreException e) {
			Log.log(IStatus.ERROR, 
					"Error loading execution event listener extensions.  Some" +
					" simulation functions may not work" +
					" (e.g. Call Flow Highlighting, etc.)", e, CorePlugin.getPluginId());
			// Listeners registered before the failure are discarded. The empty list is immutable,
			// so nothing may be added to it later.
			projectExecutionListeners = Collections.emptyList(); 
			hadErrors = true;
		}

		// And now, load all of the Pluggable Connector extensions
		PluggableConnector.loadPluggableExtensions();
		
		// If a load error occurred, then display a message to the user.  
		if (hadErrors) {
			MessageDialog.openError(com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(), "Error", 
					"Orchestration Designer was unable to load extensions required for normal " +
					"operation.  Check the error log for more information.");
		}
	}

	/**
	 * Actual implementation of processing project resource deltas.
	 */
	protected void processDeltaResource(IResourceDelta delta, int indent) {
		IResource resource = delta.getResource();

		if (resource.exists() && resource instanceof IProject) {
			try {
				IProject project = (IProject) resource;

				if (project.hasNature("com.jaltatia.sce.core.speechnature") ||
					project.hasNature("com.jaltatia.sce.core.callcontrolnature") ||
					project.hasNature("com.jaltatia.sce.core.messageflownature") || 
					project.hasNature("com.jaltatia.sce.core.datanature") ||
					project.hasNature("com.jaltatia.sce.core.webnature")) {

					int changeFlags = delta.getFlags();
					// A rename also carries the OPEN flag, so the combined OPEN and MOVED_FROM
					// test must come before the plain OPEN test or renames would be handled as
					// ordinary opens.
					if ((changeFlags & IResourceDelta.OPEN) == IResourceDelta.OPEN &&
						(changeFlags & IResourceDelta.MOVED_FROM) == IResourceDelta.MOVED_FROM) {
						// Project's been renamed.
						projectRenamed(project, delta.getMovedFromPath());
					} else if ((changeFlags & IResourceDelta.OPEN) > 0)
						projectOpened(project);
				}
			} catch(CoreException e) {
				Log.logException(e, CorePlugin.getPluginId());
			}
		}
	}

	private void projectRenamed(IProject project, IPath movedFrom) {
		
		MultiStatus status = new MultiStatus(CorePlugin.getPluginId(), 0, "Project rename status",null);
		status.add(updateProjectTomcatData(project));

		// The old name is the last segment of the moved-from path; for "/OldApp" it is "OldApp".
		String oldProjectName = movedFrom.lastSegment();
		status.add(updateProjectNameInMetaFile(project, oldProjectName));
		
		try {
			// Regenerate the runtime logging property file for the project
			IProjectFileGenerator gen = new RuntimeLoggingPropertyFileGenerator(project);
			gen.generate(null);
		} catch(CoreException e) { status.add(e.getStatus()); }
		
		
		// And now, if there were any errs
		if (status.getSeverity() > IStatus.INFO) {
			MessageDialog.openWarning(com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(),
					"Warning", 
					"One or more problems were encountered processing the project rename " +
					"operation.  Check the Error log for more information.");
		}
	}
	
	private void projectOpened(IProject project) {

		// Copies are handled immediately; every other opened project, including a copy whose
		// source cannot be found, is queued for the batch processor.
		if (isACopy(project)) {
			log.debug("Project [" + project.getName() + "] is a copy!");
			// Now, figure out which one this is a copy of.
			IProject source = getCopySource(project);

			if (source != null) {
				// We got another project.  That must be where the original source came from.
				log.debug("Project [" + project.getName() + "] appears to be a " +
						"copy of [" + source.getName() + "]");
				projectCopied(source, project);
				return;
			}
			log.error("Unable to resolve source project or update the project files!");
		}
		
		// Queued here rather than handled inline, so opens are processed in batches.
		processor.addProject(project);
	}
	
	/**
	 * Update the Apache Tomcat context files for a project
	 * @param project name of the application to update
	 */
	public void updateContext(IProject project) {
		String tomcatDirPath = TomcatLauncherPlugin.getDefault().getTomcatDir();
		// When Tomcat is unconfigured, nothing is updated; the problem is only logged with
		// instructions for a manual update.
		if(tomcatDirPath.length() < 1) {
			Log.log(new Exception("Tomcat is not configured.  " +
					"Select Window/Preferences/Tomcat and configure the " +
					"Tomcat version and Tomcat home then update the context " +
					"manually by selecting Orchestration Designer/Update Context " +
					"from the right-click popup menu"), 
					"com.jaltatia.sce.core");
			return;
		}
		// Each registered context store updates the project in registration order.
		for (IContextStoreExtension ext : contextStores) {
			ext.updateContext(project);
		}
	}	
	
	/**
	 * Re-create the web.xml file for a project
	 * @param project name of the application to update
	 */
	public void reCreateWebXml(IProject project, IProgressMonitor monitor) {
		for (IContextStoreExtension ext : contextStores) {
			// Only stores that implement IWebXmlUpdater take part. A failure in one is logged and
			// the rest still run.
			if (ext instanceof IWebXmlUpdater) {
				try {
					((IWebXmlUpdater)ext).create(project, monitor);
				} catch (CoreException e) {
					Log.log(new Exception("Web.xml does not exist in the project. Problem trying re-create web.xml."), 
							"com.jaltatia.sce.core");
				}
			}
		}
	}		
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		
		super.resourceChanged(event);
		
		if (event.getType() == IResourceChangeEvent.PRE_DELETE) {
			try {
				IProject project = (IProject) event.getResource();
				TomcatProject tomcatPrj = TomcatProject.create(project);
				// The project is about to be deleted, so its Tomcat context is removed. Any
				// failure is ignored so that the deletion is not interrupted.
				tomcatPrj.removeContext();
			} catch(Exception e) {}
		} else if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
			try {
				String deleteContextStr = CorePlugin.getDefault().getPreferenceStore().getString("com.jaltatia.sce.general.contextfiledelete");
				// The context is removed on close only when the preference is exactly the string
				// "true".
				boolean deleteContextEnabled = deleteContextStr.equals("true");

				if (deleteContextEnabled) {
					IProject project = (IProject) event.getResource();
					TomcatProject tomcatPrj = TomcatProject.create(project);
					tomcatPrj.removeContext();
				}
			} catch(Exception e) {}
		}		

	}
	
	
	public boolean shouldHandleResourceChangedEvent(IResourceChangeEvent event) {
		if (event.getType() == IResourceChangeEvent.PRE_BUILD)
			return false;
		
		return true;
	}

	/**
	 * Generate all of the "generated" resources for a dialog project.
	 */
	@Override
	public void generateProjectResources(IProject project, IProgressMonitor monitor)  {

		// Speech nature is the default, so projects that are not message flow, data or web
		// projects, call control included, are generated as speech projects.
		String nature = "com.jaltatia.sce.core.speechnature";
		if(ProjectUtils.isMessageFlowProject(project)) {
			nature = "com.jaltatia.sce.core.messageflownature";
		} else if (ProjectUtils.isDataProject(project)) {
			nature = "com.jaltatia.sce.core.datanature";
		} else if (ProjectUtils.isWebProject(project)) {
			nature = "com.jaltatia.sce.core.webnature";
		}
		
		try {
			IResourceVisitor visitor = new ResourceGeneratorVisitor(nature, ResourceBuilder.EXTENSIONS_TO_SKIP, 
					ResourceBuilder.getSkipFolders(project), monitor);
			project.accept(visitor);
		} catch(CoreException e) {
			log.error("Error generating project resources", e);
		}
	}
	
	@Override
	public IModuleDescriptor getProjectModuleDescriptor(IProject project) throws Exception {
		
		// Reads data/project.module relative to the project root; a missing file surfaces as an
		// exception to the caller.
		IFile file = project.getFile("data/project.module");
		InputStream in = file.getContents();
		
		Document xmlDoc = XML.getDocument(in);
		IModuleDescriptor descriptor = new ModuleDescriptor();
		descriptor.readFromXML(xmlDoc.getDocumentElement());
		
		return descriptor;
	}
	
	@Override
	public void updateModuleDescriptor(IProject project, IModuleDescriptor descriptor, IProgressMonitor monitor) throws Exception {
		
		Document xmlDoc = XML.getNewDocument();
		descriptor.writeToXML(xmlDoc, null);
		
		XmlWriter xmlWriter = new XmlWriter();
		InputStream stream = xmlWriter.write(xmlDoc);
		IFile file = project.getFile("data/project.module");
		// setContents requires data/project.module to already exist in the workspace.
		file.setContents(stream, true, true, monitor);
		stream.close();
		
		// Also update the copy in the platform modules area, if one exists.
		final URL url = Platform.getInstallLocation().getURL();
		final String path = url.getPath() + "DialogDesigner/modules" + File.separator + 
				project.getName() + File.separator + "project.module";
		File projectModileDescriptor = new File(path);
		// The copy under the install location's DialogDesigner/modules/<project>/project.module is
		// only overwritten, never created.
		if(projectModileDescriptor.exists()) {
			xmlWriter.write(xmlDoc, projectModileDescriptor);
		}
	}
	
	@Override
	public void postExecutionStateChangedEvent(ExecutionEvent event) {

		for (IExecutionListener listener : projectExecutionListeners) {
			try {
				listener.stateChanged(event);
			} catch(RuntimeException e) {
				// Don't rethrow, so the remaining listeners still get the event.
				String culprit = listener.getClass().getName();
				log.error("Caught exception posting execution state change events.  " +
						"Culprit listener " + culprit, e);
				Log.log(IStatus.WARNING, "Error posting execution state change events. " + 
						"Caused by: " + culprit, e, CorePlugin.getPluginId());
			}
		}
	}
	
	@Override
	public IPropertyStore getProjectPropertyStore(IProject project) throws Exception {
		return ProjectPropertyStore.getPropertyStore(project);
	}
	
	@Override
	public void updateProjectPropertyStore(IProject project, IPropertyStore propStore, IProgressMonitor monitor) throws Exception {
		ProjectPropertyStore.updateProjectPropertyStore(project, propStore, monitor);
	}
	
	@Override
	public WebApp getProjectWebApp(IProject project) throws Exception {
		
		WebApp webApp = null;
		WebAppParser parser = WebAppParser.getInstance();
		IFile file = getWebXmlFile(project);
		
		// A project without WEB-INF/web.xml yields a new empty WebApp rather than null.
		if (file.exists()) {
			webApp = parser.parse(file.getContents());
		} else {
			webApp = parser.createNewWebApp();
		}
		
		return webApp;
	}	
	
	@Override
	public void updateProjectWebApp(IProject project, WebApp webApp, IProgressMonitor monitor) throws Exception {
		
		IJobManager mgr = Job.getJobManager();
		ILock lock = mgr.newLock();
		try {
			lock.acquire();
				
			XmlWriter writer = new XmlWriter();
			InputStream contents = writer.write((Document)webApp.getAdapter(Document.class));
			IFile file = getWebXmlFile(project);
			// The file is created when missing, so this also writes the first web.xml.
			if(file.exists()) {
				file.setContents(contents, true, true, monitor);
			} else {
				file.create(contents, true, monitor);
			}
		} finally {
			lock.release();
		}
	}
	
	/**
	 * Return the web.xml file of a project.
	 * @param project under which web.xml file resides
	 * @return IFile that represents the web.xml file.
	 */
	private IFile getWebXmlFile(IProject project) {
		return project.getFile("WEB-INF" + "/" + "web.xml");
	}
	
	@Override
	public IProjectLanguage[] getProjectLanguages(IProject project) {
		
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.languages");
		Collection<IJaltatiaResource> resources = provider.getSortedResources(project);
		int size = resources.size();
		
		return resources.toArray(new IProjectLanguage[size]);
	}
	
	@Override
	public Collection<String> getProjectLanguageNames(IProject project) {
		
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.languages");
		return provider.getSortedResourceNames(project);
	}
	
	@Override
	public IProjectLanguage getProjectLanguage(IProject project, String language) {
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.languages");
		// Names are compared case-sensitively; null is returned when no language matches.
		for (IJaltatiaResource r : provider.getSortedResources(project)) {
			if (r.getName().equals(language)) {
				return r.getAdapter(IProjectLanguage.class);
			}
		}
		return null;
	}
	
	@Override
	public void updateProjectLanguages(IProject project, Collection<IProjectLanguage> languages, IProgressMonitor monitor) throws Exception {
		
		IJobManager mgr = Job.getJobManager();
		ILock lock = mgr.newLock();
		try {
			lock.acquire();
			
			Document dom = XML.getNewDocument();
			Element docRoot = (Element)dom.appendChild(dom.createElement("ProjectLanguages"));
			for(IProjectLanguage language : languages) {
				((ProjectLanguage)language).writeToXML(dom, docRoot);
			}
			XmlWriter writer = new XmlWriter();
			InputStream contents = writer.write(dom);
			IFile file = project.getFile("data/project.languages");
			
			ProjectLanguageResourceProvider langProvider = (ProjectLanguageResourceProvider)ResourceProviders.getProviderById("com.jaltatia.sce.languages");
			// Cached languages for this project are dropped before data/project.languages is
			// rewritten.
			langProvider.invalidateCache(project);
			
			if(file.exists()) {
				file.setContents(contents, true, true, monitor);
			} else {
				file.create(contents, true, monitor);
			}
		} finally {
			lock.release();
		}
	}


	@Override
	public IStatus runPasteOperation(final PasteOperation pasteOperation, IProgressMonitor progressMonitor) throws CoreException {
		
		// And now, gather all of the resource processors and have each of them 
		// create their matching paste jobs.
		Collection<IResourceCopyProcessor> processors = CorePlugin.getDefault().getResourceCopyProcessors();
		
		// Resolve language conflicts before building the resource tree.
		try {
			pasteOperation.resolveLanguageConflicts();
		} catch(OperationCanceledException e) {
			// A cancelled language conflict returns before any processor has prepared anything, so
			// postPasteOperation is not called on this path.
			return Status.CANCEL_STATUS;
		}
		
		int count = pasteOperation.getResourceReferenceCount();
		int loopCount = 0;
		while (true) {
			// Building the resource tree repeats until the reference count stops changing. With
			// counts 5, then 8, then 8, it stops after 2 passes. At most 10 passes run before
			// giving up with a warning.
			if (loopCount++ == 10) {
				Log.logWarningMessage("Exceeded maximum number of iterations building resource tree for " +
					"copy/paste!  Copy/paste could be incomplete.", CorePlugin.getPluginId());
				break;
			}
			
			for (IResourceCopyProcessor cp:processors)  {
				cp.preparePasteOperation(pasteOperation);
			}
			
			int size = pasteOperation.getResourceReferenceCount();
			log.debug("New number of resources in paste operation: " + size +
					".  Previous number: " + count);
			if (size == count) {
				log.debug("All resources accounted for!");
				break;
			}
			
			// New size doesn't match count; update count and iterate
			// again.
			count = size;
		}
		log.debug("Paste operation required " + loopCount + " iterations over " +
				"resources to build full resource tree.");
		
		// Need to do a second pass to create jobs now that the full resource tree
		// has been built.
		for (IResourceCopyProcessor cp:processors) {
			cp.createPasteJob(pasteOperation);
		}
		
		// Once all of the processors have added whatever jobs they need, set up
		// a context (so we can undo easy), and launch the paste job.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IUndoContext undoContext = workbench.getOperationSupport().getUndoContext();
		pasteOperation.addContext(undoContext);
		
		try {
			// Single-element array so the anonymous runnable can hand its result back to this
			// method.
			final IStatus[] status = new IStatus[1];

			// Without a progress monitor, run the operation inside a progress dialog.
			if (progressMonitor == null) {
				ProgressMonitorDialog dlg = new ProgressMonitorDialog(null);
				// Runs in the calling thread with cancel enabled. An ExecutionException is wrapped
				// in InvocationTargetException, then caught below and rethrown as CoreException.
				dlg.run(false, true, new IRunnableWithProgress() {
					
					@Override
					public void run(IProgressMonitor monitor) 
							throws InvocationTargetException, InterruptedException {
						IOperationHistory operationHistory = OperationHistoryFactory.getOperationHistory();
						try {
							status[0] = operationHistory.execute(pasteOperation, monitor, null);
						} catch (ExecutionException e) {
							log.error("Error running paste operation", e);
							Log.log(IStatus.ERROR, "Error running paste operation", e, CorePlugin.getPluginId());
							throw new InvocationTargetException(e);
						}
					}
				});
			} else {
				IOperationHistory operationHistory = OperationHistoryFactory.getOperationHistory();
				status[0] = operationHistory.execute(pasteOperation, progressMonitor, null);
			}
			return status[0];
		} catch(Exception e) {
			log.error("Error running paste operation", e);
			throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(),
					0, "Error executing paste operation.", e));
		} finally {
			// Allow all of the resource copy processors to clean up after the
			// paste operation.
			for (IResourceCopyProcessor cp:processors) {
				// Runs after success, failure and exceptions alike, once the paste has started.
				cp.postPasteOperation(pasteOperation);
			}
		}
	}

	/**
	 * Overridden processMultipleDeltas().
	 * When a delta holds exactly two existing projects, the flags decide which one
	 * is the source and which one the copy; if both are found, projectCopied() is called.
	 */
	@Override
	protected void processMultipleDeltas(IResourceDelta[] children, int indent) {
		
		if (children.length == 2) {
			// Check and make sure that the projects match and exist in the workspace.
			IResource r1 = children[0].getResource();
			IResource r2 = children[1].getResource();
			
			if ((r1 instanceof IProject) && r1.exists() && (r2 instanceof IProject) && r2.exists()) {
			
				IProject src = null;
				IProject copy = null;
				
				for (IResourceDelta delta : children) {
					int flags = delta.getFlags();
					int srcFlags = IResourceDelta.REPLACED | IResourceDelta.MOVED_TO | IResourceDelta.CONTENT | IResourceDelta.CHANGED;
					// A child counts as the source or the copy by the flags set on its delta; if
					// both end up null, no copy handling happens.
					if ((flags & srcFlags) > 1) {
						src = (IProject)delta.getResource();
					}
					
					int copyFlags = IResourceDelta.OPEN | IResourceDelta.ADDED;
					if ((flags & copyFlags) > 1) {
						copy = (IProject)delta.getResource();
					}
				}
				
				// Got bodies for src and copy
				if (src != null && copy != null) {
					this.projectCopied(src, copy);
				}
			}
		}
		
		// The superclass still processes the deltas whether or not a copy was detected above.
		super.processMultipleDeltas(children, indent);
	}
	
	private void projectCopied(IProject source, IProject target) {
		MultiStatus status = new MultiStatus(CorePlugin.getPluginId(), 0, "Project copy status",null);
		status.add(updateProjectTomcatData(target));

		// The source project's context is refreshed as well. The target's context is already
		// updated inside updateProjectTomcatData.
		updateContext(source);
		
		status.add(updateProjectNameInMetaFile(target, source.getName()));
		
		try {
			// Regenerate the runtime logging property file for the copied project
			IProjectFileGenerator gen = new RuntimeLoggingPropertyFileGenerator(target);
			gen.generate(null);
		} catch(CoreException e) { status.add(e.getStatus()); }
		
		// And now, if there were any errs
		if (status.getSeverity() > IStatus.INFO) {
			MessageDialog.openWarning(com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(),
					"Warning", 
					"One or more problems were encountered processing the project copy " +
					"operation.  Check the Error log for more information.");
		}
	}
	
	/*
	 * Update the Tomcat project data file appropriate for this project type
	 * to have the correct startup information for the current preferences.
	 */
	private IStatus updateProjectTomcatData(IProject project) {
		
		// Get the Tomcat project element
		TomcatProject tomcatPrj = TomcatProject.create(project);
		try {
			// The web path is the project name with a leading slash; a project named "Demo" gets
			// "/Demo".
			tomcatPrj.updateWebPath("/" + project.getName());
		} catch(Exception e) {
			return new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0, 
					"Error updating project's Tomcat context file.  " +
					"Check Tomcat configuration directory to validate context file settings.", 
					e);
		}
		// Only a failure of updateWebPath produces an error status; the remaining steps report
		// nothing back.
		tomcatPrj.setUpdateXml(true);

		// The assumption here is that the project is in the base of the workspace
		tomcatPrj.setRootDir("/");

		// Store the property changes to file 
		tomcatPrj.saveProperties();

		tomcatPrj.addProjectToSourcePathPref();

		updateContext(project);
		
		// Done updating tomcat; no errors encountered
		return Status.OK_STATUS;
	}
	
	/*
	 * Update a project's module descriptor.  This is necessary because the entry
	 * point path needs to get updated with the proper moudle ID (really project name).
	 * 
	 * This is invoked after a project rename or copy operation.
	 */
	private IStatus updateProjectNameInMetaFile(IProject project, String oldName) {
		
		try {
			String projectName;
			if (project.hasNature("com.jaltatia.sce.core.speechnature") ||
				project.hasNature("com.jaltatia.sce.core.messageflownature") ||
				project.hasNature("com.jaltatia.sce.core.datanature") ||
				project.hasNature("com.jaltatia.sce.core.webnature")) {
				
				projectName = project.getName();
				IModuleDescriptor descriptor = getProjectModuleDescriptor(project);
				// The descriptor is rewritten only when the stored module id differs from the
				// project name.
				if (!descriptor.getModuleId().equals(projectName)) {

					descriptor.setModuleId(projectName);

					// Update the entry point as well
					String oldEntry = descriptor.getModuleEntryPoint();

					// Keeps everything after the old name in the entry point. With old name
					// "OldApp", entry "OldApp/flow" and project "NewApp", the result is
					// "NewApp/flow".
					String newEntry = projectName + 
							oldEntry.substring(oldEntry.indexOf(oldName) + oldName.length());
					descriptor.setModuleEntryPoint(newEntry);
					updateModuleDescriptor(project, descriptor, null);
				}
			}
			
			// Now, update the project property store file with the new project name
			IPropertyStore propStore = getProjectPropertyStore(project);
			propStore.setProperty("sage.general.project.name", project.getName());
			updateProjectPropertyStore(project, propStore, null);
			
			return Status.OK_STATUS;
		} catch(Exception e) { 
			return new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0, 
					"Error updating module descriptor for project.", e); 
		} 
	}
	
	/**
	 * Checks whether the stored project name differs from the actual project name.
	 * @param project IProject to check for being a copy of another IProject
	 * @return true if the stored name doesn't match the project name
	 */
	private boolean isACopy(IProject project) {
		
		try {
			String projectName = project.getName();
			if (project.hasNature("com.jaltatia.sce.core.speechnature") ||
				project.hasNature("com.jaltatia.sce.core.messageflownature") ||
				project.hasNature("com.jaltatia.sce.core.datanature") || 
				project.hasNature("com.jaltatia.sce.core.webnature")) {
				
				// A missing module descriptor means the project is not treated as a copy.
				try {
					IModuleDescriptor descriptor = getProjectModuleDescriptor(project);
					return !descriptor.getModuleId().equals(projectName);
				} catch(Exception e) {}
				
			} else {
				// Other projects keep the name in the property store file.
				IPropertyStore props = getProjectPropertyStore(project);
				String name = props.getProperty("sage.general.project.name");
				// Projects without one of the descriptor natures keep their name in the property
				// store, and a copy is detected by comparing that stored name with the project
				// name.
				return !name.equals(projectName);
			}
		} catch(Exception e) {
			log.error("Error loading project module descriptor", e);
			Log.log(e, CorePlugin.getPluginId());
			return false;
		}
		
		return false;
	}
	
	/**
	 * Resolves the project that the given project was copied from, using the
	 * project name stored in its meta files.
	 * 
	 * @param copiedProject The project that probably isn't what it seems to be
	 * @return The source project that this project is a copy of.  If there's no match,
	 * then null is returned to the caller.
	 */
	private IProject getCopySource(IProject copiedProject) {
		
		String srcName = null;
		
		try {
			if (copiedProject.hasNature("com.jaltatia.sce.core.speechnature") ||
				copiedProject.hasNature("com.jaltatia.sce.core.messageflownature") ||
				copiedProject.hasNature("com.jaltatia.sce.core.datanature") ||
			    copiedProject.hasNature("com.jaltatia.sce.core.webnature")) {
				
				IModuleDescriptor descriptor = getProjectModuleDescriptor(copiedProject);
				srcName = descriptor.getModuleId();
			} else if (copiedProject.hasNature("com.jaltatia.sce.core.callcontrolnature")) {
				
				IPropertyStore props = getProjectPropertyStore(copiedProject);
				srcName = props.getProperty("sage.general.project.name");
			} else {
				return null;
			}

			// Now, we'll go find that project in the workspace if it exists
			for (IProject tmp : getSupportedProjects(ALL_NATURES)) {
				if (tmp.getName().equals(srcName))
					return tmp;
			}
		} catch(Exception e) {
			log.error("Error loading project module descriptor", e);
			Log.log(e, CorePlugin.getPluginId());
		}
		
		// Didn't find a match.
		return null;
	}
	
	@Override
	public void postProjectChangedEvents(ProjectChangeEvent[] events) {
		
		// Filter out deletions of files in the temporary folder before posting
		// the rest of the events to the listeners.
		List<ProjectChangeEvent> tmp = new ArrayList<ProjectChangeEvent>(events.length);
		log.debug("Posting project change events; checking if filtering is needed.  " +
					"Count before: " + events.length);

		for (ProjectChangeEvent event : events) {
			
			IFile fileResource;
			if (event.getChange() == ProjectChangeEvent.ChangeType.RESOURCE_DELETED &&
				(fileResource = event.getRemoved().getAdapter(IFile.class)) != null) {
				
				// Only file deletions under a top-level "temp.folder" are dropped, e.g.
				// "temp.folder/a.xml". Folder deletions and all other events pass through in their
				// original order.
				if (fileResource.getProjectRelativePath().segment(0).equals("temp.folder")) {
					// Filter this change event out since it's a temporary file.
					continue;
				}
			}
			
			tmp.add(event);
		}
		log.debug("Filter done; size is now: " + tmp.size());
		
		// Post everything left
		super.postProjectChangedEvents(tmp.toArray(new ProjectChangeEvent[tmp.size()]));
	}

	@Override
	public IProjectVersionUpgradeMgr getProjectVersionUpgradeMgr() {
		// A new manager is returned on every call.
		return new ProjectVersionUpgradeMgr();
	}
	
	private class KeyValues
	{
	 boolean sms = false;
	 boolean videoprompting = false;
	}
	
	private boolean keyCheckDone = false;
	private KeyValues keys;

	@Override
	public boolean isFeatureEnabled(String feature) {
		
		//Just do the key check once when feature is first requested
		if (!keyCheckDone)
		{
			// The flag is set before the key file is read, so a failed check is never retried and
			// its message is shown once; later calls just read the flags in keys.
			keyCheckDone = true;
			
			keys = new KeyValues();
			try
			{
				URL url = new URL(CorePlugin.getDefault().getBundle().getEntry("/"), "data/featurekey.xml");
				url = FileLocator.toFileURL(url);
				String fileName = new File(url.getPath()).getPath();
				FileInputStream stream = null;
				stream = new FileInputStream(fileName);
				Document doc = XML.getDocument(stream);
				
				NodeList  hashItemList = doc.getElementsByTagName("hash");
				Element hashNode = (Element)hashItemList.item(0);
				String storedHash = hashNode.getAttribute("value");
				// The stored hash value is blanked before re-serializing, so the checksum below
				// covers the document as it was with an empty hash attribute, not the hash itself.
				hashNode.setAttribute("value", "");
				
				NodeList  keyItemList = doc.getElementsByTagName("videokey");
				Element  keyNode = (Element)keyItemList.item(0);
				String storedVideo = keyNode.getAttribute("value");
				
				keyItemList = doc.getElementsByTagName("smskey");
				keyNode = (Element)keyItemList.item(0);
				String storedSMS = keyNode.getAttribute("value");
				
				stream.close();
				
				//simple hash check on featurekey.xml contents
				XmlWriter xmlWriter = new XmlWriter();
				ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
				xmlWriter.write(doc, tempStream);
				String md5 = MD5.getChecksum(tempStream.toString());
				
				// Checksums are compared case-insensitively, so upper- and lower-case hex digests
				// both match.
				if (!storedHash.equalsIgnoreCase(md5))
				{
					CORE.showMessage(4, "Error", "All features disabled, feature key has been tampered with");
					return false;
				}
				
				// A feature is enabled only when its decrypted value ends with "yes"; any other
				// ending leaves it false.
				String key = new String(Crypto.decrypt(storedVideo.getBytes()));
				// Any failure reading or checking the key lands here, and every feature stays
				// disabled for the session because keyCheckDone is already set and keys holds only
				// false values.
				if (key.endsWith("yes"))
				{
					keys.videoprompting = true;
				}
				
				key = new String(Crypto.decrypt(storedSMS.getBytes()));
				if (key.endsWith("yes"))
				{
					keys.sms = true;
				}
			}
			catch (Exception e){
				Log.log(e, CorePlugin.getPluginId());
				CORE.showMessage(4, "Error", "Features Disabled, feature key invalid.");
				return false;
			}
		}
		
		// Only "videokey" and "smskey" are recognised; any other feature name returns false even
		// after a successful check.
		if (feature.equals("videokey"))
		{
			return keys.videoprompting;
		}
		else if (feature.equals("smskey"))
		{
			return keys.sms;
		}
		else 
		{
			return false;
		}
	}
	
	public String getStoreFileName(String type) {
		String fileName = null;
		if(type.equals("com.jaltatia.sce.core.speechnature"))
			fileName = SPEECH_PROPERTY_STORE_FILE;
		if(type.equals("com.jaltatia.sce.core.messageflownature"))
			fileName = MESSAGEFLOW_PROPERTY_STORE_FILE;
		if(type.equals("com.jaltatia.sce.core.callcontrolnature"))
			fileName = CALLCONTROL_PROPERTY_STORE_FILE;
		if(type.equals("com.jaltatia.sce.core.datanature"))
			fileName = DATA_PROPERTY_STORE_FILE;
		if(type.equals("com.jaltatia.sce.core.webnature"))
			fileName = WEB_PROPERTY_STORE_FILE;		
		// Returns null for a type that matches none of the known natures.
		return fileName;
	}	
}
