package com.jaltatia.sce.runtimecommon;

import java.util.Collection;

/**
 * Encapsulates the access to data objects.
 * <p>
 * The interface is used to provide an abstract access to data, usually variable
 * types, which are defined by a variable name.
 */
public interface IDataContext {

	/**
	 * Looks a variable up by the name that also appears in getVariableNames.
	 */
	public IVariable getVariable(String name);
	
	public Collection<String> getVariableNames();
}
