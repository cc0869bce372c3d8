/*
 * Callback handed the raw Eclipse resource change event for a project deletion.
 */
package com.jaltatia.ade.common.core;

import org.eclipse.core.resources.IResourceChangeEvent;

public interface IProjectDeleteListener {
	public void projectDeleted(IResourceChangeEvent projectChangeEvent);
}
