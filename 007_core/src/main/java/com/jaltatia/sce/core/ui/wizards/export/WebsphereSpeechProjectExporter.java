/*
 * Generates an Ant build script that packages a speech project for WebSphere. The exporter only
 * overrides the base exporter's hook so that it supplies the nested generator, passing along the
 * main project. generateBuildScript checks the required properties and stores a new root project
 * element, with create.project.ear as its default target, in the project field. It then adds
 * property definitions and the classpath, and calls private builders that each append one target
 * to that root, so those builders work only after the field is set. In the generated build,
 * prepare.temp.dir fills a temp folder, the WAR is built from it, the EAR wraps the WAR with
 * WebSphere descriptors, and deploy targets copy the outputs elsewhere.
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
 * Exports SPEECH Project for deploy to the IBM WebSphere Application server.
 */
public class WebsphereSpeechProjectExporter extends WebsphereProjectExporter {

    public WebsphereSpeechProjectExporter(IProject project, WebApp webApp, Properties exportProperties,
            boolean deployModule) {
        super(project, webApp, exportProperties, deployModule);
    }

    /**
     * The base exporter calls this hook to obtain its script generator; passing getMainProject()
     * lets getWarFolder place this project's WAR in the main project's temp.bin folder when a main
     * project exists.
     */
    @Override
    protected BuildScriptGenerator getBuildScriptGenerator(IProject project, Properties properties) {
        return new WebsphereBuildScriptGenerator(project, properties, getMainProject());
    }

    /**
     * Script generator for SPEECH projects.
     * 
     */
    public static class WebsphereBuildScriptGenerator extends BuildScriptGenerator {

        /**
         * Matches the last path segment of the dir.metafiles property defined in
         * generateBuildScript, and is the value getMetaDir reports.
         */
        private static final String TEMP_DIR_METAFILES = "metafiles";
        /**
         * Space-separated Ant patterns; a trailing slash makes Ant match everything below that
         * directory, so "data/" takes the whole data tree.
         */
        private static final String PROJECT_FILE_DIRS = "data/ icons/";
        private static final String WEB_ONLY_PROJECT_FILE_DIRS = "css/ jsp/ html/ js/";
        /**
         * Base excludes for the data copy; per-language entries are appended after these with a
         * leading space so the list stays space-separated.
         */
        private static final String EXCLUDES_DIRS = "data/log/ data/temp/";

        /**
         * These constants are Ant property references written literally into the script; Ant
         * resolves them when the build runs, not when the script is generated.
         */
        private static final String DIR_BASE = "${basedir}";
        private static final String DIR_APPFILES = "${dir.appfiles}";
        private static final String DIR_CLASSES = "${dir.classes}";
        private static final String DIR_LIBS = "${dir.libs}";
        private static final String DIR_JSPS = "${dir.jsps}";
        private static final String DIR_JSPS_TEST = "${dir.jsps.deploytest}";
        private static final String DIR_METAFILES = "${dir.metafiles}";
        private static final String DIR_SOURCE = "${dir.source}";
        private static final String DIR_BINARIES = "${dir.bin}";
        private static final String DIR_WEBSPHERE = "${dir.websphere}";
        /**
         * Refers to the sage.websphere.dir property, which holds the absolute path of the plugin's
         * data/server/websphere folder.
         */
        private static final String DIR_WEBSPHERE_CORE = "${sage.websphere.dir}";

        // Current project root <project>
        private Element project;

        public WebsphereBuildScriptGenerator(IProject project, Properties props, IProject mainProject) {
            super(project, props, mainProject);
        }

