/*
 * Attaches the call control nature to a project and detaches it again, together with two builders.
 * configure and deconfigure both hand the nature ID and the same builder list to the SCENature
 * helpers. A CoreException from those helpers is logged under the plugin ID instead of being
 * thrown.
 */
package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.internal.SCENature;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;

public class CallControlNature extends SCENature
{
	
  public static final String NATURE = "com.jaltatia.sce.core.callcontrolnature"; //$NON-NLS-1$
  public static final String BUILDER = "com.jaltatia.sce.core.scegenerator";//$NON-NLS-1$
  public static final String WST_VALIDATION_BUILDER = "org.eclipse.wst.validation.validationbuilder";//$NON-NLS-1$
  
  /**
   * Validation builder comes first, then the generator; this order is how the list is passed to
   * the helpers.
   */
  public static final String[] builders = new String[] { WST_VALIDATION_BUILDER, BUILDER };

  /**
   * Both configure and deconfigure use this one list, so the builders removed are the ones that
   * were added.
   */
  public static ArrayList<String> BUILDERLIST = new ArrayList<String>(Arrays.asList(builders));

  /**
   * Default constructor; no-ops
   */
  public CallControlNature()
  {
  }

  /* (non-Javadoc)
   * @see com.jaltatia.sce.core.internal.SCENature#getInstanceNatureID()
   */
  @Override
  public String getInstanceNatureID()
  {
    return NATURE;
  }

  /* (non-Javadoc)
   * @see com.jaltatia.sce.core.internal.SCENature#configure()
   */
  @Override
  public void configure() throws CoreException
  {
    try
    {
      // A failure here is only logged, so the declared CoreException does not reach the caller
      // from this call.
      addNatureToProject(getProject(), NATURE, BUILDERLIST);
    }
    catch (CoreException ce)
    {
      Log.logException(ce, CorePlugin.getPluginId());
    }
  }

  /* (non-Javadoc)
   * @see com.jaltatia.sce.core.internal.SCENature#deconfigure()
   */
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
