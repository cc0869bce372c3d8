/*
 * Generates an Ant build script as a DOM tree for exporting an Eclipse project to WebLogic as a
 * WAR, JAR or EAR file, or as a module. The outer exporter only swaps in the nested generator. The
 * generator checks the required build properties, stores a new project element in its `project`
 * field, and appends properties and a classpath to it. It then appends each target, so every
 * create*Target method depends on that field being set first. At Ant run time, prepare.temp.dir
 * stages files into a temp folder, create.project.war packages them, create.project.ear wraps the
 * WAR with META-INF files, and the deploy targets copy the results out.
 */
package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ProjectUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;

/**
 * Differs from its parent exporter only in which build-script generator it supplies; the
 * constructor passes every argument straight through.
 */
public class WeblogicSpeechProjectExporter extends WeblogicProjectExporter {

	public WeblogicSpeechProjectExporter(IProject project, WebApp webApp, Properties exportProperties, boolean deployModule) {
		super(project, webApp, exportProperties, deployModule);
	}
	
	@Override
	protected BuildScriptGenerator getBuildScriptGenerator(IProject project, Properties properties) {
		// A new generator is built on each call, so its `project` element is not shared between
		// calls.
		return new WeblogicBuildScriptGenerator(project, properties);
	}
	
	/**
	 * Each create*Target method appends one Ant target to `project`; the targets are chained at
	 * run time through "depends" attributes and antcall elements.
	 */
	public static class WeblogicBuildScriptGenerator extends BuildScriptGenerator {
		
		/**
		 * Name of the temp subfolder for project metadata; getMetaDir returns the same value, so
		 * callers and the dir.metafiles property agree.
		 */
		private static final String TEMP_DIR_METAFILES	 	= "metafiles";
		/**
		 * Space-separated Ant patterns; in Ant a pattern ending in "/" matches everything beneath
		 * that directory.
		 */
		private static final String PROJECT_FILE_DIRS 		= "data/ icons/";
		private static final String WEB_ONLY_PROJECT_FILE_DIRS = "css/ jsp/ html/ js/";
		private static final String EXCLUDES_DIRS			= "data/log/ data/temp/";
		
		/**
		 * These are Ant property references that Ant resolves when it runs the script; each one
		 * except ${basedir} matches a property defined in generateBuildScript.
		 */
		private static final String DIR_BASE				= "${basedir}";
		private static final String DIR_APPFILES			= "${dir.appfiles}";
		private static final String DIR_CLASSES 			= "${dir.classes}";
		private static final String DIR_LIBS 				= "${dir.libs}";
		private static final String DIR_JSPS 				= "${dir.jsps}";
		private static final String DIR_JSPS_TEST 			= "${dir.jsps.deploytest}";
		private static final String DIR_METAFILES 			= "${dir.metafiles}";
		private static final String DIR_SOURCE 				= "${dir.source}";
		private static final String DIR_BINARIES 			= "${dir.bin}";
		private static final String DIR_WEBLOGIC			= "${dir.weblogic}";
		private static final String DIR_WEBLOGIC_CORE		= "${sage.weblogic.dir}"; 
		
		/**
		 * The generated Ant project data
		 */
		private Element project;
		
		public WeblogicBuildScriptGenerator(IProject project, Properties props) {
			super(project, props);					
		}
				
