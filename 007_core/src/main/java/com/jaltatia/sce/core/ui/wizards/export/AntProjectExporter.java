package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.eclipse.ConfigurationElementVisitor;
import com.jaltatia.ade.common.core.utils.eclipse.Extensions;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.modules.IModuleManager;

import java.io.File;
import java.util.Properties;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class is the Ant version of a project exporter.  Many of the "export" tasks performed
 * by the project are performed with an Ant script.  This class is responsible for the
 * creation and execution of the ant script.
 */
public abstract class AntProjectExporter extends ProjectExporter
{
	/**
	 * Read once when the class loads from the system property dd.ant.verbose, so changing it later
	 * has no effect.
	 */
	private static final boolean RUN_ANT_VERBOSE = Boolean.getBoolean("dd.ant.verbose");
	
	public AntProjectExporter(IProject project, WebApp webDD, Properties exportProps, boolean exportAsReusableModule)
	{
		super(project, webDD, exportProps, exportAsReusableModule);
	}
	
	/**
	 * Creates an AntRunner object that can only be run once.
	 * 
	 * @param buildScript The File object that points to the Ant build.xml file.
	 * @return an Ant runner object
	 */
	protected AntRunner createAntRunner(File buildScript)
	{
		// A new runner is built for every call, since the runner is single use as the method
		// comment states.
		AntRunner ant = new AntRunner();
		ant.setBuildFileLocation(buildScript.getAbsolutePath());
		
        if (RUN_ANT_VERBOSE)
        {
            // The message property is always passed; -verbose is added only when the system
            // property is set.
            ant.setArguments("-Dmessage=Building -verbose");
        }
        else
        {
            ant.setArguments("-Dmessage=Building");
        }
        // Build output is routed through this logger class, named by string and loaded by Ant at
        // run time.
        ant.addBuildLogger("com.jaltatia.sce.core.utils.ant.AntConsoleLogger");
		return ant;
	}
	
	
	/**
	 * Creates the project JSP related files for the pre-flight validation service.  These
	 * files are created in the output folder.
	 * 
	 * @param outputFolder The name of the folder where the files are created.
	 * @param fullGeneration whether the validation pages are fully generated
	 * @throws CoreException 
	 */
	protected void generateProjectJSPFiles(String outputFolder, boolean fullGeneration) throws CoreException		
	{    
		ValidationJSPGenerator validgen = new ValidationJSPGenerator(getProject(), outputFolder, fullGeneration);
		
		try
		{
			validgen.generate();
		}
		catch(Exception e)
		{
		    // Any generator failure is wrapped into an ERROR status so callers only need to handle
		    // CoreException.
		    throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), -1, "Error generating project JSPs for validation, etc.", e));
		}
	}
	
    protected void deployAsReusableModule(AntRunner antRunner, String[] antDeployTargets, IProgressMonitor antMonitor) throws CoreException
    {
        try
        {
            // The task is given 5 units of work; done() in the finally block closes it even if Ant
            // or the refresh fails.
            antMonitor.beginTask(String.format("Deploying %s to Orchestration Designer reusable module directory.", getProject().getName()), 5);
            antRunner.setExecutionTargets(antDeployTargets);
            antRunner.run(antMonitor);
            
            IModuleManager mgr = CorePlugin.getDefault().getModuleManager();
            try
            {
                // The module list is refreshed after deploying so the newly copied reusable module
                // is picked up.
                mgr.refreshModules();
            }
            catch (Exception e)
            {
                // A refresh failure is reported with WARNING severity because the deploy itself
                // has already finished.
                throw new CoreException(new Status(IStatus.WARNING, CorePlugin.getPluginId(), -1, "Error refreshing installed modules.", e));
            }
        }
        finally
        {
            antMonitor.done();
        }
    }
    
    protected void cleanPostExport(AntRunner antRunner, IProgressMonitor antMonitor) throws CoreException
    {
        // Clean the project
        antMonitor.beginTask("Cleaning up...", 10);
        antRunner.setExecutionTargets(new String [] {"clean"});
        antRunner.run(antMonitor);
        // done() is not reached if the clean target throws, since there is no finally block here.
        antMonitor.done();
    }

    /**
     * This method calls all AA customization to get files from them. 
     */
    protected final void exportCustomFiles(final IProgressMonitor antMonitor, final String buildDirectory) throws CoreException
    {
    	// Only flow projects get custom files; for every other project type no extension is
    	// consulted.
    	if(!ProjectUtils.isFlowProject(getProject()))
    	{
    		return;
    	}
        ConfigurationElementVisitor<CustomProjectFileExporter> visitor = new ConfigurationElementVisitor<CustomProjectFileExporter>()
        {
            public void visit(IConfigurationElement configurationElement, CustomProjectFileExporter exporter)
            {
                try
                {
                    exporter.exportCustomProjectFiles(AntProjectExporter.this.getProject(), buildDirectory, antMonitor);
                }
                catch (CoreException e)
                {
                	// A failing exporter is logged and skipped, so the remaining exporters still
                	// run.
                	Log.logException(e,CorePlugin.getPluginId());
                }
            }
        };
        
        Extensions.loadExtensionFromPluginRegistry(visitor, CustomProjectFileExporter.PROJECT_EXPORT_EXTENSION_POINT_ID, "provider", "class", CustomProjectFileExporter.class);                
    }
}
