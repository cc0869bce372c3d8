package com.jaltatia.ade.common.core.resources;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * This interface defines methods for manipulating project scoped preferences.
 * 
 * 
 */
public interface IRuntimeDataStorage {
	/**
	 * Loads data storage for the given project.
	 * 
	 * @param project
	 * @throws CoreException
	 */
	void load(IProject project) throws CoreException;

	/**
	 * Stores data in parameter storage.
	 * 
	 * @throws CoreException
	 */
	void store(IProgressMonitor monitor) throws CoreException;

	/**
	 * Gets preference value for provided {@link IParameterElement} name
	 * 
	 * @param elementName
	 * @return
	 */
	String getParameterValue(String elementName);

	/**
	 * Gets parameter names
	 * 
	 * @return
	 */
	Collection<String> getParameterNames();

	/**
	 * Sets parameter value for the {@link IParameterElement}
	 * 
	 * @param name
	 *            element name
	 * @param value
	 *            preference value
	 * @param desc
	 *            preference description
	 * @return
	 */
	IStatus setParameterValue(String name, String value, String desc);

	/**
	 * Removes parameter
	 * 
	 * @param elementName element name
	 * @return
	 */
	IStatus removeParameter(String elementName);
}
