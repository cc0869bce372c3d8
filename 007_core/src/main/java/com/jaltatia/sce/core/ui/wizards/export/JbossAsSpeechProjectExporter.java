/*
 * Builds the Ant script that packages a speech project as a WAR for JBoss AS, keeping the
 * superclass export flow and replacing only the script generator. The nested generator defines two
 * properties: one for the plugin's bundled jboss-as data directory, one for a jboss folder under
 * the temp folder. Its prepare step copies the top-level META-INF and WEB-INF files from the first
 * into the second. The create.project.war target then takes jboss-deployment-structure.xml from
 * that copy into the WAR's WEB-INF, and build properties decide the rest of the archive's content.
 */
package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ProjectUtils;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

/**
 * Exports a Speech Project to a WAR file that can be deployed in a Jboss AS environment. This
 * class has the same functionality as the one available for a Tomcat Deployment, the unique
 * difference is that a jboss-deployment-structure.xml file is deployed together with the project
 * to resolve the dependencies of the application with the Jboss internals.
 */
public class JbossAsSpeechProjectExporter extends TomcatSpeechProjectExporter
{
    public JbossAsSpeechProjectExporter(IProject project, WebApp webapp,
            Properties exportProperties, boolean deployModuleReference)
    {
        super(project, webapp, exportProperties, deployModuleReference, null);
    }

    @Override
    protected BuildScriptGenerator getBuildScriptGenerator(IProject project,
            Properties properties)
    {
        // Returning the JBoss generator here is what makes the inherited export steps emit
        // JBoss-specific targets instead of the plain Tomcat ones.
        return new JBossAsBuildScriptGenerator(project, properties);
    }

    /**
     * Implementation of the build script generator for JbossAs deployments.
     */
    public static class JBossAsBuildScriptGenerator extends TomcatBuildScriptGenerator
    {
        private static final String DIR_METAFILES = "${dir.metafiles}";
        private static final String DIR_SOURCE = "${dir.source}";
        private static final String DIR_BINARIES = "${dir.bin}";
        private static final String DIR_APPFILES = "${dir.appfiles}";
        private static final String DIR_CLASSES = "${dir.classes}";
        private static final String DIR_LIBS = "${dir.libs}";
        private static final String DIR_JBOSS = "${dir.jboss}";
        private static final String DIR_JBOSS_CORE = "${sage.jboss.dir}";

        public JBossAsBuildScriptGenerator(IProject p, Properties exportProperties)
        {
            super(p, exportProperties);
        }

