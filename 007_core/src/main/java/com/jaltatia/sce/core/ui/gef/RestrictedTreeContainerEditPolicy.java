package com.jaltatia.sce.core.ui.gef;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.TreeContainerEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Extends TreeContainerEditPolicy to use the IGraphicalTreeItem2 (or IGraphicalTreeItem)
 * interface to allow/prevent the user from moving or adding an item into a tree.
 */
public class RestrictedTreeContainerEditPolicy extends TreeContainerEditPolicy {
    public static final String FILTER_CHILD_ITEM_ROLE = "filterChildItems";

    /**
     * Overrides getAddCommand to check the underlying IGraphicalTreeItem2 for
     * acceptance of the object being moved.
     * 
     * @see org.eclipse.gef.editpolicies.ContainerEditPolicy#getAddCommand(org.eclipse.gef.requests.ChangeBoundsRequest)
     */
    protected Command getAddCommand(ChangeBoundsRequest request) {
    	
    	// Only single-item drags are allowed; moving several parts at once is always refused.
    	List editPts = request.getEditParts();
    	
    	if(editPts.size() != 1) {
    		return UnexecutableCommand.INSTANCE;
    	}
    	
    	GraphicalTreeEditPart targetEditPart = (GraphicalTreeEditPart) getHost();
        IGraphicalTreeItem targetItem = targetEditPart.getTreeItem();
        Object movedItem = ((EditPart)editPts.get(0)).getModel();
            
        // The object-level check is preferred when it is there, with the type-level check as the
        // fallback.
        if(targetItem instanceof IGraphicalTreeItem2) {
        	if(!((IGraphicalTreeItem2)targetItem).canAcceptChild(movedItem)) {
        		return UnexecutableCommand.INSTANCE;
        	}
        } else {
        	if(!targetItem.canAcceptChildType(movedItem.getClass())) {
        		return UnexecutableCommand.INSTANCE;
        	}
        }
        
        // Null means this policy adds no command of its own and does not block the add.
        return null;
    }

    /**
     * Overrides getCreateCommand to check the underlying IGraphicalTreeItem2 for
     * acceptance of the object being created.
     * @see org.eclipse.gef.editpolicies.ContainerEditPolicy#getCreateCommand(org.eclipse.gef.requests.CreateRequest)
     */
    protected Command getCreateCommand(CreateRequest request) {
    	GraphicalTreeEditPart targetEditPart = (GraphicalTreeEditPart) getHost();
        IGraphicalTreeItem targetItem = targetEditPart.getTreeItem();
        
        if(targetItem instanceof IGraphicalTreeItem2) {
        	// Calling getNewObject asks the creation factory for a new instance just to test it.
        	if(!((IGraphicalTreeItem2)targetItem).canAcceptChild(request.getNewObject())) {
        		return UnexecutableCommand.INSTANCE;
        	}
        } else {
        	// The new object type is cast to Class, so a creation factory that returns any other
        	// type object fails here.
        	if(!targetItem.canAcceptChildType((Class) request.getNewObjectType())) {
        		return UnexecutableCommand.INSTANCE;
        	}
        }
        return null;
    }

    /**
     * Disables move operations for this part (MoveChildrenCommand is null).
     */
    protected Command getMoveChildrenCommand(ChangeBoundsRequest request) {
    	// Returns null so that reordering children inside this container contributes no command.
    	return null;
    }
}
