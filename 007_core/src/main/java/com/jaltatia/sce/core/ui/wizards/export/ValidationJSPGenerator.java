package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.codegen.CodeGen;
import com.jaltatia.sce.core.internal.IRuntimeVersionCheck;
import com.jaltatia.sce.core.internal.PluggableConnector;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleRef;
import com.jaltatia.sce.core.utils.IPropertyStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Class that provides code necessary to generate the JSP pages that form
 * the frontend of the application.
 *
 */
public class ValidationJSPGenerator {

 // constant used to construct parts of the WAR file: validate.jsp
  // replace tag with application name.
  protected static final String APPLICATION_NAME_TAG = "%%APPLICATION_NAME%%";
  
  // replace tag with application version. 
  protected static final String APPLICATION_VERSION_TAG = "%%APPLICATION_VERSION%%";
  
  // replace tag with application entrypoint
  protected static final String APPLICATION_ENTRYPOINT_TAG = "%%APPLICATION_ENTRYPOINT%%";

  // replace tag with application framework name/version.
  protected static final String APPLICATION_FRAMEWORK_VERSION_TAG = "%%APPLICATION_FRAMEWORK_VERSION%%";

  // replace tag with common application name/version
  protected static final String APPLICATION_FRAMEWORKCOMMON_VERSION_TAG = "%%APPLICATION_FRAMEWORKCOMMON_VERSION%%";

  // replace tag with ICC version
  protected static final String ICC_VERSION_TAG = "%%ICC_VERSION%%";

  //  replace tag with CTI version
  protected static final String CTI_VERSION_TAG = "%%CTI_VERSION%%";
  
  // replace tag with module name.
  protected static final String MODULE_NAME_TAG = "%%MODULE_NAME%%";

  // replace tag with module version.
  protected static final String MODULE_VERSION_TAG = "%%MODULE_VERSION%%";

  // replace tag with module framework version.
  protected static final String MODULE_FRAMEWORK_VERSION_TAG = "%%MODULE_FRAMEWORK_VERSION%%";
  
  // replace tag with unknown.	
   protected static final String UNKNOWN_VALUE = "Unknown";

  // module information start tag.
  protected static final String MODULE_START_TAG = "//{{START:MODULE:INFORMATION";
  
  // module information end tag.
  protected static final String MODULE_END_TAG = "//}}END:MODULE:INFORMATION";

  /** The Jaltatia IC Plug-In ID. */
  protected static final String ICC_PLUGIN_ID = "com.jaltatia.sce.ic.ui"; 
  /** The Jaltatia CTI Plug-In ID. */
  protected static final String CTI_PLUGIN_ID = "com.jaltatia.sce.cti.ui";

  /** Replace tag with whether CAV is enabled */
  protected static final String CAV_STATUS = "%%CAV_STATUS%%";

  protected IProject project;
  protected String tempFolderName;
  protected boolean fullValidatePages;
  
  /**
   * fullValidatePages selects between the full set of pages (home page, full validate page, copied
   * JSPs) and only the short validate page.
   */
  public ValidationJSPGenerator(IProject project, String tempFolderName, boolean fullValidatePages) {
    this.project = project;
    this.tempFolderName = tempFolderName;
    this.fullValidatePages = fullValidatePages; 
  }

  /**
   * Generate the JSP pages for the application.
   * 
   * @throws Exception if an error occurs reading resources from project
   */
  public void generate () throws Exception {
    // Order matters only in that all three write into tempFolderName, which must already exist;
    // none of them creates it.
    generateHomePage();
    generateValidatePage();
    copyPages();
  }
  
