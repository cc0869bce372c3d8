/*
 * Extends the multi-page editor so that each page switch is replayed to the GEF palette view as a
 * close and then an activation of this editor. This forces the palette to re-attach to the newly
 * shown page. Nested editors get their sites from TempMultiPageEditorSite.
 */
package com.jaltatia.sce.core.ui;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Temporary implementation of MultiPageEditorPart that re-notifies the GEF
 * palette view on page changes (affects cross-page palette interaction).
 */
public abstract class TempMultiPageEditorPart extends MultiPageEditorPart
{
   /**
    * Only one view id is listed; adding an id here makes pageChange notify that view the same way.
    */
   private final static String[] VIEWS_TO_NOTIFY = new String[] {
         "org.eclipse.gef.ui.palette_view", //$NON-NLS-1$
   };

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
    */
   protected void pageChange(int newPageIndex)
   {
      // The base switch runs first, so the listener sees the new page as the active one.
      super.pageChange(newPageIndex);
      IWorkbenchPage page = getSite().getPage();
      for (String viewId : VIEWS_TO_NOTIFY)
      {
         IViewReference viewRef = page.findViewReference(viewId);
         if (viewRef != null)
         {
            // getView(false) does not create or restore the view, so a palette that is not
            // instantiated yet is skipped.
            IViewPart paletteView = viewRef.getView(false);
            if (paletteView != null)
            {
               IPartListener listener = paletteView
                     .getAdapter(IPartListener.class);
               if (listener != null)
               {
                  // Close is sent before activate, so the palette drops its tie to this editor
                  // before rebinding to it.
                  listener.partClosed(this);
                  listener.partActivated(this);
               }
            }
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.part.MultiPageEditorPart#createSite(org.eclipse.ui.IEditorPart)
    */
   protected IEditorSite createSite(IEditorPart editor)
   {
      return new TempMultiPageEditorSite(this, editor);
   }
}
