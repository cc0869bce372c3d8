package com.jaltatia.sce.core.variables;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Extension class interface for use by the extension point.
 * Clients should implement this interface and provide an implementation of
 * the extension point, providing the interface as a class.
 *
 */
public interface IVariableCopyHelper
{
	/**
	 * Immutable pairing of a copy result with the name the variable was given in the target
	 * project; both fields are final and set only in the constructor.
	 */
	public static final class CopyStatus
	{
		private final IStatus status;
		private final String copyName; 

		/**
		 * CopyStatus constructor
		 * @param status Status
		 * @param copyName Copy Name
		 */
		public CopyStatus(final IStatus status, final String copyName)
		{
			// Neither argument is checked, so either getter may return null if the caller passed
			// null.
			this.status=  status;
			this.copyName = copyName;
		}

		/**
		 * getStatus
		 * @return status
		 */
		public IStatus getStatus() { return status; }
		
		/**
		 * getCopyName
		 * @return CopyName
		 */
		public String getCopyName() { return copyName; }
	}

	/**
	 * 
	 * @param variableInfo
	 * @param targetProject
	 * @return true to continue copy, false to cancel
	 */
	public boolean promptForUserConflictResolution(
			final IVariableInfo variableInfo,
			final IProject targetProject );
	
	/**
	 * Copy the variable using the provided provides
	 * 
	 * @param sourceProject
	 * @param targetProject
	 * @param variableInfo
	 * @param copyName
	 * @param targetProvider
	 * @return the copy status, including the new variable name
	 */
	public CopyStatus copyVariable( 
			final IProject sourceProject,
			final IProject targetProject,
			final IVariableInfo variableInfo,
			final String copyName,
			final IVariableResourceProvider targetProvider );
	
}