		/**
		 * Creates build.xml script for the project.
		 * 
		 */
		public void generateBuildScript(){
			
			// Both values are checked before anything is built, so an empty property stops
			// generation with no partial script.
			if (getBuildProperty("deploy.destination").length() == 0) {
				throw new IllegalStateException("Destination directory property must be set: \"deploy.destination\"");
			}	
			
			if (getBuildProperty("project.temp.dir").length() == 0) {
				throw new IllegalStateException("Temp working directory name must be specified.");
			}
			
			// Must be assigned before any create*Target call, because each of them appends to this
			// field.
			this.project = createProjectElement(getProject().getName(), "create.project.ear", ".");
			
			String weblogicBasePath = null;
			try{
				// Resolves the plugin's bundled WebLogic descriptor folder to an absolute path; an
				// IOException is rethrown as IllegalStateException with the original as its cause.
				weblogicBasePath = PluginUtils.getPluginFile(CorePlugin.getDefault().getBundle(), "data/server/weblogic").getAbsolutePath();
			}catch(IOException e) {
				throw (IllegalStateException)new IllegalStateException("Error loading weblogic data contents").initCause(e);
			}
			
			addCommonProperties(project);
			
			project.appendChild(createProperty("sage.home", Platform.getInstallLocation().getURL().getPath()));
			// "${sage.home}" is followed directly by "DialogDesigner" with no separator, so the
			// install path from the line above needs to end in a slash.
			project.appendChild(createProperty("sage.modules.dir", "${sage.home}DialogDesigner/modules"));
			project.appendChild(createProperty("sage.weblogic.dir", weblogicBasePath));
			project.appendChild(createProperty("project.name", "${ant.project.name}"));
			project.appendChild(createProperty("project.dir.webinf", "${basedir}/WEB-INF"));
			project.appendChild(createProperty("project.dir.source", "${basedir}/WEB-INF/src"));
			project.appendChild(createProperty("project.dir.libs", "${basedir}/WEB-INF/lib"));
			project.appendChild(createProperty("project.dir.classes", "${basedir}/WEB-INF/classes"));
			
			// For example, project.temp.dir "tmp" gives "${basedir}/tmp". Every dir.* property
			// below nests under it, so the clean target's single delete removes all staged output.
			project.appendChild(createProperty("temp.folder", new StringBuilder("${basedir}/").append(getBuildProperty("project.temp.dir")).toString()));
			
			project.appendChild(createProperty("dir.source", "${temp.folder}/source"));
			project.appendChild(createProperty("dir.libs", "${temp.folder}/libs"));
			project.appendChild(createProperty("dir.jsps", "${temp.folder}/jsp"));
			project.appendChild(createProperty("dir.jsps.deploytest", "${temp.folder}/jsp/deploy_test"));
			project.appendChild(createProperty("dir.classes", "${temp.folder}/classes"));
			project.appendChild(createProperty("dir.appfiles", "${temp.folder}/appfiles"));
			project.appendChild(createProperty("dir.metafiles" , "${temp.folder}/" + TEMP_DIR_METAFILES));
			project.appendChild(createProperty("dir.bin" , "${temp.folder}/temp.bin"));

			project.appendChild(createProperty("dir.weblogic" , "${temp.folder}/weblogic"));
			
			project.appendChild(createProperty("file.war.name", "${project.name}.war"));
			project.appendChild(createProperty("file.ear.name", "${project.name}.ear"));
			project.appendChild(createProperty("file.jar.name", "${project.name}.jar"));
			
			// Points at the staged copy under appfiles/data, which prepare.temp.dir fills from the
			// project's data/ folder.
			project.appendChild(createProperty("file.module.descriptor", DIR_APPFILES + "/data/project.module"));
			
			// Written as a literal value at generation time rather than as an Ant reference.
			project.appendChild(createProperty("war.destination.dir", getBuildProperty("deploy.destination")));
			
			// Classpath creation may throw any exception; it is wrapped so callers only need to
			// handle IllegalStateException.
			try{
				project.appendChild(createProjectClasspath());
			} catch (Exception e) {
				e.printStackTrace();
				throw (IllegalStateException)new IllegalStateException("Error creating build script. See cause").initCause(e);
			}
			
			// This order sets only the order of targets in the file; execution order comes from
			// the depends attributes and antcalls.
			createPropertiesTarget();
			createPrepareTempDirectoryTarget();
			createRecompileProjectTarget();
			createProjectJarTarget();
			createProjectWarTarget();
			createDeployProjectWarTarget();
			createCopyApplicationFileTarget();
			createProjectEarTarget();
			createDeployProjectEarTarget();
			createDeployProjectModuleTarget();
			createCleanTarget();
		}
		
		private void createPropertiesTarget(){
			Element target = (Element) project.appendChild(createTargetElement("properties"));
			// Runs only when the eclipse.running property is defined, and then switches javac to
			// the JDT compiler adapter.
			target.setAttribute("if", "eclipse.running");
			target.appendChild(createProperty("build.compiler", "org.eclipse.jdt.core.JDTCompilerAdapter"));			
		}
		
