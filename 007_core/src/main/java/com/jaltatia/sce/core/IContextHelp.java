package com.jaltatia.sce.core;

/**
 * This class is responsible for binding context
 * labels to controls on Eclipse Dialogs. 
 */
public interface IContextHelp
{
  /**
   * Implementations attach the context help ids to their dialog's controls.
   */
  public abstract void bindContextHelp();
}
