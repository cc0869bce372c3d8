/*
 * Exports a project as a WAR by driving a generated Ant build script. A subclass supplies the
 * BuildScriptGenerator, and its script is written to a temporary file in the project. The steps
 * then run in a fixed order: the prepare.temp.dir target, then writing application.xml, validation
 * JSPs and custom files into temp.folder. Next, web.xml is rewritten with its dd.ds context
 * parameters stripped, the deploy.project.war target runs, and an optional module deployment
 * follows. Nested finally blocks run cleanPostExport and delete the temporary script whatever
 * fails.
 */
package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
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

public abstract class WeblogicProjectExporter extends AntProjectExporter {

  /**
   * Builds the application.xml text for a single web module whose WAR file and context root both
   * come from the project name; for project Demo this gives web-uri Demo.war and context-root
   * /Demo.
   */
  protected StringBuilder getApplicationFileContents(String projectName){
	  StringBuilder sb = new StringBuilder();
	  
	  sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	  sb.append("\n<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN\"");
	  sb.append("\n\"http://java.sun.com/dtd/application_1_3.dtd\">");
	  sb.append("\n<application id=\"Application_ID\">");
	  sb.append("\n\t<display-name>" + projectName + "_Speech_Application</display-name>");
	  sb.append("\n\t<description>" + projectName + " Speech Application</description>");
	  sb.append("\n\t<module id=\"" + projectName + "_WEB_MODULE_ID\">");
	  sb.append("\n\t\t<web>");
	  sb.append("\n\t\t\t<web-uri>"+ projectName + ".war</web-uri>");
	  sb.append("\n\t\t\t<context-root>/"+ projectName + "</context-root>");
	  sb.append("\n\t\t</web>");
	  sb.append("\n\t</module>");
	  sb.append("\n</application>");
	  
	  return sb;
  }
  
  /**
   * Initializes a project exporter for a given project.
   * 
   * @param project the project to export from the Eclipse workspace
   * @param webapp the web.xml deployment descriptor  
   * @param exportProperties properties to configure the exporter (such as pointers
   * to Weblogic).
   * @param deployModule true if module should be deployed based on the build script 
   * generator, false otherwise
   */
  public WeblogicProjectExporter(IProject project, WebApp webapp,
      Properties exportProperties, boolean deployModule) {
    super(project, webapp, exportProperties, deployModule);
  }