		private void createPrepareTempDirectoryTarget(){
			// Used in four filesets below to keep excluded language folders out of the staged
			// files.
			Set<String> excludedLanguages = getExcludedLanguages();
			
			// Create the prepare.temp.dir target that own by the WebLogic server type
	    	Element target = (Element) project.appendChild(createTargetElement("prepare.temp.dir"));
	    	target.setAttribute("depends", "properties");
	    	
	    	// Create all required directories
	    	target.appendChild(createMkDirElement("${temp.folder}"));
	    	target.appendChild(createMkDirElement(DIR_APPFILES));
	    	target.appendChild(createMkDirElement(DIR_CLASSES));
	    	target.appendChild(createMkDirElement(DIR_LIBS));
	    	target.appendChild(createMkDirElement(DIR_JSPS));
	    	target.appendChild(createMkDirElement(DIR_JSPS_TEST));
        	target.appendChild(createMkDirElement(DIR_METAFILES));
        	target.appendChild(createMkDirElement(DIR_SOURCE));
        	target.appendChild(createMkDirElement(DIR_BINARIES));
        	target.appendChild(createMkDirElement(DIR_WEBLOGIC));
		
        	// Create temporary directory files
        	Element copy = (Element) target.appendChild(createCopyElement(DIR_APPFILES));
    		// Copies project files from basedir into appfiles. With excluded languages {"fr"}, the
    		// excludes become "data/log/ data/temp/ data/fr/".
    		Element fileset = (Element) copy.appendChild(createFilesetElement(DIR_BASE));
    		StringBuilder excludes = new StringBuilder(EXCLUDES_DIRS);
    		for (String lang : excludedLanguages) {
    			excludes.append(" data/");
    			excludes.append(lang);
    			excludes.append('/');
    		}
    		
    		// parseBoolean is true only for "true" in any case; any other value, empty included,
    		// keeps the audio files.
    		boolean excludeAudio = Boolean.parseBoolean(getBuildProperty("exclude.audio.files"));
    		if (excludeAudio) {
    			Collection<String> names = CorePlugin.getDefault().getWorkspaceController().getProjectLanguageNames(getProject());
        		for (String lang : names) {
        			excludes.append(" data/");
        			excludes.append(lang);
        			excludes.append("/phrases/*.wav");
        		}
    		}
    		
    		fileset.setAttribute("excludes", excludes.toString());
    		// For example, additional resources "docs/" in a web project give "data/ icons/ docs/
    		// css/ jsp/ html/ js/".
    		StringBuilder includes = new StringBuilder(PROJECT_FILE_DIRS);
    		if (getBuildProperty("distribute.additional.resources").length() != 0) {
    			includes.append(' ');
    			includes.append(getBuildProperty("distribute.additional.resources"));
			}
    		if (ProjectUtils.isWebProject(getProject())) {
    			includes.append(" ").append(WEB_ONLY_PROJECT_FILE_DIRS);
    		}
    		fileset.setAttribute("includes", includes.toString());
    		
        	copy = (Element) target.appendChild(createCopyElement(DIR_CLASSES));
    		fileset = (Element) copy.appendChild(createFilesetElement("${project.dir.classes}"));
    		// Here the language folders sit at the root of the classes directory, so the patterns
    		// have no data/ prefix; {"fr","de"} gives "fr/ de/ ". The attribute is set only when
    		// the result is non-empty.
    		excludes = new StringBuilder();
        	for (String lang : excludedLanguages) {
        		excludes.append(lang);
        		excludes.append("/ ");
        	}
        	if (excludes.length() != 0) {
        		fileset.setAttribute("excludes", excludes.toString());
        	}
        	
        	copy = (Element) target.appendChild(createCopyElement(DIR_LIBS));
        	copy.appendChild(createFilesetElement("${project.dir.libs}"));
        	
        	// Copies the connectivity and flow folders, plus one folder per language that is not
        	// excluded, from the project root into metafiles.
        	copy = (Element) target.appendChild(createCopyElement(DIR_METAFILES));
        	fileset = (Element) copy.appendChild(createFilesetElement(DIR_BASE));
        	Element include = (Element) fileset.appendChild(createElement("include"));
        	include.setAttribute("name", "connectivity/");
        	include = (Element) fileset.appendChild(createElement("include"));
        	include.setAttribute("name", "flow/");
        	
        	IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
        	for (String langName : ctrlr.getProjectLanguageNames(getProject())) {
        		if (excludedLanguages.contains(langName)) continue;
        		include = (Element) fileset.appendChild(createElement("include"));
        		include.setAttribute("name", new StringBuilder(String.valueOf(langName)).append("/").toString());
        	}
        	
    		// The WAR target reads web.xml from the metafiles root, as DIR_METAFILES + "/web.xml".
    		target.appendChild(createCopyElement(DIR_METAFILES,".classpath"));
    		target.appendChild(createCopyElement(DIR_METAFILES,".project"));
    		// .speechplugin is copied only for speech projects; the other four files are copied
    		// for every project.
    		if (ProjectUtils.isSpeechProject( getProject()))
    			target.appendChild(createCopyElement(DIR_METAFILES,".speechplugin"));
    		target.appendChild(createCopyElement(DIR_METAFILES,".tomcatplugin"));
    		target.appendChild(createCopyElement(DIR_METAFILES,"WEB-INF/web.xml"));
    		
    		copy = (Element) target.appendChild(createCopyElement(DIR_SOURCE));
    		fileset = (Element) copy.appendChild(createFilesetElement("${project.dir.source}"));
    		excludes = new StringBuilder();
        	for (String lang : excludedLanguages) {
        		excludes.append(lang);
        		excludes.append("/ ");
        	}
        	if (excludes.length() != 0) {
        		fileset.setAttribute("excludes", excludes.toString());
        	}
        	
        	// Stages the plugin's WebLogic descriptors. The "*" patterns match only direct
        	// children of META-INF and WEB-INF. The EAR target uses META-INF and the WAR target
        	// uses WEB-INF/weblogic.xml.
        	copy = (Element) target.appendChild(createCopyElement(DIR_WEBLOGIC));
    		fileset = (Element) copy.appendChild(createFilesetElement(DIR_WEBLOGIC_CORE));
    		include = (Element) fileset.appendChild(createElement("include"));
    		include.setAttribute("name", "META-INF/*");
    		include = (Element) fileset.appendChild(createElement("include"));
    		include.setAttribute("name", "WEB-INF/*");
		}
		
