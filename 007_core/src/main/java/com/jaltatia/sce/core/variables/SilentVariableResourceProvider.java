package com.jaltatia.sce.core.variables;

import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;

import java.util.Collection;

/**
 * The project variables provider that posts no project change events
 * ("com.jaltatia.sce.silentvariables"), for changes that must not reach the flows, such as
 * project upgrades.
 */
public class SilentVariableResourceProvider extends VariableResourceProvider
{
	public String getResourceId() {
		return "com.jaltatia.sce.silentvariables"; //$NON-NLS-1$
	}

	/**
	 * The variables are claimed by the regular provider only.
	 */
	public boolean isResource(IJaltatiaResource resource) {
		return false;
	}

	/**
	 * Dropping the events keeps changes made through this provider from notifying the flows.
	 */
	protected void postEvents(Collection<ProjectChangeEvent> events) {
	}
}
