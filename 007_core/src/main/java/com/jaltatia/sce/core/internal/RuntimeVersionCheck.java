/*
 * Detects projects whose recorded runtime library, runtime-common library or Tomcat version no
 * longer matches what the workspace now provides, and offers to bring the chosen projects up to
 * date. The checkProjectVersions entry points return early when no projects are given or the
 * configured Tomcat directory path is empty. Otherwise they load every provider registered on the
 * version-check extension point and call its checkVersions. checkVersions first redeploys the
 * runtime configuration WAR when its version differs, then sorts each open project into three
 * lists and hands each list to its own update step, which asks the user to pick projects and runs
 * workspace operations under a progress dialog. A shared ReferenceBoolean is passed through these
 * steps; it only becomes true when Tomcat is stopped or a connector-configuration check returns
 * true, and checkVersions returns it.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.core.utils.ReferenceBoolean;
import com.jaltatia.ade.common.core.utils.TomcatUtil;
import com.jaltatia.ade.common.core.utils.eclipse.ConfigurationElementVisitor;
import com.jaltatia.ade.common.core.utils.eclipse.Extensions;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.PluggableConnectorConfig;
import com.jaltatia.sce.core.PluggableConnectorConfigItem;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleRef;
import com.jaltatia.sce.core.ui.SelectProjectDialog;
import com.jaltatia.sce.core.utils.IPropertyStore;
import com.jaltatia.sce.runtime.RuntimeVersion;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;
import com.jaltatia.sce.runtimeconfig.ConfigVersion;
import com.jaltatia.sce.tomcat.TomcatUtils;
import com.sysdeo.eclipse.tomcat.TomcatBootstrap;
import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * This class checks for version differences between the projects and the current
 * runtime and tomcat versions.
 */
public class RuntimeVersionCheck implements IRuntimeVersionCheck
{
    /**
     * Extension point id built from the plug-in id and a suffix; doCheckVersions reads its
     * provider elements and treats the class attribute of each as an IRuntimeVersionCheck to run.
     */
    public static final String RUNTIME_VERSION_CHECK_EXTENSION_POINT_ID = "com.jaltatia.sce.core" + ".runtimeversioncheck"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Receives debug output for the per-project decisions and the TOMCAT_HOME classpath handling,
     * plus a warning when no Tomcat bootstrap is found.
     */
    private static final Logger LOGGER = Logger.getLogger(RuntimeVersionCheck.class);

    /**
     * Combination of Version Checks 
     * @param p 
     */
    public void checkProjectVersions(IProject p)
    {
        // Wraps the single project in a one-element array so it takes the same path as the array
        // overload.
        IProject[] projs = new IProject[1];
        projs[0] = p;
        doCheckVersions(projs);
    }
    
    /**
     * Get the version from the project.
     * @param p 
     * @return the runtime version stored in the project, or an empty string if it cannot be read
     */
    @Override
    public String getProjectVersion(IProject p)
    {
        // Starts empty so a closed project returns an empty string without its property store
        // being touched.
        String versStr = "";                    //$NON-NLS-1$

        if (p.isOpen())
        {
            try
            {
                // The property store comes from the workspace controller, the same source that
                // checkVersions and the update steps read and write.
                IPropertyStore propStore = CorePlugin.getDefault().getWorkspaceController().getProjectPropertyStore(p);
                // Same key that updateRuntimes writes and checkVersions compares against
                // RuntimeVersion.getVersion.
                versStr = propStore.getProperty("sage.runtime.scert.version"); //$NON-NLS-1$
            }
            catch (Exception e)
            {
                // Any failure while reading the store falls back to the empty string instead of
                // propagating.
                versStr = "";                    //$NON-NLS-1$
            }
        }

        return versStr;
    }

    /**
     * Array form of the entry point; the array is passed on unchanged, so an empty array ends the
     * check before any extension is loaded.
     */
    public void checkProjectVersions(IProject[] projects)
    {
        doCheckVersions(projects);
    }
    