		/**
		 * Has no depends attribute and is reached by antcall from create.project.war after
		 * staging. Deleting the classes directory first throws away the classes staged by
		 * prepare.temp.dir, so only freshly compiled output remains.
		 */
		private void createRecompileProjectTarget(){
			Element target = (Element) project.appendChild(createTargetElement("recompile.project"));
			((Element)target.appendChild(createElement("delete"))).setAttribute("dir", DIR_CLASSES);
			target.appendChild(createMkDirElement(DIR_CLASSES));
			
			
			Element javac = (Element) target.appendChild(createElement("javac"));
			javac.setAttribute("destdir", DIR_CLASSES);
			javac.setAttribute("failonerror", "${javacFailOnError}");
			javac.setAttribute("verbose", "${javacVerbose}");
			javac.setAttribute("debug", "${javacDebugInfo}");
			javac.setAttribute("includeAntRuntime", "no");
			javac.setAttribute("classpathref", "project.classpath");
			javac.setAttribute("encoding", "UTF-8");
			javac.setAttribute("source", "1.5");
			javac.setAttribute("target", "1.5");
			
			Element src = (Element)javac.appendChild(createElement("src"));
			// Compiles the staged source, which has already had excluded language folders removed,
			// not the project's own WEB-INF/src.
			src.setAttribute("path", DIR_SOURCE);
		}
		
		/**
		 * Packs the staged or recompiled classes into temp.bin; create.project.war calls it when
		 * distribute.jar is "true".
		 */
		private void createProjectJarTarget(){
			Element target = (Element) project.appendChild(createTargetElement("create.project.jar"));
			target.setAttribute("depends","prepare.temp.dir");
			Element jar = (Element) target.appendChild(createElement("jar"));
			jar.setAttribute("destfile", DIR_BINARIES + "/${file.jar.name}");
			
			jar.appendChild(createFilesetElement(DIR_CLASSES));
		}
		
		private void createDeployProjectEarTarget(){
			Element target = (Element) project.appendChild(createTargetElement("deploy.project.ear"));
			target.setAttribute("depends", "create.project.ear");
			// Copies the finished EAR from temp.bin to the destination fixed at generation time.
			target.appendChild(createCopyElement("${war.destination.dir}", DIR_BINARIES + "/${file.ear.name}") );
		}
		
