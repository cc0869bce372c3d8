package com.jaltatia.sce.callflowitem.ui.action;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.ui.IWorkbenchPart;

/** 
 * A delete operation for flow items that will correctly handle multiple selections
 * where parent and children may be involved in the selection.
 */
public class DeleteFlowItemAction
  extends
    DeleteAction
{

  /*--Public-methods--------------------------------------------------------*/

  /**
   * Create a new delete action.
   * @param part workbench part
   */
  public DeleteFlowItemAction(IWorkbenchPart part)
  {
    super(part);
  }

  /**
   * @see org.eclipse.gef.ui.actions.DeleteAction#getSelectedObjects()
   */
  protected List getSelectedObjects()
  {
    List selection= super.getSelectedObjects();
    // A single selection has no parent/child overlap, so pruning only runs for two or more items.
    if (selection.size() > 1)
    {
      if (selection.get(0) instanceof EditPart)
      {
        // Deleting a child and its selected parent would send two deletes for the same subtree;
        // pruning keeps only the parent.
        selection= CopyFlowItemsSelectionAction.pruneIncludedItems(selection);
      }
    }
    return selection;
  }
}