  /**
   * Generate the content for the JSP home page of the 
   * application.
   */
  protected void generateHomePage () {
    // The home page links to the performance page, which copyPages also writes only in full mode,
    // so both are skipped together.
    if (!fullValidatePages){
      return;
    }
    String validateJsp = "jsp/validate.jsp";
    String performJsp = "jsp/performance.jsp";
    // If the project is web, then modify paths to point to the deploy_test directory
    if (ProjectUtils.isWebProject(project)) {
	    validateJsp = "jsp/deploy_test/validate.jsp";
	    performJsp = "jsp/deploy_test/performance.jsp";
    }
    
    String homePageTemplate =
      "<html>\n" +
      "\t<head>\n" +
      "\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
      "\t\t<title>Jaltatia Aura Orchestration Designer Application - " + APPLICATION_NAME_TAG + "</title>\n" +
      "\t</head>\n" +
      "\n" +
      "\t<body bgcolor=\"#FFFFFF\">\n" +
      "\n" +
      "\t\t<script language=\"Javascript\">\n" +
      "\t\t\tfunction onClickWiki() {\n" +
      "\t\t\t\talert(\"Under construction\");\n" +
      "\t\t\t}\n" +
      "\t\t</script>\n" +
      "\n" +
      "\t\t<h1 align=\"center\">" + APPLICATION_NAME_TAG + "</h1>\n" +
      "\n" +
      "\t\t<p><em>Welcome</em> to Jaltatia Aura Orchestration Designer Application" + 
      " - " + APPLICATION_NAME_TAG + ".</p>\n" +
      "\n" +
      "\t\t<p>What do you want to do today?</p>\n" +
      "\n" +
      "\t\t<ul>\n" +
      "\t\t\t<li>\n" +
      "\t\t\t\t<a href=\"" + validateJsp + "\">Validate</a> " +
      "the application dependencies.\n" +
      "\t\t\t</li>\n" +
      "\t\t\t<li>\n" +
      "\t\t\t\t<a href=\"Start\">View</a> the application " +
      "in HTML mode. (For debugging purposes)\n" +
      "\t\t\t</li>\n" +
      "\t\t\t<li>\n" +
      "\t\t\t\t<a href=\"" + performJsp + "?appName=" + 
      project.getName() + "\">Performance Monitoring</a> for the application.\n" +
      "\t\t\t</li>\n" +
      "\t\t</ul>\n" +
      "\t\tIf you have problems getting the " +
      "Orchestration Designer" + " application to work, " +
      "contact Jaltatia\n" +
      "\t\tthrough your normal support channels.\n" +
      "\t</body>\n" +
      "</html>\n";
    
    // The tag has no regex metacharacters, so replaceAll works as a literal match here; the
    // project name is used as a regex replacement string.
    String homePage = homePageTemplate.replaceAll(APPLICATION_NAME_TAG,
        project.getName());
    
    // The file lands at <project>/<tempFolderName>/index.html, for example temp.folder/index.html.
    String fullFilename = project.getFile(tempFolderName + File.separator +
        "index.html").getRawLocation().toString();
    write (fullFilename, homePage);
  }

  /**
   * Fills ICC_VERSION_TAG and CTI_VERSION_TAG from the runtimeversioncheck extensions contributed
   * by the IC and CTI UI plug-ins.
   */
  protected String getIC_CTIVersions(String buf) throws Exception {

     IExtensionRegistry registry = Platform.getExtensionRegistry();
     IExtensionPoint ep = registry.getExtensionPoint("com.jaltatia.sce.core.runtimeversioncheck");
     IExtension[] ext = ep.getExtensions();
     // Either tag stays "unknown" when its plug-in contributes no extension. This lowercase
     // spelling differs from UNKNOWN_VALUE.
     String ctiversion = "unknown";
     String iccversion = "unknown";
     
      for (IExtension extension : ext) {
        if (extension.getNamespaceIdentifier().equals(ICC_PLUGIN_ID) ||
            extension.getNamespaceIdentifier().equals(CTI_PLUGIN_ID)) {
          // If one plug-in contributes several elements, each one overwrites the version, so the
          // last element wins.
          for (IConfigurationElement elem : extension.getConfigurationElements()) {
            Object element = elem.createExecutableExtension("class");
            // Every element's "class" must implement IRuntimeVersionCheck, or this cast throws
            // ClassCastException out of generate().
            IRuntimeVersionCheck extensionObj = (IRuntimeVersionCheck)element;
            if (extension.getNamespaceIdentifier().equals(ICC_PLUGIN_ID)) {
              iccversion = extensionObj.getProjectVersion(project);
            } else {            
              ctiversion = extensionObj.getProjectVersion(project);
            }
          }
        }
      }

	buf = buf.replaceAll(ICC_VERSION_TAG, iccversion);
	buf = buf.replaceAll(CTI_VERSION_TAG, ctiversion);
	
	return buf;
  }