  /** 
   * {@inheritDoc}
   */
  protected abstract BuildScriptGenerator getBuildScriptGenerator(
      IProject project,
      Properties exportProperties);
  
   
  /** 
   * {@inheritDoc}
   */
  @Override
  protected void exportProject(IProgressMonitor monitor) throws CoreException,
      IOException {
	  
    // Declared outside the try so the outer finally can delete the temporary script even when
    // generation or Ant fails; it stays null if the failure comes before the file is created.
    File buildScript = null;
    try {
      PrintWriter pw;
      IProject project = getProject();
      
	  final String PROJECT_NAME = project.getName();
	  
      BuildScriptGenerator gen = getBuildScriptGenerator(project, 
          getExportProperties());
      gen.generateBuildScript();
      
      // export build script
      XmlWriter writer = new XmlWriter();
      // The script goes to .tmpbuildscript in the project; an existing file is reused rather than
      // recreated.
      buildScript = new File (project.getFile(".tmpbuildscript").getRawLocation().toString());
      if (!buildScript.exists())
        buildScript.createNewFile();
      
      writer.write(gen.getBuildScript(), buildScript);
      monitor.worked(5);
      
      AntRunner ant = createAntRunner(buildScript);
      try {
        // First create the temp.folder directory
        SubProgressMonitor antMonitor = new SubProgressMonitor(monitor, 10);
        antMonitor.beginTask("Preparing build directory.", 100);
        // This target runs before anything is written, since application.xml, the JSPs and web.xml
        // all live under temp.folder.
        ant.setExecutionTargets(new String[]{"prepare.temp.dir"}); //$NON-NLS-1$
        ant.run(antMonitor);
        antMonitor.done();
        
        // Create the application.xml file in the temp folder
        String appFilePath = project.getFile("temp.folder" + File.separatorChar + "application.xml").getRawLocation().toString();
        File appFile =  new File(appFilePath);
    	  pw =  new PrintWriter(new FileWriter(appFile));
    	  StringBuilder applicationFileContents = getApplicationFileContents(PROJECT_NAME);
          pw.write(applicationFileContents.toString());
          pw.close();
          pw = null;
              
        // generate and copy jsp validation pages
        monitor.subTask("Generating validation files for " + PROJECT_NAME);
        
        // Full validation pages are generated only when distribute.validate is exactly the string
        // true; any other value selects the short page.
        generateProjectJSPFiles("temp.folder", getBuildProperty("distribute.validate").equals("true"));
       // generate custom files
       
        monitor.subTask("Generating custom files for " + PROJECT_NAME);
        exportCustomFiles(monitor, "temp.folder");
        
        // generate and stuff web.xml
        monitor.subTask("Updating web.xml descriptor for " + PROJECT_NAME);
        StringBuffer sb = new StringBuffer (project.getLocation().toString());
        sb.append(File.separatorChar);
        sb.append("temp.folder");
        sb.append(File.separatorChar);
        sb.append(gen.getMetaDir());
        sb.append(File.separatorChar);
        sb.append("web.xml");
        File webXml = new File(sb.toString());
        // web.xml must already sit under temp.folder in the generator's meta directory after the
        // prepare step; otherwise the export aborts here, and both finally blocks still run.
        if (!webXml.exists())
          throw new IllegalStateException("Unable to locate web.xml in " + //$NON-NLS-1$
          "build directory.");
        
        // get all context params 
        ContextParam[] contextParams = this.getWebApp().getContextParams();
        for (ContextParam contextParam : contextParams) {
          contextParam.removeDescription();
          // Only parameters whose name starts with dd.ds are changed. The value is split on a
          // literal pipe, its first two fields are blanked, and every field is rejoined with a
          // trailing pipe, so ds1|view1|x becomes ||x|. A value with fewer than two fields throws
          // ArrayIndexOutOfBoundsException.
          if(contextParam.getParamName().getValue().indexOf("dd.ds") == 0){
              String value = contextParam.getParamValue().getValue();
              String[] values = value.split("\\|");
              values[0] = "";// datasource name
              values[1] = ""; // view name 
              value = "";
              for(int i=0; i<values.length;i++){
                value = value + values[i] + "|";
              }
              contextParam.getParamValue().setValue(value);
            }
        }
        
        // The edited descriptor is written back over the located web.xml before the WAR target
        // packages temp.folder.
        writer.write((Document)getWebApp().getAdapter(Document.class), webXml);
               
        // create WAR target
        antMonitor = new SubProgressMonitor(monitor, 10);
        antMonitor.beginTask("Creating " + PROJECT_NAME +
          ".war file and deploying to destination directory", 100);

        // This target must follow the web.xml rewrite so that the packaged WAR holds the stripped
        // context parameters.
        ant.setExecutionTargets(new String[]{"deploy.project.war"}); //$NON-NLS-1$
        ant.run(antMonitor);
        antMonitor.done();
                    
        // Module deployment happens only when the exporter was built with deployModule true.
        if (isDeployModule()) {
          // create Weblogic module target
          deployAsReusableModule(ant, new String[]{"deploy.project.module"},
              new SubProgressMonitor (monitor, 10)); //$NON-NLS-1$
          
          monitor.worked(1);
        }
      } finally {
        // Runs whether or not the Ant targets or the file generation succeeded.
        cleanPostExport(ant, new SubProgressMonitor(monitor, 10));
      }
    } finally {
      if (buildScript != null)
        buildScript.delete();
    }
  }
}
