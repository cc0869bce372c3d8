package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceGenerator;
import com.jaltatia.ade.common.eclipse.utils.Resources;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Visits resources during full and delta builds and runs the generator that matches each file's
 * resource type and the project nature.
 */
public class ResourceGeneratorVisitor implements IResourceVisitor, IResourceDeltaVisitor {

	private static final Logger LOGGER = Logger.getLogger(ResourceGeneratorVisitor.class);

	private final String nature;
	private final IProgressMonitor monitor;
	private final String[] ignoreExtensions;

	private final IFolder[] ignoreDirs;

	/**
	 * The generator will run on all project resources.
	 * 
	 * @param nature
	 *            The nature id of the project.
	 * @param monitor
	 *            The <code>IProgressMonitory</code> for tracking build
	 *            progress.
	 */
	public ResourceGeneratorVisitor(String nature, IProgressMonitor monitor) {
		this(nature, null, null, monitor);
	}

	/**
	 * This constructor allows full control over how the generator will visit
	 * resources.
	 * 
	 * @param nature
	 *            The nature id of the project.
	 * @param ignoreExtensions
	 *            An array of file extensions to be excluded from the generation
	 *            visits.
	 * @param ignoreDirs
	 *            An array of directories whose contents are to be excluded from
	 *            the generation visits.
	 * @param monitor
	 *            The <code>IProgressMonitory</code> for tracking build
	 *            progress.
	 */
	public ResourceGeneratorVisitor(String nature, String[] ignoreExtensions, IFolder[] ignoreDirs,
			IProgressMonitor monitor) {
		this.nature = nature;
		this.ignoreExtensions = ignoreExtensions;
		this.ignoreDirs = ignoreDirs;
		this.monitor = monitor;
	}

	/**
	 * Generates resources for this new resource.
	 */
	public final boolean visit(IResource resource) throws CoreException {
		// Returning false on cancel stops descent into the children, but siblings may still be
		// visited and will return false in turn.
		if (monitor.isCanceled()) {
			LOGGER.debug("Generator canceled.");
			return false;
		}

		// An ignored folder prunes its whole subtree. Matching uses equals against the given
		// IFolder handles, so only those exact folders are skipped, not folders with the same name
		// elsewhere.
		if (skipResourceChildren(resource)) {
			return false;
		}

		// An excluded resource is not generated, but its children are still visited.
		if (isExcluded(resource)) {
			// dig deeper
			return true;
		}

		if (resource.getType() != IResource.FILE) {
			return true;
		}

		// Files not known to any provider are wrapped as a plain JaltatiaFileResource, so a generator
		// lookup still happens through the provider path.
		IJaltatiaResource avResource = ResourceProviders.getJaltatiaResource(resource);

		if (avResource == null) {
			avResource = new JaltatiaFileResource((IFile) resource);
		}

		LOGGER.debug("Loading generator for resource " + resource);
		IJaltatiaResourceGenerator gen = getResourceGenerator(avResource);
		if (gen != null) {
			gen.generate(avResource, monitor);
		} else {
			LOGGER.debug("No resource generator found for resource " + resource);
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean visit(IResourceDelta delta) throws CoreException {
		// Removed resources are not visited, yet the return value is true, so the children of a
		// removed folder still reach this check.
		if (shouldVisitResource(delta)) {
			return visit(delta.getResource());
		}
		return true;
	}

	/**
	 * For use by the builder, checks the resource to see if it has changed. Is
	 * either added or changed, or removed.
	 */
	protected boolean shouldVisitResource(IResourceDelta delta) {
		switch (delta.getKind()) {
		case IResourceDelta.ADDED:
		case IResourceDelta.CHANGED:
			return true;
		case IResourceDelta.REMOVED:
		default:
			return false;
		}
	}

	protected IJaltatiaResourceGenerator getResourceGenerator(IJaltatiaResource resource) throws CoreException {
		return ResourceGenerators.getResourceGenerator(nature, resource);
	}

	protected boolean isExcluded(IResource resource) {
		// When extensions are configured, any resource that does not adapt to IFile, such as a
		// folder or the project, counts as excluded so that the walk still descends into it.
		if (ignoreExtensions != null) {
			IFile file = resource.getAdapter(IFile.class);

			if (file == null) {
				return true;
			}

			for (String ext : ignoreExtensions) {
				if (Resources.checkExt(file, ext)) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	protected boolean skipResourceChildren(IResource resource) {
		if (ignoreDirs != null) {
			for (IFolder tmp : ignoreDirs) {
				if (resource.equals(tmp)) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}
}