    private void doCheckVersions(IProject[] projectsToCheck)
    {
        // With nothing to check, no extension is loaded and no dialog appears.
        if (projectsToCheck.length < 1)
              return;

        String tomcatDirPath = TomcatLauncherPlugin.getDefault().getTomcatDir();

        // An empty Tomcat directory path skips the whole check, including the runtime
        // configuration redeploy.
        if (tomcatDirPath.length() < 1)
              return;

        // Final local that the anonymous visitor below captures.
        final IProject[] finalProjectsToCheck = projectsToCheck;
        
        try
        {
            // The trailing arguments name the extension point, the provider element, its class
            // attribute and the type each created provider is handed to visit as.
            Extensions.loadExtensionFromPluginRegistry(new ConfigurationElementVisitor<IRuntimeVersionCheck>()
            {
                @Override
                public void visit(IConfigurationElement config, IRuntimeVersionCheck checker)
                {
                // The boolean each provider returns, saying whether Tomcat was stopped, is
                // discarded here.
                checker.checkVersions(finalProjectsToCheck);
                }
            }, RUNTIME_VERSION_CHECK_EXTENSION_POINT_ID, "provider", "class", IRuntimeVersionCheck.class);//$NON-NLS-1$ //$NON-NLS-2$

        }
        catch (CoreException e)
        {
            // Registry loading errors are logged as errors against this plug-in and the check ends
            // without a result.
            Log.log(IStatus.ERROR, "Error loading version check extension point.", e, CorePlugin.getPluginId());//$NON-NLS-1$
        }
    }

    /**
     * Redeploys runtimeconfig.war to Tomcat when its deployed manifest version is null or differs
     * from ConfigVersion, stopping Tomcat first if it is ready. The caller's flag becomes true
     * when Tomcat was stopped and otherwise keeps the value it came in with.
     */
    private void checkRuntimeConfig(final ReferenceBoolean result)
    {
        // Working copy captured by the operation, seeded with the caller's value so it stays
        // unchanged when no stop happens; it is copied back to result at the end.
        final ReferenceBoolean myResult = new ReferenceBoolean(result.getValue());

        // Version read from the manifest of runtimeconfig.war on the Tomcat side; a null result is
        // treated below as needing an update.
        String activeRTCVersion = TomcatUtil.getWARManifestVersion("runtimeconfig.war"); //$NON-NLS-1$

        String currentRTCVersion = ConfigVersion.getVersion();

        // Example: a deployed version of 4.0 against a current 4.1 gives true and triggers the
        // redeploy; equal strings give false and the method only copies the flag back.
        final boolean runtimeconfigWARNeedsUpdate = (activeRTCVersion == null) || !activeRTCVersion.equals(currentRTCVersion);

        if (runtimeconfigWARNeedsUpdate)
        {
                    // Built as a WorkspaceModifyOperation so its steps run as one workspace
                    // modification; it is run through the progress dialog below.
                    IRunnableWithProgress operation = new WorkspaceModifyOperation()
                    {
                        @Override
                        public void execute(IProgressMonitor pm)
                        {
                            try
                            {
                                    pm.beginTask("Updating the Runtime Config on Tomcat", 100);

                        // stop tomcat
                        if(TomcatUtil.tomcatReady())
                        {
                            // Tomcat is stopped only when it reports ready; the true flag is what
                            // checkVersions eventually returns to say Tomcat was stopped.
                            TomcatUtil.stop(pm);
                            // set the resulting flag indicating that tomcat was stopped
                            myResult.setValue(true);
                        }

                                    if (runtimeconfigWARNeedsUpdate)
                                    {

                                        // A single WAR, copied from the data folder of this
                                        // plug-in's bundle into Tomcat's webapps directory.
                                        String[] names = new String[]{"runtimeconfig.war"}; //$NON-NLS-1$

                                        // Update the version of the warfile currently in the workspace.
                            TomcatUtil.getTomcatUtil().copyFileToTomcat(CorePlugin.getDefault().getBundle(),
                                names, true, "data", ItemDestination.TOMCAT_WEBAPPS); //$NON-NLS-1$
                            /* delete the currently installed web app so that it exists without the corresponding WAR file and will
                             * be seen as needing to be installed. Note, deleting the WAR file doesn't seem to be enough as
                             * the applications continues to be loaded and started from the previously installed directory */
                            TomcatUtil.removeInstalledWebAppDirectory("runtimeconfig");//$NON-NLS-1$
                                    }

                                    pm.worked(1);
                            }
                            catch (Exception e)
                            {
                                Log.logException(e, CorePlugin.getPluginId());
                            }
                            finally
                            {
                                    // done runs both after success and after a logged exception,
                                    // so the progress task is closed in either case.
                                    pm.done();
                            }
                        }
                    };

                    // Shell stays null when there is no workbench or no active window; a JFace
                    // ProgressMonitorDialog accepts a null parent.
                    Shell shell = null;
                    IWorkbench workbench = PlatformUI.getWorkbench();
                    if (workbench != null)
                    {
                            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                            if (window != null)
                            {
                            shell = window.getShell();
                            }
                    }

                    ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);

                    try
                    {
                            // Forked and cancelable; run returns only after the operation
                            // finishes, so myResult holds its final value when it is read below.
                            dlg.run(true, true, operation);
                    }
                    catch (Exception e)
                    {
                            Log.logInfoMessage("Error running project update operations.  See exception trace.", CorePlugin.getPluginId()); //$NON-NLS-1$
                            Log.log(e, CorePlugin.getPluginId());
                    }
        }

