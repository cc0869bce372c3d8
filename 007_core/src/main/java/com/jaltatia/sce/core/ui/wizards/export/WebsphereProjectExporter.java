package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.ade.common.utils.xml.XmlWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;

/**
 * Subclasses of this class are capable of exporting a
 * WebSphere Designer Project as an Ear or War file.
 * 
 *
 */
public abstract class WebsphereProjectExporter extends AntProjectExporter {
	
	protected IProject[] multiProjects ;

	/**
	 * Creates an instance of this class for exporting the project
	 * specified by param <b>project</b>.
	 * 
	 * @param project The project to be exported.
	 * @param webAppModel The web.xml model assoicated with this project.
	 * @param exportProps Any custom export properties for the project.
	 * @param deployModule Whether this project is a reusable module.
	 */
	public WebsphereProjectExporter(IProject project, WebApp webAppModel, Properties exportProps, boolean deployModule) {
		super(project, webAppModel, exportProps, deployModule);
	}
	
	/**
	 * Returns a BuildScriptGenerator implementation that can generate the
	 * build script. 
	 * 
	 * @param project The project being exported.
	 * @param exportProps Any export properties set for the project.
	 * @return A BuildScriptGenerator implementation.
	 */
	protected abstract BuildScriptGenerator getBuildScriptGenerator(IProject project, Properties exportProps);
	