        /**
         * Generate Ant build script, used for exporting SPEECH project to WebSphere environment.
         */
        @Override
        public void generateBuildScript() {

            // An empty destination or temp directory name aborts with IllegalStateException before
            // any element is created.
            if (getBuildProperty("deploy.destination").length() == 0) {
                throw new IllegalStateException("Destination directory property must be set: \"deploy.destination\"");
            }

            if (getBuildProperty("project.temp.dir").length() == 0) {
                throw new IllegalStateException("Temp working directory name must be specified.");
            }

            // Start with project creation
            project = createProjectElement(getProject().getName(), "create.project.ear", ".");
            String websphereBasePath = null;

            try {
                // Resolves the WebSphere descriptor templates shipped inside the core plugin to an
                // absolute file path; the result feeds sage.websphere.dir and from there the
                // META-INF and WEB-INF copies in prepare.temp.dir.
                websphereBasePath = PluginUtils.getPluginFile(CorePlugin.getDefault().getBundle(),
                        "data/server/websphere").getAbsolutePath();
            } catch (IOException e) {

                // The cast is needed because initCause returns Throwable; the IOException is kept
                // as the cause of the unchecked exception.
                throw (IllegalStateException) new IllegalStateException("Error loading websphere data contents")
                        .initCause(e);
            }

            addCommonProperties(project);

            // Add in locations for the SPEECH libraries
            project.appendChild(createProperty("sage.home", Platform.getInstallLocation().getURL().getPath()));
            // Plain concatenation with no separator, so this path is only well formed when
            // sage.home ends with a slash; an install path of /opt/sce/ gives
            // /opt/sce/DialogDesigner/modules.
            project.appendChild(createProperty("sage.modules.dir", "${sage.home}DialogDesigner/modules"));
            project.appendChild(createProperty("sage.websphere.dir", websphereBasePath));

            // Set your build properties
            // Name of the project
            project.appendChild(createProperty("project.name", "${ant.project.name}"));

            // Project folders
            project.appendChild(createProperty("project.dir.webinf", DIR_BASE + "/WEB-INF"));
            // The sources are read from here only by the copy in prepare.temp.dir;
            // recompile.project compiles the temp copy under dir.source instead.
            project.appendChild(createProperty("project.dir.source", DIR_BASE + "/WEB-INF/src"));
            project.appendChild(createProperty("project.dir.libs", DIR_BASE + "/WEB-INF/lib"));
            project.appendChild(createProperty("project.dir.classes", DIR_BASE + "/WEB-INF/classes"));

            // Temp folder
            project.appendChild(createProperty("temp.folder", new StringBuilder(DIR_BASE).append("/")
                    .append(getBuildProperty("project.temp.dir")).toString()));
            // Temp folder sub-directories
            project.appendChild(createProperty("dir.source", "${temp.folder}/source"));
            // Every temp sub-directory hangs off temp.folder, which is
            // ${basedir}/<project.temp.dir>; with project.temp.dir set to "exporttmp" the
            // libraries land in ${basedir}/exporttmp/libs, and clean removes all of them at once
            // by deleting temp.folder.
            project.appendChild(createProperty("dir.libs", "${temp.folder}/libs"));
            project.appendChild(createProperty("dir.jsps", "${temp.folder}/jsp"));
            project.appendChild(createProperty("dir.jsps.deploytest", "${temp.folder}/jsp/deploy_test"));
            project.appendChild(createProperty("dir.classes", "${temp.folder}/classes"));
            project.appendChild(createProperty("dir.appfiles", "${temp.folder}/appfiles"));
            project.appendChild(createProperty("dir.metafiles", "${temp.folder}/metafiles"));
            // The JAR and EAR are written here, and the WAR as well unless a main project
            // redirects it through getWarFolder.
            project.appendChild(createProperty("dir.bin", "${temp.folder}/temp.bin"));
            project.appendChild(createProperty("dir.websphere", "${temp.folder}/websphere"));

            // Output filenames
            project.appendChild(createProperty("file.war.name", "${project.name}.war"));
            // All three outputs share the base name ${project.name}, so a project named Foo yields
            // Foo.war, Foo.ear and Foo.jar.
            project.appendChild(createProperty("file.ear.name", "${project.name}.ear"));
            project.appendChild(createProperty("file.jar.name", "${project.name}.jar"));

            // Points into the temp copy of the project's data folder made by prepare.temp.dir, so
            // the descriptor only exists after that target has run; deploy.project.module reaches
            // it through its dependency on create.project.war.
            project.appendChild(createProperty("file.module.descriptor", DIR_APPFILES + "/data/project.module"));

            // Both deploy targets copy into this folder, the EAR as well as the WAR, despite the
            // property's name.
            project.appendChild(createProperty("war.destination.dir", getBuildProperty("deploy.destination")));

            // Full project classpath
            try {
                // Any failure while building the classpath element is printed and rethrown as
                // IllegalStateException, ending generation before any target is added.
                project.appendChild(createProjectClasspath());
            } catch (Exception e) {
                e.printStackTrace();
                throw (IllegalStateException) new IllegalStateException("Error creating build script. See cause")
                        .initCause(e);
            }

            // Construct individual build targets in appropriate build order
            createPropertiesTarget();
            // Ant resolves depends attributes by name, so this order only fixes where targets
            // appear in the file; the chain is prepare.temp.dir before the JAR, the WAR and the
            // EAR setup, the WAR before its deploy, the EAR and the module deploy, and the EAR
            // before its deploy.
            createPrepareTempDirectoryTarget();
            createRecompileProjectTarget();

            createProjectJarTarget();
            createProjectWarTarget();
            createDeployProjectWarTarget();

            createCopyApplicationFileTarget();
            createProjectEarTarget();
            createDeployProjectEarTarget();

            createDeployProjectModuleTarget();

            // clean has no depends attribute and no other target calls it, so it runs only when
            // named explicitly.
            createCleanTarget();
        }

