package com.jaltatia.sce;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Rewrites the raw build path of a Java project: the filter first drops entries, then the updater
 * edits what is left, and the result is set on the project.
 */
public class ClasspathUtil {

	/**
	 * Single instance. Its synchronized method keeps two build-path rewrites from interleaving
	 * their read and set.
	 */
	private static final ClasspathUtil INSTANCE = new ClasspathUtil();

	private ClasspathUtil() {
	}

	public static ClasspathUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * @param updater may be null (only filter)
	 * @param filter may be null (keep every entry)
	 */
	public synchronized void updateClasspathFor(IJavaProject javaProject, IClasspathUpdater updater,
			IClasspathFilter filter) throws CoreException {
		List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>();
		// Filters the raw entries in their build-path order, before the updater sees them.
		for (IClasspathEntry entry : javaProject.getRawClasspath()) {
			if (filter == null || filter.keep(entry)) {
				classpath.add(entry);
			}
		}
		if (updater != null) {
			updater.update(classpath);
		}
		// The list replaces the whole raw build path. An empty list sets an empty one.
		javaProject.setRawClasspath(classpath.toArray(new IClasspathEntry[classpath.size()]), null);
	}
}
