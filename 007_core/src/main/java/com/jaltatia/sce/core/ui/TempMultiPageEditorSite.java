package com.jaltatia.sce.core.ui;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * Site of an editor nested in a {@link TempMultiPageEditorPart}.
 */
public class TempMultiPageEditorSite extends MultiPageEditorSite
{
   /**
    * This only narrows the parent to TempMultiPageEditorPart and otherwise behaves as a
    * MultiPageEditorSite.
    */
   public TempMultiPageEditorSite(TempMultiPageEditorPart multiPageEditor, IEditorPart editor)
   {
      super(multiPageEditor, editor);
   }
}
