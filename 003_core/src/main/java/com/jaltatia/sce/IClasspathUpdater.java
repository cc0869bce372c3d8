package com.jaltatia.sce;

import java.util.List;

import org.eclipse.jdt.core.IClasspathEntry;

/**
 * Edits (adds to or removes from) a project's build path entries in place.
 */
public interface IClasspathUpdater {
	/**
	 * Gets the mutable list left after filtering. Its final contents become the build path.
	 */
	void update(List<IClasspathEntry> classpath);
}
