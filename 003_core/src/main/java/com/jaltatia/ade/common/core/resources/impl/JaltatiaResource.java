/*
 * A resource defined only by a project and a name, both fixed at construction.
 */
package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;

import org.eclipse.core.resources.IProject;

/**
 * Base class for all JALTATIA resources.
 * 
 */
public class JaltatiaResource implements IJaltatiaResource {
	private IProject project;
	private String name;

	public JaltatiaResource(IProject project, String name) {
		this.project = project;
		this.name = name;
	}

	public IProject getProject() {
		return project;
	}

	public String getName() {
		return name;
	}

	/**
	 * IProject yields the project and String yields the name; other types give null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IProject.class)) {
			return project;
		} else if (adapter.equals(String.class)) {
			return name;
		}

		return null;
	}

	/**
	 * Gives project/name, for example core/Main, and needs a non-null project.
	 */
	public String toString() {
		return project.getName() + '/' + name;
	}
}