		private void createDeployProjectWarTarget(){
			Element target = (Element) project.appendChild(createTargetElement("deploy.project.war"));
			target.setAttribute("depends", "create.project.war");
			// Same as the EAR deploy target, but copies the WAR.
			target.appendChild(createCopyElement("${war.destination.dir}", DIR_BINARIES + "/${file.war.name}") );
		}
		
		private void createCopyApplicationFileTarget(){
			Element target = (Element) project.appendChild(createTargetElement("setup.ear.deployment"));
			target.setAttribute("depends", "prepare.temp.dir");
			target.appendChild(createCopyElement(DIR_WEBLOGIC+"/META-INF", "${temp.folder}/application.xml"));
		}
		
		private void createProjectEarTarget(){
			Element target = (Element) project.appendChild(createTargetElement("create.project.ear"));
			// The WAR is built first through depends. The antcall then runs setup.ear.deployment
			// in a new Ant context, where its own depends runs prepare.temp.dir again.
			target.setAttribute("depends", "create.project.war");
			
			Element antCall = (Element) target.appendChild(createElement("antcall"));
			antCall.setAttribute("target", "setup.ear.deployment");
			
			Element jar = (Element) target.appendChild(createElement("jar"));
			jar.setAttribute("destfile", DIR_BINARIES + "/${file.ear.name}");
			
			Element webfiles = (Element) jar.appendChild(createElement("fileset"));
			webfiles.setAttribute("dir", DIR_WEBLOGIC);
			Element webInclude = (Element) webfiles.appendChild(createElement("include"));
			webInclude.setAttribute("name", "META-INF/*");
			
			// Adds every *.war found in temp.bin, case-insensitively, next to the META-INF
			// descriptors.
			Element fileset = (Element) jar.appendChild(createFilesetElement(DIR_BINARIES));
			fileset.setAttribute("includes", "*.war");
			fileset.setAttribute("casesensitive", "no");
		}
		
