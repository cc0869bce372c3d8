package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.ui.CallflowClipboard;
import com.jaltatia.sce.core.ui.ICutPasteListener;
import com.jaltatia.sce.core.ui.XMLClipboard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/** 
 * Cuts the selected flow items to the clipboard and deletes them once pasted.
 */
public class CutFlowItemsSelectionAction
  extends 
    CopyFlowItemsSelectionAction
  implements
    ICutPasteListener
{
  /*--Implementation--------------------------------------------------------*/
  
  /**
   * Creates a cut action for EditPart selection in a workbench part.
   * @param part workbench part
   */
  public CutFlowItemsSelectionAction(IWorkbenchPart part)
  {
    super(part, CallflowConstants.CopyMode.CUT);
  }

  /**
   * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
   */
  protected void init()
  {
    // super.init() is not called, so only the Cut text, id and images set here apply.
    setText("Cut");
    setToolTipText("Cut items to the clipboard");
    setId(ActionFactory.CUT.getId());
    
    ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
    setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
    setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
    setEnabled(false);
  }
  
  /**
   * Registers the selection as a cut action.
   * @param selection a list of EditParts for the objects being copied.
   */
  protected void postCopy(List selection)
  {
    CallflowClipboard.getInstance(CallflowClipboard.ClipData.FLOW_ITEM).registerCut(getWorkbenchPart(), getSelection(), this);
    // Items are only marked, not deleted; deletion waits until the cut is pasted.
    markSelectionCut(selection);
  }  
  
  /**
   * Marks the selection as being cut.
   * @param selection the cut selection.
   */
  private void markSelectionCut(List selection)
  {
    Request request = new Request("mark cut");
    for(Object object : selection)
    {
      if(object instanceof EditPart)
      {
        sendFeedbackRequest((EditPart)object, true, request);
      }
    }
  }

  /**
   * Deletes the selected cut flow items.
   * @param selection the cut selection.
   * @param targetPart the workbench part the selection was pasted into.
   */
  public void cutSelectionPasted(ISelection selection, IWorkbenchPart targetPart)
  {
    IEditorPart targetEditor = targetPart.getAdapter(IEditorPart.class);
    IFile targetFile = targetEditor.getEditorInput().getAdapter(IFile.class);
    IFile sourceFile = getActiveFile();
    // Comparing the source and target files decides whether the cut variables still belong where
    // the items are pasted.
    boolean sameFile = sourceFile.equals(targetFile);
    boolean sameProject = sameFile ? true : sourceFile.getProject().equals(targetFile.getProject());    
    IStructuredSelection sel = (IStructuredSelection) selection;
    List<EditPart> epList = CopyFlowItemsSelectionAction.pruneIncludedItems(sel.toList());
    GroupRequest delRequest = new GroupRequest(RequestConstants.REQ_DELETE);
    delRequest.setEditParts(epList);
    // if the files or projects are the same, then set delete implicit variables to false
    if(sameFile || sameProject)
    {
      Map<String, Boolean> data = new HashMap<String, Boolean>();
      data.put("delete implicit variables", false);
      delRequest.setExtendedData(data);
    }
    // All deletes run as one compound command so a single undo restores every cut item.
    CompoundCommand delCommand = new CompoundCommand("Delete cut items");
    Iterator<EditPart> epIterator = epList.iterator();
    while(epIterator.hasNext())
    {
      delCommand.add(epIterator.next().getCommand(delRequest));
    }
    getCommandStack().execute(delCommand);
  }
  
  /**
   * Handles the cancellation of the cut operation.
   * @param selection the original nodes selected.
   */
  public void cutSelectionAborted(ISelection selection)
  {
    Request request = new Request("mark cut");
    for(Iterator it = ((IStructuredSelection)selection).iterator(); it.hasNext();)
    {
      Object object = it.next();
      if(object instanceof EditPart)
      {
        sendFeedbackRequest((EditPart)object, false, request);
      }
    }
    // After an abort the clipboard data is removed and Paste is updated so the cancelled items
    // cannot be pasted.
    XMLClipboard xmlClipboard = new XMLClipboard(null);
    xmlClipboard.clearData("flowitem");
    updatePasteAction();
  }
  
  /**
   * Helper to send a feedback request to an EditPart and all its children.
   * @param ep the parent EditPart.
   * @param show true to show feedback, false to erase.
   * @param request the feedback request.
   */
  private void sendFeedbackRequest(EditPart ep, boolean show, Request request)
  {
    if(show)
    {
      ep.showSourceFeedback(request);
    }
    else
    {
      ep.eraseSourceFeedback(request);
    }
    // Feedback is sent to the whole subtree so children of a cut part are marked and unmarked with
    // it.
    for(Object child : ep.getChildren())
    {
      sendFeedbackRequest((EditPart)child, show, request);
    }
  }
}
