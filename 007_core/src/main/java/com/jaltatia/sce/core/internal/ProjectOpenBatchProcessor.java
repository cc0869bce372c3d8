/*
 * Collects projects reported as opened and hands them in one batch to every provider of the
 * ddprojectopened extension point on the UI thread. addProject queues a project and then either
 * starts a SimpleTimer that will run this object or resets the timer already running. run drains
 * the queue, posts the notification to the display, and then clears the timer so the next addition
 * starts a new one. Both methods lock on this instance around the queue drain and the timer field.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.eclipse.ConfigurationElementVisitor;
import com.jaltatia.ade.common.core.utils.eclipse.Extensions;
import com.jaltatia.ade.common.utils.SimpleTimer;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectOpened;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

class ProjectOpenBatchProcessor implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(ProjectOpenBatchProcessor.class);
    
    /**
     * Delay passed to SimpleTimer both when it is created and on each reset.
     */
    private static final int DELAY_TIME = 1000;
    
    private LinkedBlockingQueue<IProject> projectOpenQueue = new LinkedBlockingQueue<IProject>();
    
    private SimpleTimer timer = null;
    
    synchronized void addProject(IProject p) {
        LOGGER.debug("Queuing opened project for processing.  Project: " + p.getName());
        projectOpenQueue.offer(p);
        // While a timer exists, each new project resets it instead of starting a second timer, so
        // projects added in that window are delivered by the same run.
        if (timer != null) {
            LOGGER.debug("Resetting open project timer");
            timer.resetTimer(DELAY_TIME);
        } else {
            LOGGER.debug("Starting open project timer");
            timer = new SimpleTimer(this, DELAY_TIME, false);
            timer.start();
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        LOGGER.debug("Project open queue run().");
        List<IProject> tmp; 
        // Draining under the same lock as addProject means no project is offered between sizing
        // the list and draining it; the size only sets the initial capacity.
        synchronized (this) {
            tmp = new ArrayList<IProject>(projectOpenQueue.size());
            projectOpenQueue.drainTo(tmp);
        }
        // The array is final so the UI runnable and the visitor can capture it; every provider
        // receives the same array.
        final IProject [] projects = tmp.toArray(new IProject[tmp.size()]);
        LOGGER.debug("Number of projects queued: " + tmp.size());
        Display display = CorePlugin.getDefault().getWorkbench().getDisplay();
        
        if (display == null) {
            throw new IllegalStateException("Could not obtain handle to display!  Unable to process project open event");
        }
        
        // asyncExec does not wait, so the providers may run on the UI thread after this method has
        // already returned.
        display.asyncExec(new Runnable() {
            public void run() {
                ConfigurationElementVisitor<IProjectOpened> visitor = new ConfigurationElementVisitor<IProjectOpened>() {
                    public void visit(IConfigurationElement config, IProjectOpened open) {
                        // A provider's CoreException is logged and does not propagate out of
                        // visit.
                        try {
                            open.projectsOpened(projects);
                        } catch (CoreException e) {
                            Log.log(IStatus.ERROR, "Error processing opened projects", e, CorePlugin.getPluginId());
                            LOGGER.error(e.getStatus());
                        }
                    }
                };
                
                try {
                    Extensions.loadExtensionFromPluginRegistry(visitor,
                            "com.jaltatia.sce.core.ddprojectopened",
                            "provider",
                            "class", IProjectOpened.class);
                } catch (Exception e) {
                    Log.log(IStatus.ERROR, "Error loading project opened extension point.", e, CorePlugin.getPluginId());
                }
            }
        });
        
        // Clearing the timer under the lock makes the next addProject create and start a fresh
        // timer.
        synchronized (this) {
            timer = null;
        }
        LOGGER.debug("Project open queue run()--DONE");
        // If there is extra queued data there may be a synchronization problem
        if (!projectOpenQueue.isEmpty()) {
            LOGGER.warn("Project open queue is not empty... could be an error!");
            throw new IllegalStateException("Detected recently opened projects still in queue for processing");
        }
        
    }

}