	/**
	 * CAV counts as enabled only when the connector with id com.jaltatia.vp.adminVariables is present
	 * and in state ENABLED. No matching connector gives false.
	 */
	private boolean isCAVEnabled(){
  		HashMap<String, PluggableConnector> pdcs = PluggableConnector.getPluggableExtensionsForProject(project);
  		Set<String> keys = pdcs.keySet();
  		Iterator<String> iter = keys.iterator();
  		while(iter.hasNext()){
  			String key = iter.next();
  			PluggableConnector d = pdcs.get(key);
  			if(d.getConnectorId().equals("com.jaltatia.vp.adminVariables"))
  				if(d.getState() == PluggableConnector.PluginState.ENABLED)
  					return true;
  		}
  		return false;
  	}



  /**
   * Generate the contents for the JSP validation page for the application.
   */
  protected void generateValidatePage () throws Exception {

      // One row of the module table per dependency. The trailing comma follows every row,
      // including the last one.
      String validatePageTemplateModule =
          "\t\t{ \"" + MODULE_NAME_TAG + 
          "\", \"" + MODULE_VERSION_TAG +
          "\", \"" + MODULE_FRAMEWORK_VERSION_TAG + "\" },\n";     
  	  
    File validFile = null;
    // The full and short templates come from the plug-in's data folder. Both get the same tag
    // replacement, and any tag a template lacks is simply left out.
    if (fullValidatePages)
    	validFile = PluginUtils.getPluginFile(CorePlugin.getDefault().getBundle(), "data/jsp/validate.jsp");
    else
    	validFile = PluginUtils.getPluginFile(CorePlugin.getDefault().getBundle(), "data/jsp/validateshort.jsp");
        
    String buf = CodeGen.loadFile(validFile).toString();
    buf = buf.replaceAll(APPLICATION_NAME_TAG, project.getName());
    IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();

    try
    {
        IPropertyStore propStore = controller.getProjectPropertyStore(project);
        // Each property value becomes a replaceAll replacement string, so it must be non-null.
        String appVersion = propStore.getProperty("sage.general.project.version");
        buf = buf.replaceAll(APPLICATION_VERSION_TAG, appVersion);
        String appFrameworkVersion = propStore.getProperty("sage.runtime.scert.version");
        String appFrameworkCommonVersion = propStore.getProperty("sage.runtimecommon.scert.version");
        buf = buf.replaceAll(APPLICATION_FRAMEWORK_VERSION_TAG, appFrameworkVersion);
        buf = buf.replaceAll(APPLICATION_FRAMEWORKCOMMON_VERSION_TAG, appFrameworkCommonVersion);
        buf = getIC_CTIVersions(buf);
        String cavStatus = Boolean.toString(isCAVEnabled());
        buf = buf.replaceAll(CAV_STATUS, cavStatus);
    } catch (Exception e) {
        // Rethrows unchanged, so any failure aborts the page and nothing is written.
        throw e;
    }

    IModuleDescriptor descriptor = controller.getProjectModuleDescriptor(project);
    buf = buf.replaceAll(APPLICATION_ENTRYPOINT_TAG, descriptor.getModuleEntryPoint());

    Collection<IModuleRef> moduleReferences = descriptor.getModuleDependancies();
    StringBuilder moduleInformation = new StringBuilder();
    
    // An empty dependency list yields an empty block between the MODULE start and end markers.
    for (IModuleRef moduleRef : moduleReferences) {
        String validatePageModule =
            validatePageTemplateModule.replaceAll(MODULE_NAME_TAG, 
                moduleRef.getModuleName());   
        String moduleVersion = moduleRef.getModuleVersion();
        // Null or empty versions show as "Unknown" so no table cell is blank.
        if ((moduleVersion == null) || (moduleVersion.length() == 0)) {
            moduleVersion = UNKNOWN_VALUE;
        }
        validatePageModule = 
            validatePageModule.replaceAll(MODULE_VERSION_TAG, moduleVersion);   
        String moduleFrameworkVersion = moduleRef.getModuleFrameworkVersion();
        if ((moduleFrameworkVersion == null) || (moduleFrameworkVersion.length() == 0)) {
            moduleFrameworkVersion = UNKNOWN_VALUE;
        }
        validatePageModule =
            validatePageModule.replaceAll(MODULE_FRAMEWORK_VERSION_TAG,
                moduleFrameworkVersion);
        moduleInformation.append(validatePageModule);
    }
    
    StringBuilder temp = new StringBuilder(buf);
    // Replaces whatever lies between the MODULE start and end markers in the template with the
    // generated rows.
    CodeGen.replaceFileBlock(MODULE_START_TAG, MODULE_END_TAG, temp, 
        moduleInformation);
    
    // This must stay in step with the validate link that generateHomePage writes.
    String validatePage = "jsp/validate.jsp";
    // If the project is web, then modify paths to point to the deploy_test directory
    if (ProjectUtils.isWebProject(project))
    	validatePage = "jsp/deploy_test/validate.jsp";
    
    String fullFilename = project.getFile(tempFolderName + 
      File.separator + validatePage).getRawLocation().toString();            
    write (fullFilename, temp.toString());
  }
  
