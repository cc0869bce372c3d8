/*
 * Attaches the data nature to a project and detaches it again, with the single message generator
 * builder. Failures from the SCENature helpers are logged under the plugin ID rather than thrown.
 */
package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.internal.SCENature;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;

public class DataNature extends SCENature
{
  public static final String NATURE = "com.jaltatia.sce.core.datanature"; //$NON-NLS-1$
  public static final String BUILDER = "com.jaltatia.sce.core.scemsggenerator";//$NON-NLS-1$

  public static final String[] builders = {BUILDER};
  
  /**
   * The same list goes to both add and remove, so they act on matching builders.
   */
  public static ArrayList<String> BUILDERLIST = new ArrayList<String>(Arrays.asList(builders));

  public DataNature()
  {

  }
  @Override
  public String getInstanceNatureID()
  {
    return DataNature.NATURE;
  }

  @Override
  public void configure() throws CoreException
  {
    try
    {
      addNatureToProject(getProject(), NATURE, BUILDERLIST);
    }
    catch (CoreException ce)
    {
      Log.logException(ce, CorePlugin.getPluginId());
      
    }

  }

  @Override
  public void deconfigure() throws CoreException
  {
    try
    {
      removeNatureFromProject(getProject(), NATURE, BUILDERLIST);
    }
    catch (CoreException ce)
    {
      Log.logException(ce, CorePlugin.getPluginId());
    }

  }

}
