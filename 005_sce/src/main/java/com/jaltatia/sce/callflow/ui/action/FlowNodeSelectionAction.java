package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;

import java.util.List;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This is the superclass for Actions that only work on a selected Flow Node in the Flow
 * Diagram view.
 *
 */
abstract class FlowNodeSelectionAction extends SelectionAction {
    
    public FlowNodeSelectionAction(IWorkbenchPart part)
    {
        super(part);
    }
  
    /**
     * @return Get the current selected Flow Node edit part or null if any other item, type of 
     * selection is present in the selection.     
     */
    protected FlowNodeEditPart getSelectedFlowNodeEditPart() {
        
        // Stays null unless exactly one object is selected and that object is a FlowNodeEditPart.
        FlowNodeEditPart editPart = null;
        
        ISelection selection = getSelection();
        if ( selection != null)
        { 
            if (selection instanceof IStructuredSelection)
            {
                // if this is a structured selection, then it may contain 1 item
                // that is a Flow Node
                IStructuredSelection structuredSelection = 
                       (IStructuredSelection)selection;
                
                List selections = structuredSelection.toList();
                // Multi-selections return null even when every item is a flow node.
                if (selections.size() == 1)
                {
                    Object obj = selections.get(0); 
                    if (obj instanceof FlowNodeEditPart)
                    {
                        editPart = (FlowNodeEditPart)obj;
                    }
                }
            }
        }        
        
        return editPart;        
    }
}
