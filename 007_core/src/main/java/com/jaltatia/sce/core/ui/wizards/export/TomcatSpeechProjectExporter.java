package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ProjectUtils;

import java.util.Collection;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;

/**
 * Exports a meta model web application to the physical standard web application file structure.
 */
public class TomcatSpeechProjectExporter extends TomcatProjectExporter {

    /**
     * Constructor for the Tomcat Speech Exporter.
     * 
     * @param project
     * @param webApp
     * @param props
     * @param deployModule
     * @param version
     */
    public TomcatSpeechProjectExporter(IProject project, WebApp webApp, Properties props, boolean deployModule, String version) {
        super(project, webApp, props, deployModule, version);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected BuildScriptGenerator getBuildScriptGenerator(IProject project, Properties properties) {
        return new TomcatBuildScriptGenerator(project, properties);
    }
    
    /**
     * Generates the Tomcat build script.
     */
    public static class TomcatBuildScriptGenerator extends BuildScriptGenerator {
        
        /** The name of the temp working directory to contain meta files. */
        private static final String TEMP_DIR_METAFILES = "metafiles";
        
        /** The folders that hold project files and are always included. */ 
        private static final String PROJECT_FILE_DIRS = "data/ icons/";
        
        /** The additional folders that hold project files and are included when web aspects are needed. */ 
        private static final String WEB_ONLY_PROJECT_FILE_DIRS = "css/ jsp/ html/ js/";
        
        /** The sub-folders in "data" that are always excluded. */
        private static final String EXCLUDES_DIRS = "data/log/ data/temp/";
        
        // Generic ant path variables:
        
        /** The program variable representing the project base directory. */
        private static final String DIR_BASE = "${basedir}";
        
        /** The program variable representing the temp appfiles directory. */
        private static final String DIR_APPFILES = "${dir.appfiles}";
        
        /** The program variable representing the temp classes directory. */
        private static final String DIR_CLASSES = "${dir.classes}";
        
        /** The program variable representing the temp libs directory. */
        private static final String DIR_LIBS = "${dir.libs}";
        
        /** The program variable representing the temp jsps directory. */
        private static final String DIR_JSPS = "${dir.jsps}";
        
        /** The program variable representing the directory used to contain temporary deploy test files. */
        private static final String DIR_JSPS_TEST = "${dir.jsps.deploytest}";
        
        /** The program variable representing the temp metafiles directory. */
        private static final String DIR_METAFILES = "${dir.metafiles}";
        
        /** The program variable representing the temp src file directory. */
        private static final String DIR_SOURCE = "${dir.source}";
        
        /** The program variable representing the temp war file directory (that is being bundled). */
        private static final String DIR_BINARIES = "${dir.bin}";
        
        /** The root Element of the build script. */
        protected Element project;

        /**
         * Constructor
         * 
         * @param project the associated project to export.
         * @param properties the build properties of the export.
         */
        public TomcatBuildScriptGenerator(IProject project, Properties properties) {
            super(project, properties);
        }
        
        /** 
         * Customized portions of the build script before any target tasks can be added (but after the base configuration).
         * Called from generateBuildScript BEFORE the targets are added. 
         */
        protected void customBuildScript(Element project) {

        }
        
        /**
         * Generates the ant build script.
         * @throws IllegalStateException if the destination or temp dir is not set, or the script cannot be created. 
         */
        @Override
        public void generateBuildScript() {

            // Both required properties are checked before any element is built, so a missing value
            // fails fast instead of producing a script with an empty destination or a temp folder
            // equal to the base directory.
            if (getBuildProperty("deploy.destination").length() == 0) {
                throw new IllegalStateException("Destination directory property must be set: \"deploy.destination\"");
            }
            // An empty temp dir name would make "temp.folder" resolve to "${basedir}/", so the
            // clean target would delete the whole project directory.
            if (getBuildProperty("project.temp.dir").length() == 0) {
                throw new IllegalStateException("Temp working directory name must be specified.");
            }
            
            // BEGIN PROJECT STUFF
            project = createProjectElement(getProject().getName(), "deploy.project.war", ".");

            // Common properties are appended first so that later properties in this script can
            // refer to them.
            addCommonProperties(project);
            
            // The install location for the program.
            project.appendChild(createProperty("sage.home", Platform.getInstallLocation().getURL().getPath()));
            // The install location's URL path normally ends with a slash, which is why no
            // separator is placed before "DialogDesigner" here.
            project.appendChild(createProperty("sage.modules.dir","${sage.home}DialogDesigner/modules"));
            project.appendChild(createProperty("project.name","${ant.project.name}"));
            
            // The project web folder.
            project.appendChild(createProperty("project.dir.webinf", DIR_BASE + "/WEB-INF"));

            // The project source folder.
            project.appendChild(createProperty("project.dir.source", DIR_BASE + "/WEB-INF/src"));

            // The project libs folder (libraries).
            project.appendChild(createProperty("project.dir.libs", DIR_BASE + "/WEB-INF/lib"));
            
            // The project classes folder.
            project.appendChild(createProperty("project.dir.classes", DIR_BASE + "/WEB-INF/classes"));
            
            // TEMP WORKING DIRS AND relates (for build packaging)
            
            // The main temp folder.
            project.appendChild(createProperty("temp.folder", DIR_BASE + "/" + getBuildProperty("project.temp.dir"))); //$NON-NLS-1$ //$NON-NLS-2$

            // The temp source folder.
            project.appendChild(createProperty("dir.source", "${temp.folder}/source"));

            // The temp libs folder.
            project.appendChild(createProperty("dir.libs", "${temp.folder}/libs"));

            // The main project jsp test folder to hold files that need to be deployed to server for testing.
            project.appendChild(createProperty("dir.jsps", "${temp.folder}/jsp"));
            
            // The sub project jsp test folder to hold files 
            // that need to be deployed to server for testing.
            project.appendChild(createProperty("dir.jsps.deploytest", "${temp.folder}/jsp/deploy_test"));

            // The composite classes folder, which holds compiled source code and 
            // resources from the src folder (but no source files themselves)
            project.appendChild(createProperty("dir.classes", "${temp.folder}/classes"));

            // The temp app files folder which holds files to be included in the war.
            project.appendChild(createProperty("dir.appfiles", "${temp.folder}/appfiles"));

            // The temp folder where meta files will be copied.
            project.appendChild(createProperty("dir.metafiles", "${temp.folder}/" + TEMP_DIR_METAFILES)); //$NON-NLS-1$ //$NON-NLS-2$
            
            // The temp bin folder holding the results of the build
            project.appendChild(createProperty("dir.bin", "${temp.folder}/temp.bin")); //$NON-NLS-1$ //$NON-NLS-2$
            
            // Archive file names.
            project.appendChild(createProperty("file.war.name", "${project.name}.war")); //$NON-NLS-1$ //$NON-NLS-2$
            project.appendChild(createProperty("file.ear.name", "${project.name}.ear")); //$NON-NLS-1$ //$NON-NLS-2$
            project.appendChild(createProperty("file.jar.name", "${project.name}.jar")); //$NON-NLS-1$ //$NON-NLS-2$

            // File containing module descriptor.
            project.appendChild(createProperty("file.module.descriptor", "${dir.appfiles}/data/project.module")); //$NON-NLS-1$ //$NON-NLS-2$
            
            // End PROJECT stuff
            // ************************************************************************************************************************
            
            // ************************************************************************************************************************
            // START TOMCAT STUFF
            
            project.appendChild(createProperty("war.destination.dir", getBuildProperty("deploy.destination")));
            
            // The hook runs after every property is declared and before the classpath and targets,
            // so subclasses can add properties or elements that the targets may reference.
            customBuildScript(project);
            
            try {
                // The classpath element has to be in the script under the id "project.classpath"
                // before the recompile target's javac refers to it through classpathref.
                project.appendChild(createProjectClasspath());
            } 
            catch (Exception e) {
                e.printStackTrace();
                // Any failure is rethrown as the IllegalStateException documented on this method,
                // with the original exception kept as the cause.
                throw (IllegalStateException) new IllegalStateException("Error creating build script. See cause").initCause(e);
            }

            // Targets are appended in this order so the script reads in dependency order; Ant
            // itself resolves "depends" by name, not by position.
            createPropertiesTarget();
            createPrepareTempDirectoryTarget();
            createRecompileProjectTarget();
            createProjectJarTarget();
            createProjectWarTarget();
            createDeployProjectWarTarget();
            createDeployProjectModuleTarget();
            createCleanTarget();

        }
        
        /**
         * Creates the properties target, which sets necessary properties based on the runtime environment.
         */
        private void createPropertiesTarget() {
            // appendChild returns the node it was given, so the cast gives back the new target
            // element for further configuration.
            Element target = (Element) project.appendChild(createTargetElement("properties"));

            // The target only runs when "eclipse.running" is set, so the JDT compiler adapter is
            // chosen only inside the IDE and a plain Ant run keeps its default compiler.
            target.setAttribute("if", "eclipse.running"); //$NON-NLS-1$ //$NON-NLS-2$
            target.appendChild(createProperty("build.compiler", "org.eclipse.jdt.core.JDTCompilerAdapter")); //$NON-NLS-1$ //$NON-NLS-2$
            
        }
        
        /** Hook to allow customization by sub-classes. */
        protected void customPrepareTempDirectoryTarget(Element target) {}
        
        /** 
         * Creates the prepare temp directory target, which creates the necessary temp folders used in the build process and copies files into those temp folders 
         */
        private void createPrepareTempDirectoryTarget() {

            // The excluded languages are read once and used for the appfiles, classes, metafiles
            // and source copies, so all four stay consistent.
            Set<String> excludedLanguages = getExcludedLanguages();
            
            // Create temp dirs.
            Element target = (Element) project.appendChild(createTargetElement("prepare.temp.dir"));

            // Depending on "properties" makes the compiler choice take effect before any later
            // target compiles.
            target.setAttribute("depends", "properties"); //$NON-NLS-1$ //$NON-NLS-2$

            target.appendChild(createMkDirElement("${temp.folder}"));
            target.appendChild(createMkDirElement(DIR_APPFILES));
            target.appendChild(createMkDirElement(DIR_CLASSES));
            target.appendChild(createMkDirElement(DIR_LIBS));
            target.appendChild(createMkDirElement(DIR_JSPS));
            target.appendChild(createMkDirElement(DIR_JSPS_TEST));
            target.appendChild(createMkDirElement(DIR_METAFILES));
            target.appendChild(createMkDirElement(DIR_SOURCE));
            target.appendChild(createMkDirElement(DIR_BINARIES));
            
            // Subclass additions run after every temp directory exists and before any copy is
            // added.
            customPrepareTempDirectoryTarget(target);

            // COPY PROJECT RELATED FILES FOR DATA DIR FOLDERS
            // exclude files that are only needed for in-house development, and
            // directories to excluded languages.
            Element copy = (Element) target.appendChild(createCopyElement(DIR_APPFILES));
            // The appfiles fileset starts at the project base; its includes limit it to the data,
            // icons and any extra folders listed below.
            Element fileset = (Element) copy.appendChild(createFilesetElement(DIR_BASE));
            
            // Ant patterns are separated by spaces, so each appended pattern starts with a space.
            // For example, an excluded "fr" adds " data/fr/".
            StringBuilder excludes = new StringBuilder(EXCLUDES_DIRS);
            for (String lang: excludedLanguages) {
                excludes.append(" data/");
                excludes.append(lang);
                excludes.append('/');
            }
            
            // Do we need to exclude audio files?
            if (ProjectUtils.isSpeechProject(getProject())) {
                
                // Anything other than a case-insensitive "true", including an empty value, leaves
                // the audio files in.
                boolean excludeAudio = Boolean.parseBoolean(getBuildProperty("exclude.audio.files"));
                if (excludeAudio) {
                    Collection<String> names = CorePlugin.getDefault().getWorkspaceController().getProjectLanguageNames(getProject());
                    for (String name : names) {
                        excludes.append(" data/");
                        excludes.append(name);
                        excludes.append("/phrases/*.wav");
                    }
                }
            }
            
            // Excludes are set on the same fileset whose includes are set below; in Ant, excludes
            // win over includes.
            fileset.setAttribute("excludes", excludes.toString());

            // Includes, including root data folder itself and additional resource folders.
            StringBuilder includes = new StringBuilder(PROJECT_FILE_DIRS);
            // The extra resources value is appended as given, so it must already be a
            // space-separated list of Ant patterns.
            if (getBuildProperty("distribute.additional.resources").length() != 0) {
                includes.append(' ');
                includes.append(getBuildProperty("distribute.additional.resources"));
            }
            
            // If we're a web portion, pull in those folders.
            if (ProjectUtils.isWebProject(getProject())) {
                // Web folders are added only for web projects; other projects get just data and
                // icons plus any extra resources.
                includes.append(" ").append(WEB_ONLY_PROJECT_FILE_DIRS);
            }
            
            fileset.setAttribute("includes", includes.toString());
            
            // Copy project ".class" compiled source files [exclude
            // non-needed/excluded languages]
            copy = (Element) target.appendChild(createCopyElement(DIR_CLASSES));
            // In the classes and source trees, each language has its own top-level folder, so here
            // the pattern is "lang/ " and not "data/lang/".
            fileset = (Element) copy.appendChild(createFilesetElement("${project.dir.classes}"));
            
            excludes = new StringBuilder();
            for (String lang : excludedLanguages) {
                excludes.append(lang).append("/ ");
            }
            
            // If no language is excluded the attribute is left off, so an empty excludes attribute
            // is never written.
            if (excludes.length() != 0) {
                fileset.setAttribute("excludes", excludes.toString());
            }

            // Copy libraries (no excludes).
            copy = (Element) target.appendChild(createCopyElement(DIR_LIBS));
            // Every library is copied; no language or audio filter applies to them.
            copy.appendChild(createFilesetElement("${project.dir.libs}"));
            
            // Copy meta folders from the base dir.
            copy = (Element) target.appendChild(createCopyElement(DIR_METAFILES));
            // The metafiles fileset names only what the include elements list, so any new
            // top-level folder to export must get its own include.
            fileset = (Element) copy.appendChild(createFilesetElement(DIR_BASE));
            
            // All folders to be exported directly (explicit subset of the source folders, 
            // MUST be explicitly listed below).
            Element include = (Element) fileset.appendChild(createElement("include")); 
            // A trailing "/" in an Ant pattern means everything under that folder.
            include.setAttribute("name", "connectivity" + "/");
            
            include = (Element) fileset.appendChild(createElement("include")); 
            include.setAttribute("name", "flow" + "/");
            
            IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
            for (String langName : ctrlr.getProjectLanguageNames(getProject())) {
                
                // Excluded languages are skipped here, which keeps the metafiles copy in line with
                // the data, classes and source excludes.
                if (excludedLanguages.contains(langName))
                    continue;
                
                include = (Element) fileset.appendChild(createElement("include")); 
                include.setAttribute("name", langName + "/");
            }

            // Project's classpath file.
            target.appendChild(createCopyElement(DIR_METAFILES, ".classpath"));
            
            // Project's project file.
            target.appendChild(createCopyElement(DIR_METAFILES, ".project"));

            // Additional SCE meta-files.
            if (ProjectUtils.isSpeechProject(getProject())) {
                // Only the first matching project kind gets its plugin marker file copied. A
                // project that is both speech and web gets ".speechplugin" only.
                target.appendChild(createCopyElement(DIR_METAFILES, ".speechplugin"));
            }
            else if (ProjectUtils.isDataProject(getProject())) {
                target.appendChild(createCopyElement(DIR_METAFILES, ".dataplugin"));
            }
            else if (ProjectUtils.isMessageFlowProject(getProject())) {
                target.appendChild(createCopyElement(DIR_METAFILES, ".messageflowplugin"));
            }
            else if (ProjectUtils.isWebProject(getProject())) {
                target.appendChild(createCopyElement(DIR_METAFILES, ".webplugin"));
            }
            
            // The Tomcat marker and web.xml are always copied; the war target reads web.xml back
            // from the metafiles folder.
            target.appendChild(createCopyElement(DIR_METAFILES, ".tomcatplugin"));
            target.appendChild(createCopyElement(DIR_METAFILES, "WEB-INF/web.xml"));
            
            // Copy project ".JAVA" FILES [exclude non-needed/excluded
            // languages]
            copy = (Element) target.appendChild(createCopyElement(DIR_SOURCE));
            // Source gets the same per-language excludes as the classes copy, so recompiling never
            // brings back an excluded language.
            fileset = (Element) copy.appendChild(createFilesetElement("${project.dir.source}"));
            
            // A new builder is used so the classes patterns are not carried over into the source
            // fileset.
            excludes = new StringBuilder();
            for (String lang : excludedLanguages) {
                excludes.append(lang).append("/ ");
            }
            
            if (excludes.length() != 0) {
                fileset.setAttribute("excludes", excludes.toString());
            }
        }
        
        /** 
         * Recreates compiled code (instead of using pre-existing code). 
         * Assigned the temp source composite folders as the source folder src, and the temp class file composite folder as the output class file destination.
         */
        private void createRecompileProjectTarget() {

            // The target has no "depends" of its own; it only runs through the antcall in
            // create.project.war, after prepare.temp.dir has filled the source folder.
            Element target = (Element) project.appendChild(createTargetElement("recompile.project"));

            // The copied classes are deleted and the folder recreated, so the output holds only
            // what javac builds from the temp source.
            Element delete = (Element) target.appendChild(createElement("delete"));
            delete.setAttribute("dir", DIR_CLASSES);

            target.appendChild(createMkDirElement(DIR_CLASSES));

            Element javac = (Element) target.appendChild(createElement("javac"));
            javac.setAttribute("destdir", DIR_CLASSES);
            // These values come from Ant properties expected to be set by the caller or by the
            // common properties added earlier.
            javac.setAttribute("failonerror", "${javacFailOnError}");
            javac.setAttribute("verbose", "${javacVerbose}");
            javac.setAttribute("debug", "${javacDebugInfo}");
            javac.setAttribute("includeAntRuntime", "no");
            javac.setAttribute("classpathref", "project.classpath");
            javac.setAttribute("encoding", "UTF-8");
            // Source and target stay fixed at 1.5 whatever JDK runs the build.
            javac.setAttribute("source", "1.5");
            javac.setAttribute("target", "1.5");

            Element src = (Element) javac.appendChild(createElement("src"));
            src.setAttribute("path", DIR_SOURCE);
        }
        
        /** 
         * Creates an archive containing the files needed by the application file containing the compiled source files and resources to run the application.
         */
        private void createProjectJarTarget() {
            // The jar holds only the classes folder; create.project.war calls it when
            // "distribute.jar" is "true".
            Element target = (Element) project.appendChild(createTargetElement("create.project.jar"));
            
            target.setAttribute("depends", "prepare.temp.dir"); //$NON-NLS-1$ //$NON-NLS-2$
            
            Element jar = (Element) target.appendChild(createElement("jar"));
            jar.setAttribute("destfile", DIR_BINARIES + "/${file.jar.name}");
            jar.appendChild(createFilesetElement(DIR_CLASSES));
        }
        
        /**
         * Creates an archive file containing class and resource files needed by the application.
         * This creates a Java Archive File containing the files needed to run the application based on if the jar deployment is enabled.
         */
        protected void createProjectWarTarget() {
            // Flags are compared exactly with "true", so "TRUE" or an empty value counts as false.
            boolean distributeAsJar = getBuildProperty("distribute.jar").equals("true");
            boolean recompileProject = getBuildProperty("rebuild.project").equals("true");
            
            Element target = (Element) project.appendChild(createTargetElement("create.project.war"));
            
            target.setAttribute("depends", "prepare.temp.dir"); //$NON-NLS-1$ //$NON-NLS-2$
            
            // The recompile runs before the jar antcall so that the jar picks up freshly compiled
            // classes.
            if (recompileProject) {
                Element antCall = (Element) target.appendChild(createElement("antcall"));
                antCall.setAttribute("target", "recompile.project");
            }
            
            if (distributeAsJar) {
                Element antCall = (Element) target.appendChild(createElement("antcall"));
                antCall.setAttribute("target", "create.project.jar");
            }
            
            Element war = (Element) target.appendChild(createElement("war"));
            war.setAttribute("destfile", DIR_BINARIES + "/${file.war.name}");
            // web.xml comes from the metafiles copy, which prepare.temp.dir fills through the
            // "depends" set above.
            war.setAttribute("webxml", DIR_METAFILES + "/web.xml");
            
            addManifestAttributes(war, null);
            
            // Additional metadata file in the meta-inf directory of the war
            Element metainf = (Element) war.appendChild(createElement("metainf"));
            metainf.setAttribute("dir", DIR_METAFILES);
            ((Element) metainf.appendChild(createElement("include"))).setAttribute("name", "context.xml");
            
            // Include jsp files and index file; the page list depends on the project type.
            Element webfiles = (Element) war.appendChild(createElement("fileset"));
            // Pages are taken from the temp folder root; index.html is always included, whatever
            // the project type.
            webfiles.setAttribute("dir", "${" + "temp.folder" + "}");
            
            Element webInclude = (Element) webfiles.appendChild(createElement("include")); 
            webInclude.setAttribute("name", "index.html"); //$NON-NLS-1$
            
            // The last match wins: web pages beat speech pages, and message pages are used only
            // when neither applies.
            String[] pages = IJSPProperties.JSP_MESSAGE_PAGES;
            if (ProjectUtils.isSpeechProject(getProject())) {
                pages = IJSPProperties.JSP_SPEECH_PAGES;
            }
            if (ProjectUtils.isWebProject(getProject())) {
                pages = IJSPProperties.JSP_WEB_PAGES;
            }
            for (int i=0; i<pages.length; i++) {
                webInclude = (Element) webfiles.appendChild(createElement("include")); 
                webInclude.setAttribute("name", pages[i]);
            }
            
            // Include the items in the WEB-INF.
            includeWebInfItems(war);
            
            ((Element) war.appendChild(createElement("lib"))).setAttribute("dir", DIR_LIBS);
            
            // Application files.
            ((Element) war.appendChild(createElement("zipfileset"))).setAttribute("dir", DIR_APPFILES);
            
            // Classes go into the war either once as a jar under WEB-INF/lib or loose under
            // WEB-INF/classes, never both.
            if (distributeAsJar) {
                Element jarLib = (Element) war.appendChild(createElement("lib"));
                jarLib.setAttribute("dir", DIR_BINARIES);
                ((Element) jarLib.appendChild(createElement("include"))).setAttribute("name", "${file.jar.name}");
            }
            else {
                ((Element) war.appendChild(createElement("classes"))).setAttribute("dir", DIR_CLASSES);
            }
            
            if (getBuildProperty("distribute.source").equals("true")) {
                Element fileset = (Element) war.appendChild(createElement("zipfileset"));
                fileset.setAttribute("dir", DIR_SOURCE);
                fileset.setAttribute("prefix", "WEB-INF/src");
            }
            
            if (getBuildProperty("distribute.metafiles").equals("true")) {
                Element fileset = (Element) war.appendChild(createElement("zipfileset"));
                fileset.setAttribute("dir", DIR_METAFILES);
                // web.xml and context.xml are already placed by the war's webxml and metainf
                // settings, so they are left out here to avoid duplicate entries.
                fileset.setAttribute("excludes", "web.xml,context.xml");
            }
        }

        /** Deploys the war file to the location specified in the properties.*/
        private void createDeployProjectWarTarget() {
            Element target = (Element) project.appendChild(createTargetElement("deploy.project.war"));

            target.setAttribute("depends", "create.project.war"); //$NON-NLS-1$ //$NON-NLS-2$

            // The war file is copied into the destination folder taken from the
            // "deploy.destination" build property.
            target.appendChild(createCopyElement("${war.destination.dir}", DIR_BINARIES + "/${file.war.name}"));
        }

        /** Deploys the project to the module directory based on build properties. */
        private void createDeployProjectModuleTarget() {
            Element target = (Element) project.appendChild(createTargetElement("deploy.project.module"));

            target.setAttribute("depends", "create.project.war"); //$NON-NLS-1$ //$NON-NLS-2$

            // The module folder sits under the modules directory in the install location and is
            // named after the project.
            target.appendChild(createProperty("moduledir", "${sage.modules.dir}/${project.name}"));

            target.appendChild(createMkDirElement("${moduledir}"));

            target.appendChild(createCopyElement("${moduledir}", DIR_BINARIES + "/${file.war.name}"));
            // The descriptor path points into the appfiles copy, so it exists only if the project
            // has data/project.module.
            target.appendChild(createCopyElement("${moduledir}", "${file.module.descriptor}"));
        }
        
        /** Deletes the temp folder that contains the export files. */
        private void createCleanTarget() {
            // Clean deletes the whole temp folder, including the built war and jar under the bin
            // folder.
            Element target = (Element) project.appendChild(createTargetElement("clean"));
            ((Element) target.appendChild(createElement("delete"))).setAttribute("dir", "${temp.folder}"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        /** {@inheritDoc} */
        @Override
        public String getMetaDir() {
            // This returns the folder name only, matching the last part of "dir.metafiles", not
            // the full path.
            return TEMP_DIR_METAFILES;
        }
        
    }
    
}
