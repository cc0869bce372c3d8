package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowValidator;
import com.jaltatia.sce.core.IProjectOpened;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A callflow specific implementation of the SCE core IProjectOpened interface
 * which performs plugin specific actions when existing projects are opened.
 * 
 * The callflows of message flow, speech and data projects are "validated" by this class.
 */
public class ProjectOpened implements IProjectOpened{

	/**
	 * Only projects with the message flow, speech or data nature are validated; others are
	 * skipped.
	 */
	public void projectsOpened(IProject[] projects) throws CoreException {

		for(IProject project : projects){
			if(project.hasNature("com.jaltatia.sce.core.messageflownature") || project.hasNature("com.jaltatia.sce.core.speechnature") || project.hasNature("com.jaltatia.sce.core.datanature")){
				// The plug-in's one controller, which holds the leases of the open editors.
				CallflowController cfController = (CallflowController) CallflowPlugin.getDefault().getCallflowController();

				Collection<IFile> flowFiles = cfController.getProjectFlowFiles(project);
				for(IFile flowFile : flowFiles){
					try {
						IApplicationFlow appFlow = cfController.leaseApplicationFlow(flowFile);

						ICallflowValidator cfValidator = cfController.getCallflowValidator(appFlow, flowFile);
						cfValidator.validate();
							
						// If validation throws, this release is skipped and the lease is left
						// held; the catch only logs.
						cfController.releaseApplicationFlow(appFlow, flowFile);
							
					} catch (Exception e) {
						//continue validation of other flows if an exception is thrown
						Log.log(e, CallflowPlugin.getPluginId());
					}
				}
			}
		}
	}	
}
