/*
 * Builds an Overview model for a project from its web.xml context parameters, its property store,
 * its languages and its enabled pluggable data connectors, then renders the "head" and "overview"
 * pages into the destination directory. generate collects all the data before rendering anything,
 * so a failure while reading project data writes no pages. Any exception is logged and returned as
 * the string "Failure" rather than thrown. getWebXmlValue supplies the two runtime parameters; it
 * logs a warning and returns null when a parameter or its value is missing.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.ParamValue;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ILocalizationBundle;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.RuntimePlatform;
import com.jaltatia.sce.core.VXMLVersion;
import com.jaltatia.sce.core.utils.IPropertyStore;
import com.jaltatia.sce.projectdoc.IProjectDocGeneration;
import com.jaltatia.sce.projectdoc.ProjectDocGenerationMgr;
import com.jaltatia.sce.projectdoc.datamodel.Overview;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Project Documentation generation plugin for Overview document
 */
public class ProjectDocGeneration implements IProjectDocGeneration {

    /**
     * Log4j logger, used only by the catch in generate; missing web.xml parameters are reported
     * through the Eclipse Log instead.
     */
    private static final Logger LOGGER = Logger.getLogger(ProjectDocGeneration.class);

    /**
     * Generates Overview document.
     *
     * @param project  : IProject
     * @param destDir : destination Directory
     * @return "Success" on successful generation, "Failure" in case of failure.
     */
    public String generate(IProject project, File destDir) {
        // Every exception below, including ones thrown by page generation, ends as "Failure", so
        // callers must check the returned string rather than expect an exception.
        try {
            // Get all the necessary information for the project.
            IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
            WebApp webApp = ctrlr.getProjectWebApp(project);
            // The property store supplies version, vendor, category and description, all read from
            // keys under "sage.general.project.".
            IPropertyStore store = ctrlr.getProjectPropertyStore(project);

            Overview overview = new Overview();
            overview.setName(project.getName());
            overview.setVersion(store.getProperty("sage.general.project.version"));

            // The raw web.xml string goes through RuntimePlatform to become display text; when the
            // parameter is missing, getWebXmlValue has already logged a warning and the null is
            // passed straight to fromWebXmlString.
            String temp = getWebXmlValue(project, webApp, "runtime-Platform");
            overview.setPlatform(RuntimePlatform.fromWebXmlString(temp).getDisplayString());

            temp = getWebXmlValue(project, webApp, "runtime-VXML-Compatibility");
            overview.setVxmlComp(VXMLVersion.fromWebXmlString(temp).getDisplayString());

            overview.setVendor(store.getProperty("sage.general.project.vendor"));
            overview.setCategory(store.getProperty("sage.general.project.category"));
            overview.setDescription(store.getProperty("sage.general.project.description"));

            // Add languages to the model
            IProjectLanguage[] languages = ctrlr.getProjectLanguages(project);
            for (IProjectLanguage language : languages) {
                ILocalizationBundle bundleInfo = language.getLocalizationBundle();
                // The bundle label is the id followed by the version in parentheses; for example,
                // id "en-US" and version "1.0" give "en-US (1.0)".
                temp = bundleInfo.getBundleId() + " (" + bundleInfo.getVersion() + ")";
                // Argument order is logical name, TTS code, ASR code, bundle label, then the
                // phrases flag, with TTS before ASR.
                overview.addLanguage(language.getLogicalName(), language.getTTSLanguageCode(), language.getASRLanguageCode(), temp, language.isStandardPhrasesInstalled());
            }

            // Add enabled Pluggable Data Connectors to the model
            HashMap<String, PluggableConnector> pdcs = PluggableConnector.getPluggableExtensionsForProject(project);
            Set<String> keys = pdcs.keySet();
            Iterator<String> iter = keys.iterator();
            // Iteration follows HashMap order, which is unspecified, so the order of the data
            // connectors in the document can differ between runs.
            while (iter.hasNext()) {
                String key = iter.next();
                PluggableConnector d = pdcs.get(key);

                // Only connectors in the ENABLED state are listed; connectors in any other state
                // are skipped.
                if (d.getState() == PluggableConnector.PluginState.ENABLED) {
                    overview.addPDC(d.getDisplayName());
                }
            }

            //generate pages
            ProjectDocGenerationMgr.generatePage("head", overview, destDir);
            ProjectDocGenerationMgr.generatePage("overview", overview, destDir);

            return "Success";
        } catch (Exception e) {
            LOGGER.error("Error generating Overview document", e);
            return "Failure";
        }
    }

    /**
     * Get a value for a specific web.xml context parameter.
     */
    protected String getWebXmlValue(IProject project, WebApp web, String paramName) {
        ContextParam param = web.getContextParam(paramName);
        // A missing parameter and a parameter with no value both fall through to the same warning.
        if (param != null) {
            ParamValue value = param.getParamValue();
            if (value != null) {
                return value.getValue();
            }
        }
        // The warning names both the parameter and the project so the user can correct web.xml;
        // callers receive null.
        Log.log(IStatus.WARNING, "Unable to get parameter \"" + paramName + "\" for project \"" + project.getName() + "\".  " + "Check the web.xml file.", null, CorePlugin.getPluginId());
        return null;
    }
}
