/*
 * Runs a fixed series of maintenance steps on newly opened projects, limited to those a subclass
 * accepts. projectsOpened filters the incoming array through shouldProcess and passes the
 * remaining projects to processOpenedProjects. That method checks runtime versions, updates Tomcat
 * contexts, adds the projects to the Tomcat source path and runs the IDE and PDC upgrade checks.
 * Finally it asks each registered connector's configuration to check the projects. Each step is a
 * protected method, so a subclass can override one step and keep the order.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectOpened;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.PluggableConnectorConfig;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class BaseProjectOpened implements IProjectOpened {

    Logger log = Logger.getLogger(getClass());

    /**
     * Fetched once when the instance is built, so CorePlugin must already have its default
     * instance by then.
     */
    IWorkspaceController workspaceController = CorePlugin.getDefault()
	    .getWorkspaceController();

    /** {@inheritDoc} */
    @Override
    public final void projectsOpened(IProject[] projects) throws CoreException {
        // only keep the projects we care about
        List<IProject> tmp = new ArrayList<IProject>(projects.length);
        for (IProject project : projects) {
            if (shouldProcess(project)) {
                tmp.add(project);
            }
        }

        // When no project passes the filter, none of the steps run, not even the connector checks.
        // With three projects of which one passes, processOpenedProjects receives an array of
        // length one.
        if (tmp.isEmpty()) {
            return;
        }
        processOpenedProjects(tmp.toArray(new IProject[tmp.size()]));
    }

    /**
     * Return true if the project should be processed by this IProjectOpened
     * implementation.
     */
    protected abstract boolean shouldProcess(IProject project);

    protected void processOpenedProjects(IProject[] projects) {

       log.debug("ProjectOpenedHandler running");

       checkProjectVersions(projects);

       updateProjectContexts(projects);

       addProjectsToSourcePath(projects);

       runProjectUpgrades(projects);

       log.debug("ProjectOpenedHandler run -- DONE!");

       // The catch sits outside the loop, so an exception from one connector's check skips the
       // connectors after it. It is logged and not rethrown, and the earlier steps have already
       // run.
       try {
            Collection<PluggableConnector> connectors = PluggableConnector
                    .getRegisteredConnectors();

            for (PluggableConnector connector : connectors) {
                PluggableConnectorConfig config = connector.getConfig();
                config.checkConnectorConfigurationForProjects(projects,
                        new NullProgressMonitor());
            }
        } catch (Exception e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }

    protected void checkProjectVersions(IProject[] projects) {

        log
                .debug("ProjectOpenedHandler checking project versions (runtime libraries, Tomcat version, etc.)");
        new RuntimeVersionCheck().checkProjectVersions(projects);
    }

    protected void updateProjectContexts(IProject[] projects) {

        log
                .debug("ProjectOpenedHandler updating context definition in Tomcat."); //$NON-NLS-1$
        // Casts the shared controller to WorkspaceController, so a controller of any other type
        // makes this step throw ClassCastException.
        for (IProject project : projects) {
            ((WorkspaceController) workspaceController).updateContext(project);
        }
    }

    protected void addProjectsToSourcePath(IProject[] projects) {
        log
                .debug("ProjectOpenedHandler adding project to Tomcat source path."); //$NON-NLS-1$

        for (IProject project : projects) {
            TomcatProject tomcatPrj = TomcatProject.create(project);
            // A project that yields no TomcatProject is only logged as a warning, and the loop
            // goes on with the rest.
            if (tomcatPrj != null) {
                tomcatPrj.addProjectToSourcePathPref();
            } else {
                log.warn("Unable to add project (" + project + ") to Tomcat source path");
            }
        }

    }

    protected void runProjectUpgrades(IProject[] projects) {

        log
                .debug("ProjectOpenedHandler checking if projects require updates for DD IDE changes."); //$NON-NLS-1$
        workspaceController.getProjectVersionUpgradeMgr().projectIDEUpdateCheck(projects);

        // PDC behaviour
        log
                .debug("ProjectOpenedHandler checking if projects require updates for DD PDC changes."); //$NON-NLS-1$
        new PDCProjectVersionUpgradeMgr().projectIDEUpdateCheck(projects);

    }
}
