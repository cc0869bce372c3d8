package com.jaltatia.ade.common.core.resources;

import java.util.Collection;

/**
 * Child names follow the naming rule in IJaltatiaResource.getName.
 */
public interface IContainerJaltatiaResource extends IJaltatiaResource {
	Collection<IJaltatiaResource> getChildResources();

	Collection<String> getChildResourceNames();
}
