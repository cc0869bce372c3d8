package com.jaltatia.sce.core;

import org.eclipse.ui.IStartup;

/**
 * Early startup hook; performs no work.
 */
public class CoreStartup implements IStartup
{

  /**
   * Present only so the plug-in is activated at workbench startup; the body is intentionally
   * empty.
   */
  public void earlyStartup()
  {    
  }
}