        /**
         * Construct properties target. Selects the Eclipse JDT compiler when running inside Eclipse.
         * 
         */
        private void createPropertiesTarget() {
            Element target = (Element) project.appendChild(createTargetElement("properties"));
            // Ant skips this target unless the eclipse.running property is defined, so outside
            // Eclipse the compiler choice is left to Ant's own default.
            target.setAttribute("if", "eclipse.running");
            target.appendChild(createProperty("build.compiler", "org.eclipse.jdt.core.JDTCompilerAdapter"));
        }

        /**
         * Construct prepare temp directory target. Creates the temp directory structure and copies project data,
         * classes, libraries, metafiles, sources and WebSphere descriptors into it.
         * 
         */
        private void createPrepareTempDirectoryTarget() {

            // Languages in this set are dropped from the data copy, the compiled classes, the
            // language metafile folders and the sources.
            Set<String> excludedLanguages = getExcludedLanguages();

            // Construct build target
            Element target = (Element) project.appendChild(createTargetElement("prepare.temp.dir"));
            // Depending on properties makes the compiler choice before any later target that
            // compiles.
            target.setAttribute("depends", "properties");

            target.appendChild(createMkDirElement("${temp.folder}"));
            target.appendChild(createMkDirElement(DIR_APPFILES));

            target.appendChild(createMkDirElement(DIR_CLASSES));
            target.appendChild(createMkDirElement(DIR_LIBS));
            target.appendChild(createMkDirElement(DIR_JSPS));
            target.appendChild(createMkDirElement(DIR_JSPS_TEST));
            target.appendChild(createMkDirElement(DIR_METAFILES));
            target.appendChild(createMkDirElement(DIR_SOURCE));
            target.appendChild(createMkDirElement(DIR_BINARIES));
            target.appendChild(createMkDirElement(DIR_WEBSPHERE));

            // Copy data folders to temp dir
            Element copy = (Element) target.appendChild(createCopyElement(DIR_APPFILES));
            Element fileset = (Element) copy.appendChild(createFilesetElement(DIR_BASE));
            // With excluded languages fr and de this becomes "data/log/ data/temp/ data/fr/
            // data/de/".
            StringBuilder excludes = new StringBuilder(EXCLUDES_DIRS);
            for (String lang : excludedLanguages) {
                excludes.append(" data/").append(lang).append('/');
            }

            // Boolean.parseBoolean accepts "true" in any letter case, unlike the equals("true")
            // checks used for the distribute and rebuild flags.
            boolean excludeAudio = Boolean.parseBoolean(getBuildProperty("exclude.audio.files"));
            if (excludeAudio) {
                Collection<String> names =
                        CorePlugin.getDefault().getWorkspaceController().getProjectLanguageNames(getProject());
                for (String lang : names) {
                    excludes.append(" data/").append(lang).append("/phrases/*.wav");
                }
            }
            // Ant keeps a file only if it matches an include and no exclude, so these patterns
            // remove files even from folders listed in includes below.
            fileset.setAttribute("excludes", excludes.toString());

            // We include only some top-level directories
            StringBuilder includes = new StringBuilder(PROJECT_FILE_DIRS);
            // Add additional resourcces to deployment if needed.
            if (getBuildProperty("distribute.additional.resources").length() != 0) {
                // The value is appended verbatim, so it must already be in Ant pattern syntax,
                // e.g. "docs/ sounds/".
                includes.append(' ').append(getBuildProperty("distribute.additional.resources"));
            }

            if (ProjectUtils.isWebProject(getProject())) {
                includes.append(" ").append(WEB_ONLY_PROJECT_FILE_DIRS);
            }
            // For a web project with no additional resources this is "data/ icons/ css/ jsp/ html/
            // js/".
            fileset.setAttribute("includes", includes.toString());

            // Copy compiled classes
            copy = (Element) target.appendChild(createCopyElement(DIR_CLASSES));
            fileset = (Element) copy.appendChild(createFilesetElement("${project.dir.classes}"));
            // exclude languages
            excludes = new StringBuilder();
            // Here the patterns are relative to the classes folder, so a language fr becomes "fr/
            // "; the excludes attribute is set only when at least one language is excluded.
            for (String lang : excludedLanguages) {
                excludes.append(lang).append("/ ");
            }
            if (excludes.length() != 0) {
                fileset.setAttribute("excludes", excludes.toString());
            }

            // Copy libraries
            copy = (Element) target.appendChild(createCopyElement(DIR_LIBS));
            copy.appendChild(createFilesetElement("${project.dir.libs}"));

            // Copy metafiles
            copy = (Element) target.appendChild(createCopyElement(DIR_METAFILES));
            // connectivity, flow and language folders
            fileset = (Element) copy.appendChild(createFilesetElement(DIR_BASE));
            // Explicit include children limit this copy to connectivity, flow and the kept
            // language folders at the top of the project root.
            Element include = (Element) fileset.appendChild(createElement("include"));
            include.setAttribute("name", "connectivity/");
            include = (Element) fileset.appendChild(createElement("include"));
            include.setAttribute("name", "flow/");
            IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
            // include only selected languages
            for (String langName : ctrlr.getProjectLanguageNames(getProject())) {
                // A skipped language gets no include entry, so its top-level folder stays out of
                // the metafiles.
                if (excludedLanguages.contains(langName)) {
                    continue;
                }

                include = (Element) fileset.appendChild(createElement("include"));
                include.setAttribute("name", langName + "/");
            }
            // Copy metafiles
            target.appendChild(createCopyElement(DIR_METAFILES, ".classpath"));
            target.appendChild(createCopyElement(DIR_METAFILES, ".project"));
            if (ProjectUtils.isSpeechProject(getProject())) {
                // The .speechplugin file is copied only for speech projects; the other files are
                // copied for every project.
                target.appendChild(createCopyElement(DIR_METAFILES, ".speechplugin"));
            }
            target.appendChild(createCopyElement(DIR_METAFILES, ".tomcatplugin"));
            // The copied web.xml becomes the WAR's deployment descriptor through the webxml
            // attribute in create.project.war.
            target.appendChild(createCopyElement(DIR_METAFILES, "WEB-INF/web.xml"));

            // Copy sources
            copy = (Element) target.appendChild(createCopyElement(DIR_SOURCE));
            // Sources are copied so that recompile.project compiles this filtered copy, without
            // the excluded language folders.
            fileset = (Element) copy.appendChild(createFilesetElement("${project.dir.source}"));
            // exclude languages
            excludes = new StringBuilder();
            for (String lang : excludedLanguages) {
                excludes.append(lang).append("/ ");
            }
            if (excludes.length() != 0) {
                fileset.setAttribute("excludes", excludes.toString());
            }

            // Copy WebSphere META-INF and WEB-INF descriptors
            copy = (Element) target.appendChild(createCopyElement(DIR_WEBSPHERE));
            // Only files directly inside META-INF and WEB-INF of the plugin folder are taken,
            // since a single * does not descend into subfolders.
            fileset = (Element) copy.appendChild(createFilesetElement(DIR_WEBSPHERE_CORE));
            include = (Element) fileset.appendChild(createElement("include"));
            include.setAttribute("name", "META-INF/*");
            include = (Element) fileset.appendChild(createElement("include"));
            include.setAttribute("name", "WEB-INF/*");
        }

