package com.jaltatia.ade.common.core.resources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

/**
 * The base resource type. It belongs to one project and can be adapted to other types.
 */
public interface IJaltatiaResource extends IAdaptable {
	IProject getProject();

	/**
	 * If resource is container this method returns valid, fully qualified
	 * resource name. Name of the child must be relative to parent name,
	 * optionally prepended by '/' delimited sequence of parent names. Fully
	 * qualified names shall be used when executing
	 * IJaltatiaItemLanguageResourceProvider.getResource(...) method.
	 * 
	 * @see IJaltatiaItemLanguageResourceProvider.getResource(...)
	 * 
	 * @return
	 */
	String getName();
}