        @Override
        protected void createProjectWarTarget()
        {
            // getBuildProperty returns "" for an absent key, so a missing flag compares as false
            // here rather than throwing.
            boolean distributeAsJar = getBuildProperty("distribute.jar").equals("true");
            boolean recompileProject = getBuildProperty("rebuild.project").equals("true");

            Element target = (Element) project.appendChild(createTargetElement("create.project.war"));
            // The dependency ensures the temp folder, including the ${dir.jboss} copy read below,
            // is prepared before the war task runs.
            target.setAttribute("depends", "prepare.temp.dir");

            if (recompileProject)
            {
                Element antCall = (Element) target.appendChild(createElement("antcall"));
                antCall.setAttribute("target", "recompile.project");
            }

            if (distributeAsJar)
            {
                Element antCall = (Element) target.appendChild(createElement("antcall"));
                antCall.setAttribute("target", "create.project.jar");
            }

            Element war = (Element) target.appendChild(createElement("war"));
            war.setAttribute("destfile", DIR_BINARIES + "/" + "${file.war.name}");
            war.setAttribute("webxml", DIR_METAFILES + ("/" + "web.xml"));

            // add the jboss webinf resources
            Element webinf = (Element) war.appendChild(createElement("webinf"));
            // This directory exists only after customPrepareTempDirectoryTarget has copied the
            // bundled WEB-INF files into ${dir.jboss}.
            webinf.setAttribute("dir", DIR_JBOSS + "/" + "WEB-INF");
            Element include = (Element) webinf.appendChild(createElement("include"));
            include.setAttribute("name", "jboss-deployment-structure.xml");

            addManifestAttributes(war, null);

            Element webfiles = (Element) war.appendChild(createElement("fileset"));
            webfiles.setAttribute("dir", "${temp.folder}");
            Element webInclude = (Element) webfiles.appendChild(createElement("include"));
            webInclude.setAttribute("name", "index.html");

            String[] pages = IJSPProperties.JSP_MESSAGE_PAGES;

            // a web project overrides the speech pages
            if (ProjectUtils.isSpeechProject(getProject()))
            {
            	pages = IJSPProperties.JSP_SPEECH_PAGES;
            }
            if (ProjectUtils.isWebProject(getProject())) 
            {
            	pages	= IJSPProperties.JSP_WEB_PAGES;
            }
            
            for (int i = 0; i < pages.length; i++)
            {
                webInclude = (Element) webfiles.appendChild(createElement("include"));
                webInclude.setAttribute("name", pages[i]);
            }

            includeWebInfItems(war);

            Element lib = (Element) war.appendChild(createElement("lib"));
            lib.setAttribute("dir", DIR_LIBS);
            Element zipfileset = (Element) war.appendChild(createElement("zipfileset"));
            zipfileset.setAttribute("dir", DIR_APPFILES);
            // The compiled code goes in exactly one way: the built jar from the binaries dir
            // placed under WEB-INF/lib, or the raw classes dir under WEB-INF/classes.
            if (distributeAsJar)
            {
                lib = (Element) war.appendChild(createElement("lib"));
                lib.setAttribute("dir", DIR_BINARIES);
                include = (Element) lib.appendChild(createElement("include"));
                include.setAttribute("name", "${file.jar.name}");
            }
            else
            {
                Element classes = (Element) war.appendChild(createElement("classes"));
                classes.setAttribute("dir", DIR_CLASSES);
            }

            if (getBuildProperty("distribute.source").equals("true"))
            {
                Element fileset = (Element) war.appendChild(createElement("zipfileset"));
                fileset.setAttribute("dir", DIR_SOURCE);
                fileset.setAttribute("prefix", "WEB-INF/src");
            }

            if (getBuildProperty("distribute.metafiles").equals("true"))
            {
                Element fileset = (Element) war.appendChild(createElement("zipfileset"));
                fileset.setAttribute("dir", DIR_METAFILES);
                // web.xml is excluded because the war element's webxml attribute already supplies
                // it, which keeps it from being added a second time.
                fileset.setAttribute("excludes", "web.xml");
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void customBuildScript(Element project)
        {
            String basePath = null;
            try
            {
                // The lookup resolves the jboss-as data folder inside the plugin bundle to an
                // absolute filesystem path, so Ant can read it as a normal directory.
                basePath = PluginUtils.getPluginFile(
                        CorePlugin.getDefault().getBundle(), "data/server/jboss-as").getAbsolutePath();
            }
            catch (IOException e)
            {
                // initCause returns Throwable, hence the cast; the IOException is kept as the
                // cause of the unchecked exception.
                throw (IllegalStateException) new IllegalStateException("Error loading jboss AS data contents").initCause(e);
            }

            project.appendChild(createProperty("sage.jboss.dir", basePath));
            // Ant expands ${temp.folder} when the script runs, so this property follows wherever
            // the temp folder is defined in the script.
            project.appendChild(createProperty("dir.jboss", "${temp.folder}" + "/" + "jboss"));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void customPrepareTempDirectoryTarget(Element target)
        {
            // The directory is created before the copy so the target exists even when the bundled
            // fileset matches nothing.
            target.appendChild(createMkDirElement("${dir.jboss}"));
            Element copy = (Element) target.appendChild(createCopyElement("${dir.jboss}"));

            Element fileset = (Element) copy.appendChild(createFilesetElement(DIR_JBOSS_CORE));

            Element include = (Element) fileset.appendChild(createElement("include"));
            // In Ant patterns a single * matches within one directory level, so only files
            // directly inside META-INF and WEB-INF are copied, not their subdirectories.
            include.setAttribute("name", "META-INF/*");

            include = (Element) fileset.appendChild(createElement("include"));
            include.setAttribute("name", "WEB-INF/*");
        }

    }
}