        // Copies the outcome back into the caller's flag; when no update was needed this writes
        // back the same value.
        result.setValue(myResult.getValue());
    }

    /**
     * Lets the user pick which runtime-outdated projects to update, then checks scert.jar for each
     * through the connector configuration, records the new runtime version in its property store
     * and module descriptor, and afterwards refreshes the versions recorded on module references.
     * Cancelling the dialog leaves the projects and result as they were.
     */
    private void updateRuntimes(ArrayList<IProject> projects, final ReferenceBoolean result)
    {
        // An empty list means no dialog is shown and result is untouched.
        if (projects.isEmpty())
              return;

        final IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
        // Null means the user cancelled the dialog.
        IProject[] selProjects = openVersionDialog(projects.toArray(new IProject[0]), "Runtime");//$NON-NLS-1$
        // Only set to true, when the connector check returns true; otherwise it keeps the caller's
        // value.
        final ReferenceBoolean myResult = new ReferenceBoolean(result.getValue());

        if (selProjects != null)
        {
            IRunnableWithProgress operation = new WorkspaceModifyOperation()
            {
                @Override
                public void execute(IProgressMonitor pm)
                {
                    try
                    {
                        pm.beginTask("Updating projects", selProjects.length);

                    // Connector configuration describing one library: scert.jar from this
                    // plug-in's bundle, versioned through RuntimeVersion.getVersion and destined
                    // for the project's WEB-INF. The call below passes all selected projects to it
                    // at once.
                    PluggableConnectorConfig config = new PluggableConnectorConfig()
                        {
                            @Override
                                    public Collection<PluggableConnectorConfigItem> getConfigItems()
                            {
                                ArrayList<PluggableConnectorConfigItem> items = new ArrayList<PluggableConnectorConfigItem>();

                                items.add(new PluggableConnectorConfigItem
                                    ("lib", //$NON-NLS-1$
                                     "com.jaltatia.sce.runtime.RuntimeVersion", //$NON-NLS-1$
                                     "getVersion", //$NON-NLS-1$
                                    "scert.jar", //$NON-NLS-1$
                                     "Orchestration Designer Runtime", //$NON-NLS-1$
                                     ItemDestination.PROJECT_WEBINF,
                                    true,
                                    CorePlugin.getDefault().getBundle()));

                                return items;
                            }
                        };

                        // This local boolean shadows the result parameter, so the outcome reaches
                        // the caller only through myResult; a false return leaves myResult
                        // unchanged.
                        boolean result = config.checkConnectorConfigurationForProjects(selProjects, pm);
                        if(result)
                            myResult.setValue(result);

                        pm.worked(1);
                          // Runs after the connector check, so versions are written only when that
                          // check returned without throwing; an exception anywhere ends the loop
                          // for all remaining projects.
                          for (int i = 0; i < selProjects.length; i++)
                        {

                                    // update the project with the current platform version
                            IPropertyStore propStore = wkspaceCtrlr.getProjectPropertyStore(selProjects[i]);
                                    // The stored version now equals RuntimeVersion.getVersion,
                                    // which is the first of the tests checkVersions applies for
                                    // the runtime list.
                                    propStore.setProperty("sage.runtime.scert.version", RuntimeVersion.getVersion()); //$NON-NLS-1$
                                    wkspaceCtrlr.updateProjectPropertyStore(selProjects[i], propStore, null);

                                    // Only projects with one of these three natures get their
                                    // module descriptor updated; others receive just the property
                                    // change.
                                    if (selProjects[i].hasNature("com.jaltatia.sce.core.speechnature") || //$NON-NLS-1$
                                      selProjects[i].hasNature("com.jaltatia.sce.core.messageflownature") || //$NON-NLS-1$
                                      selProjects[i].hasNature("com.jaltatia.sce.core.datanature")) //$NON-NLS-1$
                                    {
                                        // update the current version in the module descriptor
                                        IModuleDescriptor modDescriptor = wkspaceCtrlr.getProjectModuleDescriptor(selProjects[i]);
                                        // The framework version set here is what the second
                                        // operation later copies into references that point at
                                        // this project.
                                        modDescriptor.setModuleFrameworkVersion(RuntimeVersion.getVersion());
                                        wkspaceCtrlr.updateModuleDescriptor(selProjects[i], modDescriptor, pm);
                                    }

                            pm.worked(1);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.logException(e, CorePlugin.getPluginId());
                    }
                    finally
                    {
                        pm.done();
                    }
                }
            };

                    // Second pass, run only after the first operation has finished, so every
                    // selected project's descriptor already has the new framework version when
                    // references to it are copied. Doing this inside the first loop would copy the
                    // old version into any reference to a project that is processed later in the
                    // array.
                    IRunnableWithProgress operation2 = new WorkspaceModifyOperation()
                    {
                        @Override
                        public void execute(IProgressMonitor pm)
                        {
                            try
                            {
                                    pm.beginTask("Updating project references", selProjects.length);

                                    pm.worked(1);
                              for (int i = 0; i < selProjects.length; i++)
                            {
                                    if (selProjects[i].hasNature("com.jaltatia.sce.core.speechnature") || //$NON-NLS-1$
                                      selProjects[i].hasNature("com.jaltatia.sce.core.messageflownature") || //$NON-NLS-1$
                                      selProjects[i].hasNature("com.jaltatia.sce.core.datanature")) //$NON-NLS-1$
                                    {
                                            // Read again here, after the first operation saved its
                                            // update, so its references are refreshed against
                                            // current data.
                                            IModuleDescriptor modDescriptor = wkspaceCtrlr.getProjectModuleDescriptor(selProjects[i]);
                                            Collection<IModuleRef> references = modDescriptor.getModuleDependancies();
                                            Iterator it = references.iterator();

                                            while (it.hasNext())
                                            {
                                                IModuleRef ref = (IModuleRef)it.next();
                                                IWorkspaceRoot root = CorePlugin.getWorkspace().getRoot();
                                                // The module name is used directly as the workspace
                                                // project name.
                                                IProject p = root.getProject(ref.getModuleName());
                                                IModuleDescriptor refDes = wkspaceCtrlr.getProjectModuleDescriptor(p);
                                                // References to projects outside the selection pick
                                                // up whatever framework version those projects still
                                                // hold.
                                                ref.setModuleFrameworkVersion(refDes.getModuleFrameworkVersion());
                                            }
                                            // The descriptor is saved once per project, after all
                                            // of its references have been refreshed.
                                            wkspaceCtrlr.updateModuleDescriptor(selProjects[i], modDescriptor, pm);
                                    }

                                    pm.worked(1);
                            }
                        }
                        catch (Exception e)
                        {
                                Log.logException(e, CorePlugin.getPluginId());
                        }
                            finally
                            {
                                    pm.done();
                            }
                        }
                    };

                    try
                    {
                            // Both operations share one shell from the active window; an exception
                            // here or from either run is logged below, and if the first run
                            // throws, the second is never started.
                            Shell shell = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
                            new ProgressMonitorDialog(shell).run(true, true, operation);
                            new ProgressMonitorDialog(shell).run(true, true, operation2);
                    }
                    catch (Exception e)
                    {
                            Log.logException(e, CorePlugin.getPluginId());
                    }
        }

          // Propagates the connector-check outcome; after a cancelled dialog this just restores
          // the incoming value.
          result.setValue(myResult.getValue());
     }

    /**
     * Same flow as updateRuntimes for scertcommon.jar, which goes to Tomcat's common lib
     * destination rather than into each project, and without the second pass over module
     * references.
     */
    private void updateRuntimeCommon(ArrayList<IProject> projects, final ReferenceBoolean result)
    {
        if (projects.isEmpty())
              return;

        final IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
        IProject[] selProjects = openVersionDialog(projects.toArray(new IProject[0]), "Runtime Common");//$NON-NLS-1$
        final ReferenceBoolean myResult = new ReferenceBoolean(result.getValue());

        if (selProjects != null)
        {
            IRunnableWithProgress operation = new WorkspaceModifyOperation()
            {
                @Override
                public void execute(IProgressMonitor pm)
                {
                    try
                    {
                        pm.beginTask("Updating Runtime Common", selProjects.length + 1);

                    PluggableConnectorConfig config = new PluggableConnectorConfig()
                        {
                            @Override
                                    public Collection<PluggableConnectorConfigItem> getConfigItems()
                            {
                                ArrayList<PluggableConnectorConfigItem> items = new ArrayList<PluggableConnectorConfigItem>();

                                // scertcommon.jar is versioned through
                                // RuntimeCommonVersion.getVersion and targets
                                // ItemDestination.TOMCAT_COMMON_LIB, the same place
                                // containsRuntimeLibraryInTomcat looks for it.
                                items.add(new PluggableConnectorConfigItem
                                    ("lib", //$NON-NLS-1$
                                     "com.jaltatia.sce.runtimecommon.RuntimeCommonVersion", //$NON-NLS-1$
                                     "getVersion", //$NON-NLS-1$
                                    "scertcommon.jar", //$NON-NLS-1$
                                     "Orchestration Designer Runtime Common", //$NON-NLS-1$
                                     ItemDestination.TOMCAT_COMMON_LIB,
                                     true,
                                    CorePlugin.getDefault().getBundle()));

                                return items;
                            }
                        };

                        // Shadows the result parameter as in updateRuntimes; only a true return
                        // changes myResult.
                        boolean result = config.checkConnectorConfigurationForProjects(selProjects, pm);
                        if(result)
                            myResult.setValue(result);

                        pm.worked(1);

                          for (int i = 0; i < selProjects.length; i++)
                        {
                                    IPropertyStore propStore = wkspaceCtrlr.getProjectPropertyStore(selProjects[i]);
                                    // Written under the runtime-common key that checkVersions
                                    // compares with RuntimeCommonVersion.getVersion.
                                    propStore.setProperty("sage.runtimecommon.scert.version", RuntimeCommonVersion.getVersion()); //$NON-NLS-1$
                                    wkspaceCtrlr.updateProjectPropertyStore(selProjects[i], propStore, null);

                                    if (selProjects[i].hasNature("com.jaltatia.sce.core.speechnature") || //$NON-NLS-1$
                                      selProjects[i].hasNature("com.jaltatia.sce.core.messageflownature") || //$NON-NLS-1$
                                      selProjects[i].hasNature("com.jaltatia.sce.core.datanature")) //$NON-NLS-1$
                                    {
                                        // update the current version in the module descriptor
                                        IModuleDescriptor modDescriptor = wkspaceCtrlr.getProjectModuleDescriptor(selProjects[i]);
                                        // The descriptor receives RuntimeVersion.getVersion, the
                                        // same value updateRuntimes writes, not the runtime-common
                                        // version.
                                        modDescriptor.setModuleFrameworkVersion(RuntimeVersion.getVersion());
                                        wkspaceCtrlr.updateModuleDescriptor(selProjects[i], modDescriptor, pm);
                                    }

                                    pm.worked(1);
                        }

                            pm.worked(1);
                }
                catch (Exception e)
                {
                        Log.logException(e, CorePlugin.getPluginId());
                }
                finally
                {
                        pm.done();
                }
                }
            };

                    try
                    {
                        // A single operation here; the shell comes from the active workbench
                        // window and any failure, including one while finding it, is logged.
                        Shell shell = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
                        new ProgressMonitorDialog(shell).run(true, true, operation);
                    }
                    catch (Exception e)
                    {
                        Log.logException(e, CorePlugin.getPluginId());
                    }
        }

        result.setValue(myResult.getValue());
    }

    /**
     * Moves chosen projects whose stored Tomcat version differs from the configured one onto the
     * current Tomcat: each project's Tomcat jars are re-added to its classpath while extra
     * TOMCAT_HOME entries are kept, and the new version is stored. Nothing here sets myResult, so
     * result leaves with the value it came in with.
     */
    private void processTomcatConflicts(ArrayList<IProject> projects, final ReferenceBoolean result)
    {
        if (projects.isEmpty())
              return;

        final IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
        final ReferenceBoolean myResult = new ReferenceBoolean(result.getValue());

        // Same selection flow with Tomcat-specific wording; null means the user cancelled.
        IProject[] selProjects = openTomcatVersionDialog(projects.toArray(new IProject[0]));

        if (selProjects != null)
        {
            IRunnableWithProgress operation = new WorkspaceModifyOperation()
            {
                @Override
                public void execute(IProgressMonitor pm)
                {
                    try
                    {
                            pm.beginTask("Updating projects", selProjects.length);

                // Read once before the loop; every selected project is recorded with this same
                // version string.
                String tcVersion = TomcatLauncherPlugin.getDefault().getTomcatVersion();
                              for (int i = 0; i < selProjects.length; i++)
                        {
                            // Per-project try, so one project's failure is logged and the loop
                            // continues with the next, still reporting that project's progress
                            // unit.
                            try
                            {
                                IPropertyStore propStore = wkspaceCtrlr.getProjectPropertyStore(selProjects[i]);
                                TomcatProject tomcatProject = TomcatProject.create(selProjects[i]);

                                // If it is a conflict, then append the library
                                String projVersion = propStore.getProperty("sage.runtime.tomcat.version"); //$NON-NLS-1$
                                LOGGER.debug("Upgrading Tomcat data on project \"" + selProjects[i].getName() + "\" project version ["//$NON-NLS-1$ //$NON-NLS-2$
                                        + projVersion + "] workspace version [" + tcVersion + "]");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$

                                // log the current Tomcat_Home classpath entries which are not bundles 
                                ArrayList<IClasspathEntry> saveEntries = getSaveTomcatEntries(tomcatProject, projVersion);

                                // Runs between collecting and re-adding the extra TOMCAT_HOME
                                // entries, so those entries are read from the classpath as it
                                // stood before this call and restored by file name afterwards.
                                tomcatProject.addTomcatJarToProjectClasspath();

                                // if old tomcat entries present then add the missing entries 
                                addSaveTomcatEntries(tomcatProject, saveEntries);

                                // Save the new tomcat value to the workspace
                                propStore.setProperty("sage.runtime.tomcat.version", tcVersion); //$NON-NLS-1$
                                // Stored only after the classpath steps succeed; if they throw,
                                // the old version stays and the project is flagged again on the
                                // next check.
                                wkspaceCtrlr.updateProjectPropertyStore(selProjects[i], propStore, null);
                            }
                            catch (Exception e)
                            {
                                // Printed to standard error as well as logged with a hint to check
                                // the Tomcat configuration.
                                e.printStackTrace();
                                Log.logException(
                                        e,
                                    "Problem updating " + selProjects[i].getName(), //$NON-NLS-1$
                                    "Please make sure Tomcat is configured properly", //$NON-NLS-1$
                                    CorePlugin.getPluginId());
                            }

                            pm.worked(1);
                        }
                    }
                    catch (Exception e)
                    {
                            Log.logException(e, CorePlugin.getPluginId());
                    }
                    finally
                    {
                            pm.done();
                    }
                }
            };

                    try
                    {
                        Shell shell = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
                        new ProgressMonitorDialog(shell).run(true, true, operation);
                    }
                    catch (Exception e)
                    {
                        Log.logException(e, CorePlugin.getPluginId());
                    }
        }

        result.setValue(myResult.getValue());
    }

    /**
     * Check the versions of the projects.  If the versions are different,
     * then the user is given the option to mass update the projects to the
     * current runtime version.
     *
     * @param projectsToCheck The list of projects to check.
     * @return true if tomcat was stopped as a part of the version check
     */
    @Override
    public boolean checkVersions(IProject[] projectsToCheck)
    {
        // Sorts open projects into three independent lists; a project can land in any combination
        // of them, and each list gets its own update step after the loop.
        IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
        ArrayList<IProject> outdatedRuntimeProjects = new ArrayList<IProject>();
        ArrayList<IProject> outdatedRuntimeCommonProjects = new ArrayList<IProject>();
        ArrayList<IProject> tomcatVersionConflictProjects = new ArrayList<IProject>();
        // Shared flag passed through every step; true means Tomcat was stopped or a connector
        // check returned true.
        ReferenceBoolean result = new ReferenceBoolean(false);                // start off with resulting out put variable.

        // set resulting flag if tomcat has been stopped
        checkRuntimeConfig(result);

          // Each project has its own try, so an error reading one project's properties is logged
          // and the remaining projects are still checked.
          for (int i = 0; i < projectsToCheck.length; ++i )
        {
              try
                {
                  IProject project = projectsToCheck[i];
                  // Closed projects are skipped and end up in none of the lists.
                  if (project.isOpen())
                {
                        // check the current platform version against the last one used
                        IPropertyStore propStore = wkspaceCtrlr.getProjectPropertyStore(project);
                            String cpVersion = null;

                        // all library share the same version.
                        String runtimeVersion = propStore.getProperty("sage.runtime.scert.version"); //$NON-NLS-1$
                            // Example: stored 5.1, current 5.1, scert-5.1.jar present in
                            // WEB-INF/lib and a classpath version of 5.1 keeps the project off the
                            // list; a null stored version adds it at once. If the classpath
                            // version is null and the first three tests pass, the equals call on
                            // it throws and the catch below skips this project's remaining checks.
                            cpVersion = PluggableConnectorConfig.getClassPathVersion(project,"scert"); //$NON-NLS-1$

                            // Note all libraries shares the same version as RuntimeVersion, so the check does not need to
                            // be performed each one of the libraries below.
                            if ( runtimeVersion == null ||
                                !runtimeVersion.equals(RuntimeVersion.getVersion())  ||
                                !containsRuntimeLibraryInWEBINF(project)             ||
                                !cpVersion.equals(RuntimeVersion.getVersion()))
                            {
                            // Only listed here; nothing changes until updateRuntimes runs after
                            // the loop.
                            outdatedRuntimeProjects.add(project);
                            LOGGER.debug("Runtime, Adding to update list: " + project.getName()); //$NON-NLS-1$
                            LOGGER.debug("                 classpath ver: " + cpVersion);//$NON-NLS-1$
                            LOGGER.debug("   RuntimeVersion.getVersion(): " + RuntimeVersion.getVersion()); //$NON-NLS-1$
                            LOGGER.debug("                runtimeVersion: " + runtimeVersion); //$NON-NLS-1$
                            }

                            // Note all libraries shares the same version as RuntimeCommonVersion, so the check does not need to
                            // be performed each one of the libraries below.
                            String runtimeCommonVersion = propStore.getProperty("sage.runtimecommon.scert.version"); //$NON-NLS-1$
                            cpVersion = PluggableConnectorConfig.getClassPathVersion(project,"scertcommon"); //$NON-NLS-1$
                      // Same four tests for the common library, except the jar is looked up in
                      // Tomcat's common lib destination instead of the project's WEB-INF.
                      if (runtimeCommonVersion == null ||
                                !runtimeCommonVersion.equals(RuntimeCommonVersion.getVersion()) ||
                                !containsRuntimeLibraryInTomcat(project) ||
                                !cpVersion.equals(RuntimeCommonVersion.getVersion())
                )
                            {
                outdatedRuntimeCommonProjects.add(project);
                LOGGER.debug("RTCommon, Adding to update list: " + project.getName());//$NON-NLS-1$
                LOGGER.debug("                  classpath ver: " + cpVersion);//$NON-NLS-1$
                LOGGER.debug("    RuntimeVersion.getVersion(): " + RuntimeVersion.getVersion());//$NON-NLS-1$
                LOGGER.debug("                 runtimeVersion: " + runtimeVersion);//$NON-NLS-1$
                            }

                    // Check if there is a conflict with the tomcat version
                            String projVersion = propStore.getProperty("sage.runtime.tomcat.version"); //$NON-NLS-1$
                            String tcVersion = TomcatLauncherPlugin.getDefault().getTomcatVersion();
                    // A stored Tomcat version of null counts as a conflict just like a different
                    // one.
                    if (projVersion == null || !projVersion.equals(tcVersion))
                    {
                        tomcatVersionConflictProjects.add(project);
                    }
                }
              }
              catch (Exception e)
            {
                  Log.logException(e,projectsToCheck[i].getName(), "Error loading project properties", CorePlugin.getPluginId());//$NON-NLS-1$
            }
          }

        // The steps run in this order after the runtime configuration redeploy, and each may open
        // its own selection dialog, so the user can see up to three dialogs.
        updateRuntimes(outdatedRuntimeProjects, result);

        updateRuntimeCommon(outdatedRuntimeCommonProjects, result);

        processTomcatConflicts(tomcatVersionConflictProjects, result);

        // tests if tomcat instance was stopped as a part of the version check 
        return result.getValue();
    }

    /**
     * Contains Runtime Library in WEBINF/lib
     * @param project 
     * @return 
     */
    private static boolean containsRuntimeLibraryInWEBINF(IProject project)
    {
        // Only the jar of the current runtime version counts; an older scert jar in the same
        // folder gives false. Example: for version 5.1 the file checked is
        // WEB-INF/lib/scert-5.1.jar.
        TomcatProject tomcatProject = TomcatProject.create(project);
        IFolder libFolder = tomcatProject.getWebInfFolder().getFolder("lib"); //$NON-NLS-1$
        if( libFolder.exists() )
            {
                  IFile runtimeLib = libFolder.getFile("scert-" + RuntimeVersion.getVersion() + ".jar");             //$NON-NLS-1$ //$NON-NLS-2$
            return runtimeLib.exists();
            }
        // An absent lib folder means the library is absent.
        return false;
    }

    /**
     * Contains Runtime Library in Tomcat
     * @param project 
     * @return 
     * @throws CoreException 
     */
    private static boolean containsRuntimeLibraryInTomcat(IProject project) throws CoreException
    {
        TomcatUtil util = TomcatUtil.getTomcatUtil();
        // The file is resolved through TomcatUtil for the common lib destination, so for a current
        // version of 5.1 the check is for scertcommon-5.1.jar there.
        String libName = "scertcommon-" + RuntimeCommonVersion.getVersion() + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$
        File dest = util.getFile(libName,ItemDestination.TOMCAT_COMMON_LIB);
        return dest.exists();
    }

    /**
     * Used when a user needs to select from a list of projects to perform some action on.  The
     * list of projects will be those that are out of date.
     *
     * @param projects the projects to be displayed
     * @param message  the name of the outdated part, used in the dialog title and text
     * @return IProject[] the list of projects that the user selected.  Null if the user cancelled.
     */
    public static IProject[] openVersionDialog(IProject[] projects, String message)
    {
          // Parented on the active shell of the standard display. Example: message Runtime gives
          // the title Project Runtime Version Mismatch.
          SelectProjectDialog dialog = new SelectProjectDialog(
                  com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(),
                projects,
                "Project " + message + " Version Mismatch", //$NON-NLS-1$ //$NON-NLS-2$
            "The following projects "+message   //$NON-NLS-1$
            +" are out of date.  Select the projects to update and click OK."); //$NON-NLS-1$
        int result = dialog.open();

        // Window.OK is 0 in JFace, so only the OK button returns the selection; any other close
        // returns null, which the update steps treat as updating nothing.
        if (result == 0)
            return dialog.getSelectedProjects();
        else
            return null;
    }    

    /**
     * Used when a user needs to select from a list of projects to perform some action on.  The
     * list of projects will be those created with a different Tomcat version.
     *
     * @param projects the projects to be displayed
     * @return IProject[] the list of projects that the user selected.  Null if the user cancelled.
     */
    private static IProject[] openTomcatVersionDialog(IProject[] projects)
    {
          SelectProjectDialog dialog = new SelectProjectDialog(
                  com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(),
                projects,
                "Project Tomcat Version Mismatch",  //$NON-NLS-1$ 
            "The following projects were created with a different version of Tomcat than is currently being used."  //$NON-NLS-1$
            +"  Select the projects to update and click OK."); //$NON-NLS-1$

        int result = dialog.open();

        // As in openVersionDialog, only OK returns the selection.
        if (result == 0)
            return dialog.getSelectedProjects();
        else
            return null;
    }

    /**
     * Get the non tomcatbootstrap classpathEntries from $TOMCAT_HOME
     *
     * @param tomcatProject
     * @param projVersion
     * @return
     * @throws JavaModelException
     */
    private static ArrayList<IClasspathEntry> getSaveTomcatEntries(TomcatProject tomcatProject, String projVersion) throws JavaModelException
    {
        // Collects the TOMCAT_HOME variable entries of the raw classpath that are not in the jar
        // list of the project's previous Tomcat version, so they can be re-added after
        // addTomcatJarToProjectClasspath runs.
        IJavaProject javaProject = tomcatProject.getJavaProject();
        IClasspathEntry[] entries = javaProject.getRawClasspath();
        ArrayList<IClasspathEntry> saveEntries = new ArrayList<IClasspathEntry>();
          // Stays empty if no bootstrap is found for the stored version, in which case every
          // TOMCAT_HOME variable entry is kept.
          Collection tomcatJars = Collections.emptyList();
        try {
                  // The project's stored Tomcat version, not the current one, selects the
                  // bootstrap whose jar list is compared against.
                  TomcatBootstrap tcBootstrap = TomcatUtils.getTomcatBootstrap(projVersion);
                  tomcatJars = tcBootstrap.getTomcatJars();
        } catch( IllegalArgumentException iae ) {
                  LOGGER.warn("Unable to get TomcatBootstrap for project", iae );//$NON-NLS-1$
            }
          for (int i = 0; i < entries.length; i++) {
                  // Only variable entries whose first path segment is TOMCAT_HOME qualify;
                  // library, project and other variable entries are never saved. Example:
                  // TOMCAT_HOME/lib/extra.jar is saved unless the bootstrap's jar collection
                  // contains that entry.
                  if( entries[i] != null && entries[i].getEntryKind() == IClasspathEntry.CPE_VARIABLE &&
                        entries[i].getPath().segment(0).equals("TOMCAT_HOME")){ //$NON-NLS-1$
                        // Check to see if the tomcat_home has tomcat jars since it is not shipped as a bundle
                        // Don't save Tomcat entry if old tomcat version is contained as a bundled entry
                        if( !tomcatJars.contains(entries[i])){
                              LOGGER.debug("Saving TOMCAT_HOME classpath entry: " + entries[i].toString()); //$NON-NLS-1$
                        saveEntries.add(entries[i]);
                  }                        
                  }
            }
        return saveEntries;
    }

    /**
     * Add the missing classpath entries to the WDCE
     *
     * @param tomcatProject
     * @param saveEntries
     * @throws CoreException
     */
    private static void addSaveTomcatEntries(TomcatProject tomcatProject, ArrayList<IClasspathEntry> saveEntries) throws CoreException
    {
        // An empty list means every TOMCAT_HOME entry belonged to the old Tomcat jar list, so
        // there is nothing to restore.
        if (saveEntries.isEmpty()) {
              return;
        }
        IJavaProject javaProject = tomcatProject.getJavaProject();
        // Sized to the list so each saved entry contributes exactly one name.
        String names[] = new String[saveEntries.size()];
        int i = 0;
        for (IClasspathEntry entry : saveEntries) {
              // Only the last path segment is kept, so TOMCAT_HOME/lib/extra.jar is passed on as
              // extra.jar.
              names[i++] = entry.getPath().lastSegment();
              // i has already advanced, so i - 1 is the slot just filled.
              LOGGER.debug("Adding saved TOMCAT_HOME classpath entry: " + names[i - 1]); //$NON-NLS-1$
        }
        // All names are handed to TomcatUtil in one call together with the project's Java project.
        TomcatUtil.getTomcatUtil().addTomcatJarToProjectClasspath(javaProject, names);
    }
}
