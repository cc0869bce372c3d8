/*
 * Eclipse incremental builder that runs a ResourceGeneratorVisitor over either the whole project
 * tree or just the changed-resource delta. Subclasses supply the nature id used to look up
 * generators and may list folders and extensions to skip. The null defaults mean nothing is
 * skipped.
 */
package com.jaltatia.ade.common.core.resources.impl;

import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ResourceGeneratorBuilder extends IncrementalProjectBuilder {
	protected static final Logger LOGGER = Logger.getLogger(ResourceGeneratorBuilder.class);

	protected ResourceGeneratorBuilder() {
	}

	protected abstract String getNature();

	protected IFolder[] getFoldersToSkip() {
		return null;
	}

	protected String[] getExtensionsToSkip() {
		return null;
	}

	/**
	 * Each build gets a fresh visitor tied to that build's progress monitor.
	 */
	protected ResourceGeneratorVisitor createBuildVisitor(IProgressMonitor monitor) {
		return new ResourceGeneratorVisitor(getNature(), getExtensionsToSkip(), getFoldersToSkip(), monitor);
	}

	@SuppressWarnings("deprecation")
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		// This first chain only logs the requested kind; the decision follows below.
		if (kind == FULL_BUILD) {
			LOGGER.debug("******* Asked for Full Build");
		} else if (kind == INCREMENTAL_BUILD) {
			LOGGER.debug("******* Asked for Incremental Build");
		} else if (kind == AUTO_BUILD) {
			LOGGER.debug("******* Asked for Auto Build");
		}

		if (kind == FULL_BUILD) {
			LOGGER.debug("******* Doing Full Build");
			fullBuild(getProject(), monitor);
		} else {
			// Eclipse returns no delta when it has no earlier build state, so a null delta falls
			// back to a full walk.
			IResourceDelta delta = getDelta(getProject());
			if (delta == null) {
				LOGGER.debug("******* Doing Full Build");
				fullBuild(getProject(), monitor);
			} else {
				LOGGER.debug("******* Doing Incremental Build");
				incrementalBuild(delta, monitor);
			}
		}
		// Returning null asks Eclipse for no other projects' deltas on the next build.
		return null;
	}

	private void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
		// the visitor does the work.
		delta.accept(createBuildVisitor(monitor));
	}

	private void fullBuild(IProject project, IProgressMonitor monitor) throws CoreException {
		project.accept(createBuildVisitor(monitor));

	}
}
