/*
 * A callback that is handed an editor part after it opens.
 */
package com.jaltatia.sce.core;

import org.eclipse.ui.IEditorPart;

public interface IEditorOpenObserver
{
  public void observe(IEditorPart openedEditor);
}
