/*
 * Updates a project's web application from its flows. The create method gets the project's flow
 * files from the callflow controller, loads each file as an application flow, and hands that flow
 * to the controller's web app update. The updateContext method does nothing. The loop stops at the
 * first flow that fails, so the files after it are not processed.
 */
package com.jaltatia.sce.callflow.extension;

import com.jaltatia.ade.common.j2ee.IContextStoreExtension;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.core.IWebXmlUpdater;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** 
 * Updates web.xml for the flows of a project.
 *
 */
public class ContextStoreExtension implements IContextStoreExtension, IWebXmlUpdater {

    /**
     *  this update doesn't do anything.
     */
    public void updateContext(IProject project) { }

    /**
     * Updates the project's web application for every flow file of the project.
     */
    public void create(IProject project, IProgressMonitor monitor) throws CoreException {

        ICallflowController callflowController = CallflowPlugin.getDefault().getCallflowController();

        Collection<IFile> flowFiles = callflowController.getProjectFlowFiles(project);
        
        // An empty collection means nothing is updated.
        for (IFile flowFile : flowFiles)
        {
        	try {
        		IApplicationFlow flow = callflowController.createApplicationFlow(flowFile);
        		
        		callflowController.updateProjectWebApp(project, flow, monitor);
        	}
        	catch (Exception e) {
        		// Any exception from loading or updating, checked or runtime, is wrapped in a
        		// CoreException with ERROR severity and code 0. The message names the flow file
        		// and the cause is kept.
        		throw new CoreException(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, "Error updating web.xml for flow - " + flowFile.getName() , e));
        	}
        }

        
        
        
    }

}