        /**
         * Construct compile project classes target.
         * 
         */
        private void createRecompileProjectTarget() {
            // Construct build target <target name="recompile.project">
            Element target = (Element) project.appendChild(createTargetElement("recompile.project"));

            // <delete<project output dir>>
            Element delete = (Element) target.appendChild(createElement("delete"));
            // Deleting first removes everything prepare.temp.dir copied into the classes folder,
            // so afterwards it holds only what javac produces.
            delete.setAttribute("dir", DIR_CLASSES);

            // <create project output dir>
            target.appendChild(createMkDirElement(DIR_CLASSES));

            // <javac.. >
            Element javac = (Element) target.appendChild(createElement("javac"));
            // The fail-on-error, verbose and debug settings are read at build time from Ant
            // properties rather than fixed here.
            javac.setAttribute("destdir", DIR_CLASSES);
            javac.setAttribute("failonerror", "${javacFailOnError}");
            javac.setAttribute("verbose", "${javacVerbose}");
            javac.setAttribute("debug", "${javacDebugInfo}");
            javac.setAttribute("includeAntRuntime", "no");
            // Resolves against a path registered under the id project.classpath.
            javac.setAttribute("classpathref", "project.classpath");
            javac.setAttribute("encoding", "UTF-8");
            // Sources are compiled at language level 1.5 with UTF-8 encoding, independent of the
            // project's own compiler settings.
            javac.setAttribute("source", "1.5");
            javac.setAttribute("target", "1.5");

            Element src = (Element) javac.appendChild(createElement("src"));
            // Compiles the temp copy in dir.source rather than WEB-INF/src, so excluded-language
            // sources are not compiled.
            src.setAttribute("path", DIR_SOURCE);
        }

