/*
 * Builds the source lookup path for a launch from the project of the top stack frame that
 * DebugListener reports. computeSourceContainers resolves that project's full path against the
 * workspace root. It wraps the resolved resource as a project or folder source container. If the
 * path or member cannot be resolved, or the resource is some other type, it falls back to a
 * workspace-wide container, so the result always holds exactly one container.
 */
package com.jaltatia.sce.core.debug;

import com.jaltatia.sce.core.debug.model.FlowStackFrame;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

/**
 * Source Path Computer for the workbench. This implementation produces a source
 * lookup path containing the source container for the current stack frame.
 * 
 */
public class SourcePathComputer implements ISourcePathComputerDelegate {

	/**
	 * Constructs a default source container as the project that the current
	 * frame belongs to.
	 */
	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
		// get the project
		IStackFrame[] frames = DebugListener.getInstance().getStackFrames();
		// Only the first frame is consulted; it is cast to FlowStackFrame to reach its project.
		FlowStackFrame frame = (FlowStackFrame)frames[0];
		IProject project = frame.getProject();

		ISourceContainer container = null;
		IPath path = project.getFullPath();
		if (path != null) {
			IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			if (res != null) {
				IContainer folder = res.getAdapter(IContainer.class);
				if (folder.getType() == IResource.PROJECT) {
					// Passing false means projects referenced by this one are not searched.
					container = new ProjectSourceContainer((IProject)folder, false);
				} else {
					if (folder.getType() == IResource.FOLDER) {
						// Passing false limits lookup to this folder, not its subfolders.
						container = new FolderSourceContainer(folder, false);
					}
				}
			}
		}
		// Reached when the path or member is missing, or when the resource is neither a project
		// nor a folder.
		if (container == null) {
			container = new WorkspaceSourceContainer();
		}
		return new ISourceContainer[] { container };
	}
}
