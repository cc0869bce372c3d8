package com.jaltatia.sce.core.utils.java;

import com.jaltatia.ade.common.eclipse.utils.Resources;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.actions.OrganizeImportsAction;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Static helpers for copying, moving and organizing Java source files through the Java model, so
 * that packages and type names stay consistent.
 */
public class JavaResources
{

	/**
	 * This method will copy the java compilation unit (java class) to a new
	 * location. It will do the work of making sure the java elements representing
	 * source containers/folders are created. This will also move the class to a
	 * new name.
	 * 
	 * @param source
	 *            The java file resource to copy.
	 * @param target
	 *            The target java file resource to end up with. This target file
	 *            is allowed not to exist before the copy.
	 * @param copy
	 *            copy the java class; true to copy; false to move
	 * @param monitor
	 *            The monitor for progress.
	 * @param pluginId
	 *            The id of the plugin for posting errors.
	 * @return an OK status if successful in doing the copy. A status with error
	 *         type if there was any trouble.
	 * @throws JavaModelException
	 * @throws CoreException
	 */
	private static IStatus doSourceManipulation(final IFile source, final IFile target,
														  boolean copy, final IProgressMonitor monitor,
														  final String pluginId)									
			throws CoreException, JavaModelException
	{

		// Stays OK unless a check below fails; failures of the copy or move itself surface as
		// thrown exceptions, not as an error status.
		IStatus status = Status.OK_STATUS;

		// A missing source is a caller error, so it throws instead of returning an error status
		// like the checks below.
		if (!source.exists())
			throw new IllegalArgumentException("Source Java file must exist to be copied."); 

		// make sure the target package folder structure exists
		if (!target.getParent().exists())
			Resources.createDirectoryStructure((IFolder) target.getParent(),
					monitor);

		// get the java element for the file
		ICompilationUnit javaCompUnit = JavaCore
				.createCompilationUnitFrom(source);

		// get the java element for the target package folder
		IJavaElement pkgElement = JavaCore
				.create((IResource) target.getParent());

		// createCompilationUnitFrom can hand back a unit that does not exist, for example when the
		// file is not on a Java source path, so both conditions are checked.
		if (javaCompUnit != null && javaCompUnit.exists())
		{
			if (pkgElement == null)
			{
				status = new Status(Status.ERROR, pluginId, 0, 
						"Cannot make copy.  Unable to create Java element for " + 
						"target package : " + target.getParent(), null);
			}
			else
			{
				// Passing null keeps the source name; a different target name renames the class as
				// part of the same copy or move.
				String newName = source.getName().equals(target.getName()) ? null : target.getName();
				
				// The true argument replaces an existing compilation unit of the target name
				// without asking.
				if (copy)
					javaCompUnit.copy(pkgElement, null, newName, 
							  true, monitor);
				else
					javaCompUnit.move(pkgElement, null, newName, 
							  true, monitor);
			}
		}
		else
		{
			status = new Status(Status.ERROR, pluginId, 0,
					"Cannot make copy.  Unable to create Java compilation " + 
					"unit for file: " + source.getFullPath(), null);
		}

		return status;
	}

	/**
	 * This method will copy the java compilation unit (java class) to a new
	 * location. It will do the work of making sure the java elements representing
	 * source containers/folders are created. This will also move the class to a
	 * new name.
	 * 
	 * @param source
	 *            The java file resource to copy.
	 * @param target
	 *            The target java file resource to end up with. This target file
	 *            is allowed not to exist before the copy.
	 * @param monitor
	 *            The monitor for progress.
	 * @param pluginId
	 *            The id of the plugin for posting errors.
	 * @return an OK status if successful in doing the copy. A status with error
	 *         type if there was any trouble.
	 * @throws JavaModelException
	 * @throws CoreException
	 */
	public static IStatus copyJavaClass(final IFile source, final IFile target,
								 final IProgressMonitor monitor,
								 final String pluginId)
			throws JavaModelException, CoreException
	{
		return doSourceManipulation(source, target, true, monitor, pluginId);
	}

	/**
	 * This method will move the java compilation unit (java class) to a new
	 * location. It will do the work of making sure the java elements representing
	 * source containers/folders are created. This will also move the class to a
	 * new name.
	 * 
	 * @param source
	 *            The java file resource to move.
	 * @param target
	 *            The target java file resource to end up with. This target file
	 *            is allowed not to exist before the move.
	 * @param monitor
	 *            The monitor for progress.
	 * @param pluginId
	 *            The id of the plugin for posting errors.
	 * @return an OK status if successful in doing the move. A status with error
	 *         type if there was any trouble.
	 * @throws JavaModelException
	 * @throws CoreException
	 */
	public static IStatus moveJavaClass(final IFile source, final IFile target,
								 final IProgressMonitor monitor,
								 final String pluginId)
			throws JavaModelException, CoreException
	{
		return doSourceManipulation(source, target, false, monitor, pluginId);
	}

	/**
	 * Runs the organize imports action over all given files in one pass and always reports OK;
	 * whatever the action does or fails to do is not reflected in the returned status.
	 */
	public static IStatus organizeImports(IWorkbenchSite site, Collection<IFile> javaSources)
	{
		// An empty collection is rejected rather than silently doing nothing.
		if (javaSources.isEmpty())
			throw new IllegalArgumentException("Must provide 1 or more java sources for organize imports!");
		
		ICompilationUnit[] compUnits = new ICompilationUnit[javaSources.size()];
		
		int i = 0;
		for (IFile f : javaSources)
		{
			// Entries keep the iteration order of the collection; a file outside a Java project
			// can yield a null entry here.
			compUnits[i++] = JavaCore.createCompilationUnitFrom(f);
		}
		
		OrganizeImportsAction oia = new OrganizeImportsAction(site);
		oia.runOnMultiple(compUnits);
		
		return Status.OK_STATUS;
	}
	

}