        /**
         * Packs the classes into ${dir.bin}/<name>.jar; create.project.war calls this only when
         * distribute.jar is "true" and then adds the JAR to WEB-INF/lib instead of the class
         * folder.
         */
        private void createProjectJarTarget() {
            Element target = (Element) project.appendChild(createTargetElement("create.project.jar"));
            target.setAttribute("depends", "prepare.temp.dir");

            Element jar = (Element) target.appendChild(createElement("jar"));
            jar.setAttribute("destfile", new StringBuilder(DIR_BINARIES).append("/").append("${file.jar.name}")
                    .toString());
            // Whatever sits in dir.classes when this runs is packed: the copied classes, or
            // freshly compiled ones when rebuild.project made create.project.war call
            // recompile.project first.
            jar.appendChild(createFilesetElement(DIR_CLASSES));
        }

        /**
         * Copy EAR file to the destination directory.
         * 
         */
        private void createDeployProjectEarTarget() {
            Element target = (Element) project.appendChild(createTargetElement("deploy.project.ear"));
            // Depending on create.project.ear makes a deploy rebuild the whole chain from
            // prepare.temp.dir onward.
            target.setAttribute("depends", "create.project.ear");

            // <copy toDir="destination dir" file="create ear/file.ear"/>
            target.appendChild(createCopyElement("${war.destination.dir}", //
                    new StringBuilder(DIR_BINARIES).append("/").append("${file.ear.name}").toString()));
        }

        /**
         * Copy WAR file to the destination directory.
         * 
         */
        private void createDeployProjectWarTarget() {
            Element target = (Element) project.appendChild(createTargetElement("deploy.project.war"));
            // The source path must match where create.project.war wrote the WAR, so both use
            // getWarFolder.
            target.setAttribute("depends", "create.project.war");

            // <copy toDir="destination dir" file="create war/file.war"/>
            target.appendChild(createCopyElement("${war.destination.dir}", //
                    new StringBuilder(getWarFolder()).append("/").append("${file.war.name}").toString()));
        }

        /**
         * Copy Enterprise application descriptor file
         */
        private void createCopyApplicationFileTarget() {
            Element target = (Element) project.appendChild(createTargetElement("setup.ear.deployment"));
            // Copies ${temp.folder}/application.xml into META-INF under dir.websphere, next to the
            // descriptors copied from the plugin, where create.project.ear picks it up.
            target.setAttribute("depends", "prepare.temp.dir");

            // <copy <websphere config folder> <temp.dir>
            target.appendChild(createCopyElement(DIR_WEBSPHERE + "/META-INF", "${temp.folder}/application.xml"));
        }