  /**
   * Copy the speech or message JSP pages from the 
   * data folder of the plugin to the temp folder of the eclipse
   * project.
   * 
   * @throws Exception if an error occurs reading resources from project
   */
  protected void copyPages () throws Exception {
    // In short mode only validateshort.jsp is produced, and no extra pages are copied.
    if (!fullValidatePages)
      return;
    
    String pages[] = null;
    if (ProjectUtils.isSpeechProject(project))
    	pages = IJSPProperties.JSP_SPEECH_COPY_PAGES;
    else
    	pages = IJSPProperties.JSP_MESSAGE_COPY_PAGES;
    
    // Content is copied verbatim with no tag replacement.
    for (int i = 0; i < pages.length; i++) {
    	File logFile = PluginUtils.getPluginFile(CorePlugin.getDefault().getBundle(),
        "data/" + pages[i]);
      String buf = CodeGen.loadFile(logFile).toString();
	    String fullFilename = project.getFile(tempFolderName +
	        File.separator + pages[i]).getRawLocation().toString();
	    
	    //When project is a web project, the jsp page files need to
	    //be copied into a deploy_test sub-directory.
	    if (ProjectUtils.isWebProject(project)) {
	  	  // JSP_WEB_COPY_PAGES is indexed by the same i, so it must list the web-project target
	  	  // paths in the same order, and be at least as long, as the speech or message list.
	  	  fullFilename = project.getFile(tempFolderName +	  	        
	  	        File.separator + IJSPProperties.JSP_WEB_COPY_PAGES[i]).getRawLocation().toString(); 	    
	    }	    
	    write (fullFilename, buf);
    }
  }

  /**
   * Write a string to a file.
   * 
   * @param fullFilename of the file to write the string.
   * @param fileContents to write to the file.
   */
  protected void write (String fullFilename, String fileContents) {
    // IO failures are logged and swallowed, so callers never learn that a page was not written.
    FileWriter fileWriter = null;
    try {
      fileWriter = new FileWriter(fullFilename);
      fileWriter.write(fileContents);
    } catch (IOException e) {
      Log.logException(e, CorePlugin.getPluginId());
    } finally {
      if (fileWriter != null) {
        try {
          fileWriter.close();
        } catch (IOException e) {
          // Ignore exception. Nothing we can do.
        }
      }
    }
  }
}