		private void createProjectWarTarget(){
			// Unlike parseBoolean above, equals("true") is case-sensitive, so "TRUE" counts as
			// false here.
			boolean distributeAsJar = getBuildProperty("distribute.jar").equals("true");
			boolean recompileProject = getBuildProperty("rebuild.project").equals("true");
	
			// Create common war file
	    	Element target = (Element) project.appendChild(createTargetElement("create.project.war"));
	    	target.setAttribute("depends", "prepare.temp.dir");

	    	// Recompile the project first if the user asked for it
	    	if (recompileProject){
	    		Element antCall = (Element) target.appendChild(createElement("antcall"));
	    		antCall.setAttribute("target", "recompile.project");
	    	}

	    	// Creation of the .jar file happens before the creation of the .war package.
	    	/// In case, if the user want to distribute the library as a jar, then the jar file should be created first
	    	if (distributeAsJar){
	    		Element antCall = (Element) target.appendChild(createElement("antcall"));
	    		antCall.setAttribute("target", "create.project.jar");
	    	}
	    	
	    	// Overwrites validate-common2.jsp with its WebLogic variant; web projects keep it
	    	// under deploy_test, other projects at the jsp root.
	    	if (getBuildProperty("distribute.validate").equals("true")) {
	    		Element copy = (Element)target.appendChild(createElement("copy"));
	    		if (ProjectUtils.isWebProject(getProject())) {
		    		copy.setAttribute("file", "${temp.folder}/jsp/deploy_test/validate-common2-weblogic.jsp");
		    		copy.setAttribute("tofile", "${temp.folder}/jsp/deploy_test/validate-common2.jsp");
		    		copy.setAttribute("overwrite", "true");
	    		}  else  {
		    		copy.setAttribute("file", "${temp.folder}/jsp/validate-common2-weblogic.jsp");
		    		copy.setAttribute("tofile", "${temp.folder}/jsp/validate-common2.jsp");
		    		copy.setAttribute("overwrite", "true");
	    		}
	    		
	    	}
	    	
	    	Element war = (Element) target.appendChild(createElement("war"));
	    	war.setAttribute("destfile", DIR_BINARIES + "/${file.war.name}");
	    	// The deployment descriptor comes from metafiles, and weblogic.xml is added to WEB-INF
	    	// from the staged WebLogic folder.
	    	war.setAttribute("webxml", DIR_METAFILES + "/web.xml");
	    	Element webinf = (Element)war.appendChild(createElement("webinf"));
	    	webinf.setAttribute("dir", DIR_WEBLOGIC + "/WEB-INF");
	    	
	    	Element include = (Element) webinf.appendChild(createElement("include"));
	    	include.setAttribute("name", "weblogic.xml");
	    	addManifestAttributes(war, null);
	    	
	    	Element webfiles = (Element) war.appendChild(createElement("fileset"));
	    	webfiles.setAttribute("dir", "${temp.folder}");
	    	Element webInclude  = (Element)webfiles.appendChild(createElement("include"));
	    	webInclude.setAttribute("name", "index.html");
	    	
	    	// Later checks win, so a project that is both a speech and a web project gets the web
	    	// page list.
	    	String[] pages = IJSPProperties.JSP_MESSAGE_PAGES;
	    	if (ProjectUtils.isSpeechProject(getProject()))
	    		pages = IJSPProperties.JSP_SPEECH_PAGES;
	    	
	    	if (ProjectUtils.isWebProject(getProject()))
	    		pages = IJSPProperties.JSP_WEB_PAGES;
	    	
	    	for(int i = 0; i < pages.length; i++){
	    		webInclude  = (Element)webfiles.appendChild(createElement("include"));
	    		webInclude.setAttribute("name", pages[i]);
	    	}
	    	
	    	
	    	includeWebInfItems(war);
	    	
	    	
	    	((Element)war.appendChild(createElement("lib"))).setAttribute("dir", DIR_LIBS);
	    	((Element)war.appendChild(createElement("zipfileset"))).setAttribute("dir", DIR_APPFILES);
	    	
	    	// Either the project JAR built by the earlier antcall goes into WEB-INF/lib, or the
	    	// staged classes go into WEB-INF/classes, never both.
	    	if (distributeAsJar){
	    		Element jarLib = (Element)war.appendChild(createElement("lib"));
	    		jarLib.setAttribute("dir", DIR_BINARIES);
	    		
	    		Element includejarLib = (Element) jarLib.appendChild(createElement("include"));
		    	includejarLib.setAttribute("name", "${file.jar.name}");
	    	}
	    	else{
	    		((Element)war.appendChild(createElement("classes"))).setAttribute("dir", DIR_CLASSES);
	    	}
	    	
	    	// Copy source project
	    	if (getBuildProperty("distribute.source").equals("true")) {
	    		Element fileset = (Element)war.appendChild(createElement("zipfileset"));
	    		fileset.setAttribute("dir", DIR_SOURCE);
	    		// The prefix places the staged sources under WEB-INF/src inside the WAR.
	    		fileset.setAttribute("prefix", "WEB-INF/src");
	    	}
	    	
	    	if (getBuildProperty("distribute.metafiles").equals("true")) {
	    		Element fileset = (Element)war.appendChild(createElement("zipfileset"));
	    		fileset.setAttribute("dir", DIR_METAFILES);
	    		// web.xml is left out here because the webxml attribute already supplies it.
	    		fileset.setAttribute("excludes", "web.xml,context.xml");
	    	}
		}
		
		private void createDeployProjectModuleTarget(){
			Element target = (Element) project.appendChild(createTargetElement("deploy.project.module"));
			target.setAttribute("depends", "create.project.war");
			
			// moduledir is set inside the target, so it resolves to the modules directory plus the
			// project name each time this target runs.
			target.appendChild(createProperty("moduledir", "${sage.modules.dir}/${project.name}"));
			target.appendChild(createMkDirElement("${moduledir}"));
	    	target.appendChild(createCopyElement("${moduledir}", DIR_BINARIES + "/${file.war.name}"));
			target.appendChild(createCopyElement("${moduledir}", "${file.module.descriptor}"));
		}
		
		private void createCleanTarget(){
			Element target = (Element) project.appendChild(createTargetElement("clean"));
			((Element)target.appendChild(createElement("delete"))).setAttribute("dir", "${temp.folder}");
		}

		/**
		 * Returns only the folder name, not a path; the full location is ${temp.folder}/metafiles.
		 */
		public String getMetaDir(){
			return TEMP_DIR_METAFILES;
		}
	}	
}
