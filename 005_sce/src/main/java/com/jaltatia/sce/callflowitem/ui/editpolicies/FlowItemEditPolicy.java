/*
 * Container policy for flow-item tree edit parts that turns drops and palette creations into model
 * commands. Dragging items from another parent builds one MoveCommand per part, dragging within
 * the host builds ReorderCommands, and creation builds CreateCommands; every position comes from
 * findIndexOfTreeItemAt, where -1 means no slot was found. Creation and reordering enforce the
 * host FlowItem's forced-first class, whose children must stay a leading run, and its forced-last
 * class, whose child must stay at the end. Any breach of these rules returns UnexecutableCommand
 * and refuses the whole request.
 */
package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.commands.CreateCommand;
import com.jaltatia.sce.callflow.ui.requests.NavigatorCreateRequest;
import com.jaltatia.sce.callflowitem.ui.cmd.MoveCommand;
import com.jaltatia.sce.callflowitem.ui.cmd.ReorderCommand;
import com.jaltatia.sce.core.ui.gef.RestrictedTreeContainerEditPolicy;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;

public class FlowItemEditPolicy extends RestrictedTreeContainerEditPolicy {

    /**
     * @return the add / reparent command.
     */
    protected Command getAddCommand(ChangeBoundsRequest req) {
        // The host's model becomes the new parent of every dragged item.
        IFlowItem newParent = (IFlowItem) getHost().getModel();
        int index = findIndexOfTreeItemAt(req.getLocation());
        CompoundCommand cmd = new CompoundCommand("Move Flow Items");
        List list = req.getEditParts();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            EditPart movedPart = (EditPart) iterator.next();
            IFlowItem movedItem = (IFlowItem) movedPart.getModel();
            // One rejected item makes the whole drag unexecutable, rather than just being skipped.
            if (!newParent.acceptChild(movedItem.getClass())) {
                return UnexecutableCommand.INSTANCE;
            }
            EditPart parent = movedPart.getParent();
            // The old parent is read from the moved part's current parent edit part.
            IFlowItem oldParent = (IFlowItem) parent.getModel();
            MoveCommand move = new MoveCommand();
            move.setNewParent(newParent);
            move.setMovedItem(movedItem);
            move.setOldParent(oldParent);
            if (index != -1) {
                // Post-increment keeps the dragged items consecutive in drag order, e.g. three
                // items dropped at 2 get 2, 3 and 4; with -1 no index is set.
                move.setIndex(index++);
            }
            cmd.add(move);
        }
        // An empty drag yields null, so this policy contributes no command.
        return cmd.size() == 0 ? null : cmd;
    }

    /**
     * @see org.eclipse.gef.editpolicies.ContainerEditPolicy#getCreateCommand(CreateRequest)
     * 
     * @return the create command
     */
    protected final Command getCreateCommand(NavigatorCreateRequest aRequest) {
        // container command for the new items.
        CompoundCommand parent = new CompoundCommand();

        // Each factory without a command from the superclass gets a regular create command.
        CreationFactory[] factories = aRequest.getFactories();
        for (CreationFactory factory : factories) {
            // Each factory gets its own child request so the superclass can judge each new object
            // separately.
            CreateRequest childRequest = aRequest.getNewRequest(factory);
            Command child = super.getCreateCommand(childRequest);
            if (child == null) {
                child = new CreateCommand();
                ((CreateCommand) child).setParent((IFlowItem) getHost().getModel());
                ((CreateCommand) child).setNewChild((IFlowItem) factory.getNewObject());
                ((CreateCommand) child).setIndex(findIndexOfTreeItemAt(aRequest.getLocation()));
                parent.add(child);
            }
        }
        // If no CreateCommand was built, the drop is refused outright.
        if (parent.getCommands().size() > 0) {
            return parent;
        } else {
            return UnexecutableCommand.INSTANCE;
        }
    }

    /**
     * Deal with a normal (not navigator) creation, keeping forced-first and
     * forced-last children in their places.
     * @return Command
     */
    protected Command getCreateCommand(CreateRequest aRequest) {

        if (aRequest instanceof NavigatorCreateRequest) {
            Command command = getCreateCommand((NavigatorCreateRequest) aRequest);
            return command;
        }
        // A command from the superclass is used as-is, and the forced-first and forced-last rules
        // below are skipped.
        Command cmd = super.getCreateCommand(aRequest);
        if (cmd != null) {
            return cmd;
        }
        IFlowItem host = (IFlowItem) getHost().getModel();

        List<IFlowItem> children = host.getChildren();
        // lastIndex is the child count, i.e. the slot just past the last child.
        int lastIndex = children.size();

        int index = findIndexOfTreeItemAt(aRequest.getLocation());

        if (lastIndex > 0) {
            Class lastChildClass = children.get(lastIndex - 1).getClass();

            // Example: with 4 children whose last is of the forced-last class, a drop at 4 is
            // refused and a drop with no slot (-1) becomes 3, just before that child.
            if (host instanceof FlowItem && lastChildClass.equals( ((FlowItem) host).getChildForcedLast())) {
                if (index >= lastIndex) {
                    return UnexecutableCommand.INSTANCE;
                } else if (index == -1) {
                    index = lastIndex - 1;
                }
            }
        }
        if (host instanceof FlowItem && ((FlowItem) host).getChildForcedFirst() != null && children.size() > 0) {
            Class clazzToMatch = ((FlowItem) host).getChildForcedFirst();

            // Find the top of the list where all items match the class.
            int foundIndex = -1;
            // foundIndex ends at the last child of the leading forced-first run, or stays -1 if
            // the first child is of another class; e.g. children A, A, B with A forced first give
            // 1.
            for (int topIndex = 0; topIndex < children.size()
                    && children.get(topIndex).getClass().equals(clazzToMatch); topIndex++)
                foundIndex = topIndex;

            // A new forced-first item may go no lower than foundIndex + 1 (2 in that example), and
            // with no slot it is placed there, at the end of the run.
            if (aRequest.getNewObject().getClass().equals(clazzToMatch)) {
                if (index > foundIndex + 1) {
                    return UnexecutableCommand.INSTANCE;
                } else if (index == -1) {
                    index = foundIndex + 1;
                }
            }
            // Other items may not be inserted among the forced-first items.
            else if (index != -1 && index <= foundIndex) {
                return UnexecutableCommand.INSTANCE;
            }
        }

        CreateCommand create = new CreateCommand();
        create.setParent((IFlowItem) getHost().getModel());
        create.setNewChild((IFlowItem) aRequest.getNewObject());
        // index can still be -1 here when no rule fixed a position.
        create.setIndex(index);
        return create;
    }

    /** @see ContainerEditPolicy#getMoveChildrenCommand
     * @param request the reparenting request
     * @return Command
     */
    protected Command getMoveChildrenCommand(ChangeBoundsRequest request) {
        CompoundCommand command = new CompoundCommand();
        List editparts = request.getEditParts();
        // The host's child edit parts, before the move, give each dragged part's old position.
        List children = getHost().getChildren(); //original list of children
        int newIndex = findIndexOfTreeItemAt(request.getLocation());

        IFlowItem host = (IFlowItem) getHost().getModel();
        List<IFlowItem> childrenModel = host.getChildren();
        int lastIndex = childrenModel.size();
        Class lastChildClass = childrenModel.get(lastIndex - 1).getClass();

        // The same forced-last rule as for creation: nothing may be dropped at or after the end,
        // and no slot means just before the last child.
        if (host instanceof FlowItem && lastChildClass.equals( ((FlowItem) host).getChildForcedLast())) {
            if (newIndex >= lastIndex) {
                return UnexecutableCommand.INSTANCE;
            } else if (newIndex == -1) {
                newIndex = lastIndex - 1;
            }
        }
        // Stays -1 when there is no forced-first class, so the run checks below reject nothing.
        int foundIndex = -1;
        if (host instanceof FlowItem && ((FlowItem) host).getChildForcedFirst() != null) {
            Class clazzToMatch = ((FlowItem) host).getChildForcedFirst();

            // Find the top of the list where all items match the class.

            for (int topIndex = 0; topIndex < childrenModel.size()
                    && childrenModel.get(topIndex).getClass().equals(clazzToMatch); topIndex++)
                foundIndex = topIndex;
        }

        for (int i = 0; i < editparts.size(); i++) {
            EditPart child = (EditPart) editparts.get(i);
            int oldIndex = children.indexOf(child);
            // The forced-last child cannot itself be moved from the final position.
            if (oldIndex == lastIndex - 1 && child.getModel().getClass().equals( ((FlowItem) host).getChildForcedLast())) {
                return UnexecutableCommand.INSTANCE;
            }
            // Other classes may not land inside the forced-first run, and forced-first items may
            // not land past the slot just after it.
            if (!child.getModel().getClass().equals( ((FlowItem) host).getChildForcedFirst())) {
                if (newIndex >= 0 && newIndex <= foundIndex)
                    return UnexecutableCommand.INSTANCE;
            } else if (newIndex > foundIndex + 1) {
                return UnexecutableCommand.INSTANCE;
            }

            // Dropping a child at its own position or right after it would not move it.
            int tempIndex = newIndex;
            // Example: a child at 2 dropped at 2 or 3 stays where it is, and the whole request is
            // refused.
            if (oldIndex == tempIndex || oldIndex + 1 == tempIndex) {
                return UnexecutableCommand.INSTANCE;
            }
            // Moving down, this part's target drops by one because its own removal shifts later
            // slots, e.g. from 1 dropped at 4 gives 3; moving up keeps the target and bumps
            // newIndex so the next dragged part lands below this one.
            if (oldIndex <= tempIndex) {
                tempIndex--;
            } else {
                newIndex++;
            }

            // One ReorderCommand per dragged part, all executed and undone together in the
            // compound.
            ReorderCommand cmd = new ReorderCommand();
            cmd.setChild((IFlowItem) child.getModel());
            cmd.setParent((IFlowItem) getHost().getModel());
            cmd.setNewIndex(tempIndex);
            command.add(cmd);
        }
        return command;
    }

}
