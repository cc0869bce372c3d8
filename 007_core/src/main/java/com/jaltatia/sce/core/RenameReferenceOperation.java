/*
 * A paste operation that records resource renames and carries the source and target projects it
 * reports. renamedResource adds each reference to the inherited renamedResources map, creating the
 * map on first use. setProjects must be called before the project getters return anything but
 * null.
 */
package com.jaltatia.sce.core;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RenameReferenceOperation extends PasteOperation {
	private static final Logger LOGGER = Logger.getLogger(RenameReferenceOperation.class);
	
	private IProject sourceProject;
	private IProject targetProject;
	
	public RenameReferenceOperation(String label) {
		super(label);
	}
	
	public void renamedResource(ResourceReference reference, String newName) throws CoreException{
		// A reference already mapped to a name throws a WARNING-status CoreException before the
		// put, so the earlier name is kept.
		if (renamedResources != null){
			String existingName = renamedResources.get(reference);
			if (existingName != null){
				LOGGER.warn("Resource was already renamed to " + existingName);
				throw new CoreException(new Status(IStatus.WARNING, CorePlugin.getPluginId(), 
						IStatus.OK, "Detected possible rename conflict. Resource [" + reference + 
						"] was already renamed to [" + existingName + "]", null)
						);
			}
		}
		else{
			renamedResources = new HashMap<ResourceReference, String>();
		}
		renamedResources.put(reference, newName);
	}
	
	public void setProjects(IProject source, IProject target){
		this.sourceProject = source;
		this.targetProject = target;
	}

    @Override
    public IProject getSourceProject() {
    	return sourceProject;
    }

	@Override
	public IProject getTargetProject() {
		return targetProject;
	}
}
