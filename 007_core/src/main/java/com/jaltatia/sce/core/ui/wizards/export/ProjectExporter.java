package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.j2ee.webapp.WebApp;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Represents a project exporter.
 */
public abstract class ProjectExporter
{
    private final IProject project;
    private final WebApp webApp;
    private final Properties exportProperties;
    /**
     * When true, exportProject also runs the deploy.project.module target after the WAR is built.
     */
    private final boolean deployModule;

    /**
     * The constructor.
     * 
     * @param project
     *            the project.
     * @param webApp
     *            the web application.
     * @param exportProperties
     *            the export properties.
     * @param deployModule
     *            true if the module should be deployed.
     */
    public ProjectExporter(IProject project, WebApp webApp, Properties exportProperties,
            boolean deployModule)
    {
        this.project = project;
        this.webApp = webApp;
        this.exportProperties = exportProperties;
        this.deployModule = deployModule;
    }

    /**
     * @return true if the module should be deployed.
     */
    public boolean isDeployModule()
    {
        return this.deployModule;
    }

    /**
     * @return the export properties.
     */
    public Properties getExportProperties()
    {
        return exportProperties;
    }

    /**
     * @param propName
     *            the property name.
     * @return the property value if available else ""
     */
    protected String getBuildProperty(String propName)
    {
        // Any missing key yields "", never null, so callers can call equals on the result without
        // a null check.
        if (exportProperties.containsKey(propName))
        {
            return exportProperties.getProperty(propName);
        }
        // The empty string makes every "true" flag test fail, so an unset option is treated as
        // disabled.
        return "";
    }

    /**
     * Returns the project.
     * 
     * @return the project.
     */
    public IProject getProject()
    {
        return project;
    }

    /**
     * Gets the {@link WebApp}.
     * 
     * @return the WebApp.
     */
    public WebApp getWebApp()
    {
        return webApp;
    }

    /**
     * Exports the project.
     * 
     * @param monitor
     *            the progress monitor.
     * @throws CoreException
     *             if some error occurs.
     * @throws IOException
     *             if some I/O error occurs.
     */
    protected abstract void exportProject(IProgressMonitor monitor) throws CoreException, IOException;
}
