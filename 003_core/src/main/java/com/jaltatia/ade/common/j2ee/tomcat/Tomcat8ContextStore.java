package com.jaltatia.ade.common.j2ee.tomcat;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

/**
 * Tomcat context store for Tomcat 8 and later.
 */
public class Tomcat8ContextStore extends Tomcat55ContextStore {

	public Tomcat8ContextStore(IProject project) {
		super(project);
	}

	/**
	 * Tomcat 8 no longer has the Context attribute antiJARLocking.
	 */
	@Override
	protected void syncTomcatVersion(Element contextElement) {
		// Removing an absent attribute does nothing, so contexts without it pass unchanged.
		contextElement.removeAttribute("antiJARLocking");
	}
}
