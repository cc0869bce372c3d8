package com.jaltatia.sce.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implement IWebXmlUpdater when you want to update web.xml with new configuration fragment.
 * 
 *
 */
public interface IWebXmlUpdater
{
  /**
   * Implementing classes should update project's web.xml file by adding new configuration fragments.
   * @param iProject - Project, whose web.xml is to be updated
   * @param monitor - progress monitor
   * @throws CoreException
   */
  void create(IProject iProject, IProgressMonitor monitor) throws CoreException;
}