        /**
         * Create EAR file for current SPEECH project.
         * 
         */
        private void createProjectEarTarget() {
            Element target = (Element) project.appendChild(createTargetElement("create.project.ear"));
            target.setAttribute("depends", "create.project.war");

            // antcall runs setup.ear.deployment, with its own prepare.temp.dir dependency, in a
            // fresh copy of the project, so the temp copies are made again before application.xml
            // is placed.
            Element antCall = (Element) target.appendChild(createElement("antcall"));
            antCall.setAttribute("target", "setup.ear.deployment");

            Element jar = (Element) target.appendChild(createElement("jar"));
            jar.setAttribute("destfile", new StringBuilder(DIR_BINARIES).append("/").append("${file.ear.name}")
                    .toString());

            addManifestAttributes(jar, null);

            // WAR file description
            Element webfiles = (Element) jar.appendChild(createElement("fileset"));
            webfiles.setAttribute("dir", DIR_WEBSPHERE);

            Element webInclude = (Element) webfiles.appendChild(createElement("include"));
            webInclude.setAttribute("name", "META-INF/*");

            // Every WAR file directly in dir.bin is added, matched case-insensitively, so a file
            // ending in .WAR is taken too.
            Element fileset = (Element) jar.appendChild(createFilesetElement(DIR_BINARIES));
            fileset.setAttribute("includes", "*.war");
            fileset.setAttribute("casesensitive", "no");
        }

        /**
         * Construct WAR file for the current speech project.
         * 
         */
        private void createProjectWarTarget() {
            // Each flag is on only for the exact string "true"; a value such as "TRUE" leaves it
            // off.
            boolean distributeAsJar = getBuildProperty("distribute.jar").equals("true");
            boolean recompileProject = getBuildProperty("rebuild.project").equals("true");

            Element target = (Element) project.appendChild(createTargetElement("create.project.war"));
            target.setAttribute("depends", "prepare.temp.dir");

            // The recompile call comes before the JAR call so that, with both flags on, the JAR
            // holds the freshly compiled classes.
            if (recompileProject) {
                Element antCall = (Element) target.appendChild(createElement("antcall"));
                antCall.setAttribute("target", "recompile.project");
            }

            if (distributeAsJar) {
                Element antCall = (Element) target.appendChild(createElement("antcall"));
                antCall.setAttribute("target", "create.project.jar");
            }

            Element war = (Element) target.appendChild(createElement("war"));
            // Trying to keep sub-project war in same directory
            war.setAttribute("destfile",
                    new StringBuilder(getWarFolder()).append("/").append("${file.war.name}").toString());
            // The web.xml that prepare.temp.dir copied into the metafiles folder becomes
            // WEB-INF/web.xml of the archive.
            war.setAttribute("webxml", DIR_METAFILES + "/web.xml");

            // WebSphere addition
            Element webinf = (Element) war.appendChild(createElement("webinf"));
            // Only ibm-web-bnd.xmi from the WebSphere WEB-INF copy goes into the WAR's WEB-INF.
            webinf.setAttribute("dir", DIR_WEBSPHERE + "/WEB-INF");

            Element include = (Element) webinf.appendChild(createElement("include"));
            include.setAttribute("name", "ibm-web-bnd.xmi");

            // WAR file description
            Element webfiles = (Element) war.appendChild(createElement("fileset"));
            webfiles.setAttribute("dir", "${temp.folder}");

            Element webInclude = (Element) webfiles.appendChild(createElement("include"));
            webInclude.setAttribute("name", "index.html");

            // Message pages are the default, speech projects get the speech pages, and web
            // projects the web pages; a project that is both gets the web pages because that check
            // runs last.
            String[] pages = IJSPProperties.JSP_MESSAGE_PAGES;
            if (ProjectUtils.isSpeechProject(getProject())) {
                pages = IJSPProperties.JSP_SPEECH_PAGES;
            }

            if (ProjectUtils.isWebProject(getProject())) {
                pages = IJSPProperties.JSP_WEB_PAGES;
            }

            // Each page name becomes an include relative to temp.folder, as index.html does; names
            // with no matching file there add nothing.
            for (int i = 0; i < pages.length; i++) {
                webInclude = (Element) webfiles.appendChild(createElement("include"));
                webInclude.setAttribute("name", pages[i]);
            }

            // include WEB-INF artifacts
            includeWebInfItems(war);

            // Add all needed libraries
            Element webLibraries = (Element) war.appendChild(createElement("lib"));
            webLibraries.setAttribute("dir", DIR_LIBS);

            Element zipfileset = (Element) war.appendChild(createElement("zipfileset"));
            // The application files copy, with data, icons and any web folders, goes to the root
            // of the WAR since no prefix is set.
            zipfileset.setAttribute("dir", DIR_APPFILES);

            // Handle all sources and compiled classes
            if (distributeAsJar) {
                Element jarLib = (Element) war.appendChild(createElement("lib"));
                jarLib.setAttribute("dir", DIR_BINARIES);

                Element include1 = (Element) jarLib.appendChild(createElement("include"));
                include1.setAttribute("name", "${file.jar.name}");
            } else {
                Element classes = (Element) war.appendChild(createElement("classes"));
                classes.setAttribute("dir", DIR_CLASSES);
            }

            // Include source if needed
            if (getBuildProperty("distribute.source").equals("true")) {
                Element sourceFileset = (Element) war.appendChild(createElement("zipfileset"));
                sourceFileset.setAttribute("dir", DIR_SOURCE);
                // Sources go under WEB-INF/src in the archive only when distribute.source is
                // exactly "true".
                sourceFileset.setAttribute("prefix", "WEB-INF/src");
            }

            // Include meta-files if needed
            if (getBuildProperty("distribute.metafiles").equals("true")) {
                Element fileset = (Element) war.appendChild(createElement("zipfileset"));
                fileset.setAttribute("dir", DIR_METAFILES);
                // web.xml is left out because the webxml attribute already supplies it; the other
                // metafiles go to the WAR root.
                fileset.setAttribute("excludes", "web.xml,context.xml");
            }
        }

