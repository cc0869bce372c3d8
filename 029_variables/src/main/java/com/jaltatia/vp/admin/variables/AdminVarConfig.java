/*
 * Adds and removes the AdminVariableInfo servlet declaration in a project's web.xml model as the
 * connector is enabled or disabled, and refuses disabling while admin variables remain. Enable and
 * disable both load the WebApp through the workspace controller, find entries by their
 * servlet-name value, change the model and write it back with updateProjectWebApp. Enabling
 * inserts a servlet and a mapping together. Disabling removes whichever of the two it finds and
 * deletes the exported data/adminvarinfo.xml file. canDisable reports whether disabling should go
 * ahead. Exceptions from enable and disable are logged and not rethrown.
 */
package com.jaltatia.vp.admin.variables;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.j2ee.webapp.LoadOnStartup;
import com.jaltatia.ade.common.j2ee.webapp.Servlet;
import com.jaltatia.ade.common.j2ee.webapp.ServletClass;
import com.jaltatia.ade.common.j2ee.webapp.ServletMapping;
import com.jaltatia.ade.common.j2ee.webapp.ServletName;
import com.jaltatia.ade.common.j2ee.webapp.UrlPattern;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.PluggableConnectorConfig;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates or removes Servlet info elements in web.xml for AdminVariableInfo
 * servlet. This servlet exposes the admin variables.
 * 
 * 
 */
public class AdminVarConfig extends PluggableConnectorConfig {
    /**
     * Matched against the servlet-name of both servlet and servlet-mapping entries.
     * connectorEnabled also builds the id attributes, the servlet class suffix and the URL pattern
     * from it.
     */
    private static final String SERVLET_NAME = "AdminVariableInfo";
    /**
     * File in the project's data folder that is deleted on disable; ExportAdminVar writes a file
     * of the same name.
     */
    private static final String ADMIN_VARINFO_FILENAME = "adminvarinfo.xml";

    /**
     * The servlet and the mapping are looked up separately, so a web.xml holding only one of them
     * is still cleaned up. The first match in each list is taken, and any later duplicates stay.
     * The model is written back even when nothing was found.
     */
    @Override
    public void connectorDisabled(IProject project) {
        IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
        try {
            WebApp webApp = ctrl.getProjectWebApp(project);

            Servlet servletFound = null;
            for (Servlet servlet : webApp.getServlets()) {
                final String servletName = servlet.getServletName().getValue();
                if (servletName.equals(SERVLET_NAME)) {
                    servletFound = servlet;
                    break;
                }
            }

            ServletMapping mappingFound = null;
            for (ServletMapping mapping : webApp.getServletMappings()) {
                final String servletName = mapping.getServletName().getValue();
                if (servletName.equals(SERVLET_NAME)) {
                    mappingFound = mapping;
                    break;
                }
            }

            if (servletFound != null) {
                webApp.removeServlet(servletFound);
            }

            if (mappingFound != null) {
                webApp.removeServletMapping(mappingFound);
            }

            // The export file is deleted only when at least one entry was removed, so a project
            // whose web.xml had neither entry keeps its data/adminvarinfo.xml.
            // Files.deleteIfExists treats a missing file as a no-op, not an error.
            if (servletFound != null || mappingFound != null) {
                final IFolder dataFolder = project.getFolder("data");
                final java.nio.file.Path path = Paths.get(dataFolder.getRawLocation() + File.separator + ADMIN_VARINFO_FILENAME);
                Files.deleteIfExists(path);
            }

            ctrl.updateProjectWebApp(project, webApp, null);

        } catch (Exception e) {
            // Any failure, including I/O while deleting, is logged under the plugin id and
            // swallowed, so the caller gets no sign that disabling failed.
            Log.logException(e, "com.jaltatia.vp.admin.variables");
        }
    }

    /**
     * Only the servlet list is checked, so an existing servlet without a mapping gets no new
     * mapping. When the servlet already exists, the model is not written back.
     */
    @Override
    public void connectorEnabled(IProject project) {
        IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

        try {
            WebApp webApp = ctrl.getProjectWebApp(project);

            boolean found = false;
            for (Servlet servlet : webApp.getServlets()) {
                final String servletName = servlet.getServletName().getValue();
                if (servletName.equals(SERVLET_NAME)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // Each child element is created with webApp.newObject before it is attached, and
                // each setter returns that child so setValue can fill its text. For
                // AdminVariableInfo this gives id AdminVariableInfo-servlet, class
                // com.jaltatia.vp.admin.variables.runtime.AdminVariableInfo and load-on-startup 1.
                Servlet servlet = webApp.addServlet(webApp.newObject(Servlet.class));
                servlet.setAttribute("id", SERVLET_NAME + "-servlet");
                servlet.setServletName(webApp.newObject(ServletName.class)).setValue(SERVLET_NAME);
                servlet.setServletClass(webApp.newObject(ServletClass.class)).setValue(
                        "com.jaltatia.vp.admin.variables.runtime." + SERVLET_NAME);
                servlet.setLoadOnStartup(webApp.newObject(LoadOnStartup.class)).setValue("1");

                ServletMapping servletMapping = webApp.addServletMapping(webApp.newObject(ServletMapping.class));
                servletMapping.setAttribute("id", SERVLET_NAME + "-servletmapping");
                servletMapping.setServletName(webApp.newObject(ServletName.class)).setValue(SERVLET_NAME);
                // The pattern is the servlet name with a leading slash: /AdminVariableInfo.
                servletMapping.setUrlPattern(webApp.newObject(UrlPattern.class)).setValue("/" + SERVLET_NAME);

                ctrl.updateProjectWebApp(project, webApp, null);
            }

        } catch (Exception e) {
            Log.logException(e, "com.jaltatia.vp.admin.variables");
        }

    }

    /**
     * Scans the variables from the com.jaltatia.sce.variables provider and stops at the first
     * whose variabletype equals either admin type id. If one is found, it shows an information
     * dialog on the given shell and returns false. An empty variable list returns true.
     */
    @Override
    public boolean canDisable(IProject project, Shell shell) {
        boolean adminVarExists = false;

        // do we have admin variable?
        IJaltatiaResourceProvider varProvider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
        Collection<IJaltatiaResource> variables = varProvider.getSortedResources(project);
        for (IJaltatiaResource variable : variables) {
            // For the cast and the equals call to succeed, each resource from this provider must
            // be an IVariableInfo with a non-null variabletype property.
            IVariableInfo varInfo = (IVariableInfo) variable;
            final String type = varInfo.getProperty("variabletype");
            if (type.equals(IAdminVariable.ADMIN_SIMPLE_VAR_TYPEID) || type.equals(IAdminVariable.ADMIN_CPLX_VAR_TYPEID)) {
                adminVarExists = true;
                break;
            }
        }

        if (adminVarExists) {
            MessageDialog.openInformation(shell, "Can not disable connector",
                    "You have to remove all the existing configurable variables first.");
        }

        return !adminVarExists;
    }
}
