/*
 * Contract for deciding whether a resource is a contribution and collecting such resources from a
 * container, possibly failing with CoreException.
 */
package com.jaltatia.ade.common.core;

import java.util.Collection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public interface IProjectContribution {
	public boolean isContribution(IResource resource);

	public Collection<IResource> getContributions(IContainer folder)
	throws CoreException;
}
