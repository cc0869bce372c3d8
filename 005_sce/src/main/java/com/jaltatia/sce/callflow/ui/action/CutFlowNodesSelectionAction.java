package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.ui.CallflowClipboard;
import com.jaltatia.sce.core.ui.ICutPasteListener;
import com.jaltatia.sce.core.ui.XMLClipboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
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
 * CutFlowNodesSelectionAction
 * 
 * This action extends CopyFlowNodesSelectionAction to implement cut
 * requests  
 * 
 * Also contains implementation of the "cutting" notification interface.
 * 
 *
 */
public class CutFlowNodesSelectionAction extends CopyFlowNodesSelectionAction
    implements ICutPasteListener {

    /**
     * Constructs a new Action instance.
     * 
     * @param part the editor part associated with this action.
     */
    public CutFlowNodesSelectionAction(IWorkbenchPart part) {
        // CUT mode is recorded in the clipboard XML so the paste side can treat the data as a
        // move.
        super(part, CallflowConstants.CopyMode.CUT);
    }

    /*
     * @see org.eclipse.gef.ui.actions.EditorPartAction#init()
     */
    @Override
    protected void init() 
    {
        // Don't call super's init() -- it sets the copy id and
        //   descriptors
        setText("Cut");
        setToolTipText("Cut nodes to the clipboard.");
        // Uses the workbench CUT id so the action is bound to the global Cut command.
        setId(ActionFactory.CUT.getId());

        ISharedImages sharedImages = 
        PlatformUI.getWorkbench().getSharedImages();
        setImageDescriptor(
                sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
        setDisabledImageDescriptor(
                sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
        
        setEnabled(false);
    }
    
    /**
     * Notifies the callflow clipboard that the copied data is a cut operation
     * that can be listened for paste and abort events, and marks the selection
     * as cut.
     * 
     * @see com.jaltatia.sce.callflow.ui.action.CopyFlowNodesSelectionAction#postCopy(java.util.List)
     */
    @Override
    protected void postCopy(List selection)
    {
        // Registers this action as the listener that is notified when the cut is pasted or
        // aborted.
        CallflowClipboard.getInstance(CallflowClipboard.ClipData.FLOW_NODE).registerCut(
            getWorkbenchPart(), getSelection(), this);
        markSelectionCut(selection);
    }

    /**
     * Ask each selected edit part to show its cut feedback.
     * 
     * @param selection 
     *                   The selected elements in the source editor
     */
    private void markSelectionCut(List selection)
    {
        // Get the source ep for each selected item
        Request request = new Request("mark cut");
        // Items that are not edit parts get no cut feedback.
        for (Iterator selIter = selection.iterator(); selIter.hasNext();) {
            Object object = selIter.next();
            if (object instanceof EditPart) {
                EditPart ep = (EditPart) object;
                ep.showSourceFeedback(request);
            }
        }
    }
    
    /**
     * Deletes the cut items from this editor once they have been pasted into
     * another editor. This method assumes that any source editpart supports
     * the "delete" request.
     * 
     * @see com.jaltatia.sce.core.ui.ICutPasteListener#cutSelectionPasted(ISelection, IWorkbenchPart)
     */
    public void cutSelectionPasted(ISelection selection, IWorkbenchPart targetPart)
    {
        LOGGER.debug("The cut selection has been pasted into another editor.  Now deleting the cut items");
        
        //
        // Make sure that the selection wasn't re-pasted into it's own editor.
        //
        if (targetPart != getWorkbenchPart())
        {
            // Get source and target file handles
            IEditorPart targetEditor = targetPart.getAdapter(IEditorPart.class);
            // Assumes the target part adapts to an editor whose input adapts to a file.
            IFile targetFile = targetEditor.getEditorInput().getAdapter(IFile.class);
            IFile sourceFile = getActiveFile();
            
            //  are the source and target editors from the same project?
            boolean sameProject  = sourceFile.getProject().equals(targetFile.getProject());
            
            // For each of the selected edit parts, issue a delete request.
            //  set extended data if source and target are coming from the same project
            IStructuredSelection sel = (IStructuredSelection)selection;
            // The whole selection is cast to EditPart; any other element causes a
            // ClassCastException.
            List<EditPart> epList = new ArrayList<EditPart>(sel.size());
            for (Iterator selIter = sel.iterator(); selIter.hasNext();) {
                epList.add( (EditPart)selIter.next());
            }
            GroupRequest delRequest = new GroupRequest("delete");
            delRequest.setEditParts(epList);
            //
            // Add extended data to request.
            //  *IF* the source and target are the in the same project, then EXCLUDE
            //  implicit variable definitions from the delete (ie, it is a move within the project).
            //  *IF* the source and target are in different projects, then INCLUDE
            //   implicit variable definitions from the delete
            //
            if (sameProject)
            {
                // In the same project this is a move, so implicit variable definitions are kept.
                LOGGER.debug("The cut selection has been pasted into a different flow editor "
                        + "in the same project.  Removing the nodes from this callflow, but "
                        + "preserving implicit variables.");
                
                Map<String, Boolean> data = new HashMap<String, Boolean>();
                data.put(
                        "delete implicit variables", false);
                delRequest.setExtendedData(data);
            }
            
            // Each edit part supports a delete request
            CompoundCommand delCommand = new CompoundCommand("Delete cut items");
            // All deletions run as one compound command, so a single undo restores every cut item.
            for (Iterator<EditPart> epIter= epList.iterator(); epIter.hasNext();) {
                delCommand.add(epIter.next().getCommand(delRequest));
            }
            getCommandStack().execute(delCommand);
        }
        else
        {
            // The cut items are deleted only after a paste into a different editor.
            LOGGER.error("The source and target editors are the same.  This case is not allowed.");
            throw new IllegalStateException("Cut/Paste in the same editor should be disallowed!");
        }
    }
    
    /**
     * Clears the cut marks from the source editor and clears the clipboard
     * when the cut operation is aborted.
     * 
     * @see com.jaltatia.sce.core.ui.ICutPasteListener#cutSelectionAborted(ISelection)
     */
    public void cutSelectionAborted(ISelection selection)
    {
        LOGGER.debug("The cut operation has been aborted.  Clearing feedback and clipboard");
        // Fire an "unmark cut" to all selected items in the source editor
        Request request = new Request("mark cut");
        for (Iterator selIter = ((IStructuredSelection)selection).iterator(); selIter.hasNext();) {
            Object object = selIter.next();
            if (object instanceof EditPart) {
                EditPart ep = (EditPart) object;
                ep.eraseSourceFeedback(request);
            }
        }
        
        //
        //  Clear the clipboard contents
        //
        XMLClipboard xmlClipboard = new XMLClipboard(null);
        // Clearing the data also disables paste once updatePasteAction refreshes it.
        xmlClipboard.clearData("flownode");
        updatePasteAction();
    }
}