	/**
	 * Builds the ear's application.xml. The main project lists one web module per entry in
	 * multiProjects, each with war name and context root equal to the project name; for example a
	 * project "Sales" yields Sales.war served at /Sales. Any other project lists only its own
	 * appName module.
	 */
	protected StringBuilder getApplicationFileContents(String appName) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("\n<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN\"");
		sb.append("\n\"http://java.sun.com/dtd/application_1_3.dtd\">");
		sb.append("\n<application id=\"Application_ID\">");
		sb.append("\n\t<display-name>"+ appName + "_JaltatiaOD_Application</display-name>");
		sb.append("\n\t<description>" +appName +" Jaltatia OD Application</description>");
		// The main project is the first entry of multiProjects; when both are null (no
		// multi-project list set), this branch is taken and the loop dereferences a null array, so
		// setMultiProjects must be called with a non-empty array before a main export or the
		// single-module branch must be reached.
		if (getProject()== getMainProject()){
			for (IProject  project : multiProjects){
				sb.append("\n\t<module id=\"" +project.getName() + "_WEB_MODULE_ID\">");
				sb.append("\n\t\t<web>");
				sb.append("\n\t\t\t<web-uri>" +project.getName() + ".war</web-uri>");
				sb.append("\n\t\t\t<context-root>/" +project.getName() + "</context-root>");
				sb.append("\n\t\t</web>");
			sb.append("\n\t</module>");
		}
		}else{
			sb.append("\n\t<module id=\"" + appName +  "_WEB_MODULE_ID\">");
			sb.append("\n\t\t<web>");
			sb.append("\n\t\t\t<web-uri>"+appName + ".war</web-uri>");
			sb.append("\n\t\t\t<context-root>/"+appName + "</context-root>");
			sb.append("\n\t\t</web>");
			sb.append("\n\t</module>");
		}
		sb.append("\n</application>");
		return sb;
	}

	/**
	 * Exports the project.
	 */
	protected void exportProject(IProgressMonitor monitor) throws CoreException, IOException {
		File buildScript = null;
		try {
			IProject project = getProject();
			String projectName = project.getName();
			BuildScriptGenerator buildScriptGen = getBuildScriptGenerator(project, getExportProperties());
			buildScriptGen.generateBuildScript();
			
			// Write out the Ant build script.
			XmlWriter writer = new XmlWriter();
			// The generated script lives inside the project as .tmpbuildscript and is deleted in
			// the outer finally even if any later step throws.
			buildScript = new File(project.getFile(".tmpbuildscript").getRawLocation().toString());
			if ( !buildScript.exists()){
				buildScript.createNewFile();
			}
			
			writer.write(buildScriptGen.getBuildScript(), buildScript);
			monitor.worked(5);
			// Targets run in a fixed order on this one runner: prepare.temp.dir must create
			// temp.folder before application.xml, validation files, custom files and web.xml are
			// written into it.
			AntRunner ant = createAntRunner(buildScript);			
			try {				
				// Run the prepare.temp.dir target to set up the build directory.
				IProgressMonitor prepTaskMonitor = new SubProgressMonitor(monitor, 10);
				prepTaskMonitor.beginTask("Preparing build directory.", 100);
				ant.setExecutionTargets(new String[] { "prepare.temp.dir" });
				ant.run(prepTaskMonitor);
				prepTaskMonitor.done();
				
				// Write the application.xml file listing the web modules.
				 
				String appRcPath = project.getFile("temp.folder"+File.separatorChar+"application.xml").getRawLocation().toString();
				File appRc = new File(appRcPath);
				PrintWriter appRcWriter = new PrintWriter(new FileWriter(appRc));
				appRcWriter.write(getApplicationFileContents(projectName).toString());
				appRcWriter.close();
				appRcWriter = null;
				
				// Validate the project's JSPs if we've been asked to do so.
				monitor.subTask("Generating validation files for " + projectName);
				// Validation is enabled only when the distribute.validate property is exactly
				// "true"; a missing property makes equals throw on null.
				generateProjectJSPFiles("temp.folder", getBuildProperty("distribute.validate").equals("true"));
				
				// Export the project's customizer files.
				monitor.subTask("Generating custom files for " + projectName);
				exportCustomFiles(monitor, "temp.folder");
				
				// Update the web.xml in the build directory.
				monitor.subTask("Updating web.xml descriptor for " + projectName);
				StringBuffer sbWebXmlPath = new StringBuffer(project.getLocation().toString());
				sbWebXmlPath.append(File.separatorChar);
				sbWebXmlPath.append("temp.folder");
				sbWebXmlPath.append(File.separatorChar);
				sbWebXmlPath.append(buildScriptGen.getMetaDir());
				sbWebXmlPath.append(File.separatorChar);
				sbWebXmlPath.append("web.xml");
				// The descriptor is expected under temp.folder/<meta dir>/web.xml, copied there by
				// prepare.temp.dir; absence means the prepare step did not lay out the build
				// directory.
				File webXml = new File(sbWebXmlPath.toString());
				if ( !webXml.exists())
					throw new IllegalStateException("Unable to locate web.xml in build directory.");
				// Overwrites the copied web.xml with the in-memory web app model, so edits held in
				// the model reach the packaged archive.
				writer.write((Document)getWebApp().getAdapter(Document.class), webXml);
				
				// A non-main project of a multi-project export is packaged as a war;
				// otherwise an ear is built and deployed.
				String targetTask;
				IProgressMonitor targetMonitor = new SubProgressMonitor(monitor, 10);
				// Only a non-main project in a list of two or more gets a bare war; a single-entry
				// list, no list, or the main project all fall through to the ear build.
				if (multiProjects != null && multiProjects.length > 1 && getProject() != getMainProject()){
					targetTask = "create.project.war";
					targetMonitor.beginTask("Creating " + projectName + ".war file", 100);
					ant.setExecutionTargets(new String[] {targetTask});
					ant.run(targetMonitor);
					targetMonitor.done();
					// Returning here still runs cleanPostExport and the build script deletion,
					// because both sit in finally blocks.
					return;
				} else {
					targetTask = "deploy.project.ear";
					targetMonitor.beginTask("Creating " + projectName + ".ear file and deploying to destination directory", 100);
					ant.setExecutionTargets(new String[] {targetTask});
					ant.run(targetMonitor);
					targetMonitor.done();
					
					// Reusable modules get an extra ear after the normal deploy, using a further
					// 10 units of the monitor.
					if (isDeployModule()) {
						// Build the reusable project module ear.
						deployAsReusableModule(ant, new String[] {"deploy.project.module"}, new SubProgressMonitor(monitor, 10));
						monitor.worked(1);
					}
				}
			} finally {
				cleanPostExport(ant, new SubProgressMonitor(monitor, 10));
			}
			ant = null;
		} finally {
			if ( buildScript != null){
				buildScript.delete();
			}
		}
	}
	/**
	 * @param multiProjects the multiProjects to set
	 */
	public void setMultiProjects(IProject[] multiProjects) {
		this.multiProjects = multiProjects;
	}
	/**
	 * @return the mainProject
	 */
	protected IProject getMainProject() {
		// An empty or unset list yields null, which never equals a real project.
		if (multiProjects != null && multiProjects.length >0) {
			return multiProjects[0];
		} else {
			return null;
		}	
	}
	
	
}
