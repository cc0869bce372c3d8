/*
 * Attaches a context help ID to an SWT control through the workbench help system, which is fetched
 * lazily and kept in a static field.
 */
package com.jaltatia.ade.common.core.ui.help;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ContextHelpSystem
{
   private static IWorkbenchHelpSystem _helpSystem = null;

   public static void setHelp(Control control, String contextHelpID)
   {
      getHelpSystem().setHelp(control, contextHelpID);
   }

   private static IWorkbenchHelpSystem getHelpSystem()
   {
      if (_helpSystem == null)
      {
         // Needs a running workbench; the first call fetches it and later calls reuse it.
         _helpSystem = PlatformUI.getWorkbench().getHelpSystem();
      }
      return _helpSystem;
   }

}
