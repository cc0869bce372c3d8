package com.jaltatia.ade.common.core.resources;

import org.eclipse.core.resources.IProject;

public interface IJaltatiaItemLanguageResourceProvider extends IJaltatiaResourceProvider {
	/**
	 * itemName should be the fully qualified name described in IJaltatiaResource.getName.
	 */
	IJaltatiaResource getResource(IProject project, String itemName,
			String language);
}