        /**
         * Deploy current project to Workspace modules' directory
         * 
         */
        private void createDeployProjectModuleTarget() {
            // Construct build target
            Element target = (Element) project.appendChild(createTargetElement("deploy.project.module"));
            // Depending on create.project.war ensures that both the WAR and the temp copy holding
            // the module descriptor exist before copying.
            target.setAttribute("depends", "create.project.war");

            // The module directory is named after the project, and both the WAR and the module
            // descriptor are copied into it. The WAR is taken from the temp.bin it was written to.
            target.appendChild(createProperty("moduledir", "${sage.modules.dir}/${project.name}"));
            // A property set inside a target is defined only when the target runs, and if
            // moduledir is already set Ant keeps the earlier value.
            target.appendChild(createMkDirElement("${moduledir}"));

            target.appendChild(createCopyElement("${moduledir}", //
                    new StringBuilder(getWarFolder()).append("/").append("${file.war.name}").toString()));

            // The descriptor comes from data/project.module in the temp application files, so it
            // reflects the project's data folder as filtered by prepare.temp.dir.
            target.appendChild(createCopyElement("${moduledir}", "${file.module.descriptor}"));
        }

        /**
         * Create Clean target
         * 
         */
        private void createCleanTarget() {

            Element target = (Element) project.appendChild(createTargetElement("clean"));
            Element delete = (Element) target.appendChild(createElement("delete"));
            // Deleting temp.folder removes every sub-directory defined under it, including dir.bin
            // with its JAR and EAR; copies in war.destination.dir and the modules folder are
            // untouched.
            delete.setAttribute("dir", "${temp.folder}");

        }

        /**
         * Folder the WAR is written to by create.project.war.
         */
        private String getWarFolder() {
            // With a main project the path is absolute, built from the main project's location and
            // this project's project.temp.dir value; a main project at /ws/main with
            // project.temp.dir "tmp" gives /ws/main/tmp/temp.bin.
            if (getMainProject() != null) {
                return getMainProject().getLocation() + "/" + getBuildProperty("project.temp.dir") + "/temp.bin";
            }
            // Without a main project the Ant reference ${dir.bin} is returned, so the WAR sits
            // next to the JAR and EAR.
            return DIR_BINARIES;
        }

        @Override
        public String getMetaDir() {
            // This is the folder name under temp.folder that dir.metafiles points to.
            return TEMP_DIR_METAFILES;
        }
    }
}
