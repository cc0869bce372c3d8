package com.jaltatia.ade.common.j2ee;

import org.eclipse.core.resources.IProject;

/**
 * Contract of the com.jaltatia.sce.core.contextStore extension: brings a project's servlet
 * container context (Tomcat context, web.xml entries) up to date with the project.
 */
public interface IContextStoreExtension {
	void updateContext(IProject project);
}
