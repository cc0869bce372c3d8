package com.jaltatia.sce;

import org.eclipse.jdt.core.IClasspathEntry;

/**
 * Decides which entries of a project's build path ClasspathUtil keeps.
 */
public interface IClasspathFilter {
	/**
	 * Return false to drop the entry. Called once per raw entry, before any updater runs.
	 */
	boolean keep(IClasspathEntry entry);
}
