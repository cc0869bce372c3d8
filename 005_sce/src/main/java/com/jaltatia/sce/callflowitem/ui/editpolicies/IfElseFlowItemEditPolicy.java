package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.ElseCondition;
import com.jaltatia.sce.callflow.internal.flowitem.ElseIfCondition;
import com.jaltatia.sce.callflow.internal.flowitem.IfCondition;
import com.jaltatia.sce.callflow.internal.flowitem.SwitchCase;
import com.jaltatia.sce.callflow.internal.flowitem.SwitchDefault;
import com.jaltatia.sce.callflow.ui.requests.NavigatorCreateRequest;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Order Edit Policies for if else. This is subclass of FlowItemEditPolicy
 * which restrict to change order of nested objects.
 */
public class IfElseFlowItemEditPolicy extends FlowItemEditPolicy {

	/**
     * This method overrides getAddCommand 
     * 
     * @param req The ChangeBoundsRequest with add request. 
     * @return The command to create or unexecutable command.
     *  
     * 
     * @see org.eclipse.gef.requests.ChangeBoundsRequest.
     * @see org.eclipse.gef.commands.Command.
     * @see UnexecutableCommand
     */
	protected Command getAddCommand(ChangeBoundsRequest req) {
		// Only else, else-if, case and default children are checked. The first misplaced one makes
		// the whole drop unexecutable.
		for (Object o : req.getEditParts()) {
			Class cl = ((EditPart) o).getModel().getClass();
			if (restrictPosition(cl)) {
				int index = findIndexOfTreeItemAt(req.getLocation());
	            IFlowItem host = (IFlowItem)getHost().getModel();
	            List<IFlowItem> children = host.getChildren();
	            if (canAcceptItem(index, children, cl) == false){
					return UnexecutableCommand.INSTANCE;
				}
			}
		}
		return super.getAddCommand(req);
	}
	
	/**
     * This method overrides getCreateCommand 
     * 
     * @param req The CreateRequest.
     * @return The command to create or unexecutable command.
     *  
     * 
     * @see org.eclipse.gef.requests.CreateRequest.
     * @see org.eclipse.gef.commands.Command.
     * @see UnexecutableCommand
     */
	protected Command getCreateCommand (CreateRequest req) {
			// Navigator creates go to the overload for that request type and skip the position
			// rules below.
			if (req instanceof NavigatorCreateRequest) {
				Command command = getCreateCommand((NavigatorCreateRequest) req);
				return command;
			}
		
		Class cl = (Class) req.getNewObjectType();
		if (restrictPosition(cl)) {
			int index = findIndexOfTreeItemAt(req.getLocation());
			IFlowItem host = (IFlowItem)getHost().getModel();
	        List<IFlowItem> children = host.getChildren();
			if (canAcceptItem(index, children, cl) == false){
				return UnexecutableCommand.INSTANCE;
			}
		}
		return super.getCreateCommand(req);
	}

	/**
     * This method overrides getMoveChildrenCommand 
     * 
     * @param req The ChangeBoundsRequest with move request. 
     * @return The command to create or unexecutable command.
     *  
     * 
     * @see org.eclipse.gef.requests.ChangeBoundsRequest.
     * @see org.eclipse.gef.commands.Command.
     * @see UnexecutableCommand
     */
	protected Command getMoveChildrenCommand(ChangeBoundsRequest req) {
		for (Object o : req.getEditParts()) {
			Class cl = ((EditPart) o).getModel().getClass();
			if (restrictPosition(cl)) {
				int index = findIndexOfTreeItemAt(req.getLocation());
				IFlowItem host = (IFlowItem)getHost().getModel();
	            List<IFlowItem> children = host.getChildren();
	            if (canAcceptItem(index, children, cl) == false) {
					return UnexecutableCommand.INSTANCE;
				}
			}
		}
		return super.getMoveChildrenCommand(req);
	}

	/**
     * This method checks if component requires a check for a proper positioning. 
     * 
     * @param cl Class object representing component's class
     * 
     * @return True if component must be checked on position, false if not. 
     * 
     * @see java.lang.Class. 
     */
	private boolean restrictPosition(Class cl) {
		if (cl.equals(ElseCondition.class)
				|| cl.equals(ElseIfCondition.class)
				|| cl.equals(SwitchDefault.class)
				|| cl.equals(SwitchCase.class)) {
			return true;
		} else {
			return false;
		}
	}

	/**
     * This method checks whether component can be moved in If-Else structure or not. 
     * 
     * @param index Integer representing index of destination position in If-Else structure.
     * @param children List object containing all children of target's parent.
     * @param itemClass Object representing Class of component which will be checked.
     * 
     * @return True if component can be moved in If-Else structure. False in other case. 
     * 
     * @see java.util.List.
     * @see IFlowItem.
     * @see Class.
     */
	private boolean canAcceptItem (int index, List<IFlowItem> children, Class itemClass) {
		// An index of -1 means an append at the end, so before is the last child and after stays
		// null. An index of 0 leaves before null. For example, with 3 children and index 2, before
		// is child 1 and after is child 2.
		IFlowItem before = null;
		IFlowItem after  = null;
		
		//set items surrounding destination position
		if (index == -1 && !children.isEmpty()) {
			before = children.get(children.size()-1);
		} else if (index > 0) {
			before = children.get(index-1);
		}
		if (index >= 0 && children.size() > index) {
			after = children.get(index);
		}

		if (itemClass.equals(ElseCondition.class) || itemClass.equals(ElseIfCondition.class)) {
			//test the else and else if rules
			return testElseConditionRules(index, children, itemClass, before, after);
		} else if (itemClass.equals(SwitchDefault.class) || itemClass.equals(SwitchCase.class)) {
			//test the default and case rules
			return testSwitchConditionRules(index, children, itemClass, before, after);
		}
		return true;
	}

	/**
     * This method checks whether Else component on destination position can be put in If-Else 
     * structure or not.
     * 
     * @param index Integer representing index of destination position in If-Else structure.
     * @param children List object containing all children of target's parent.
     * @param itemClass Object representing Class of component which will be checked.
     * @param before Object representing IFlowItem which is before destination position.
     * @param after Object representing IFlowItem which is after destination position.
     * 
     * @return True if component can be moved in If-Else structure. False in other case. 
     * 
     * @see java.util.List.
     * @see Class.
     * @see IFlowItem.
     */
	private boolean testElseConditionRules(int index, List<IFlowItem> children, Class itemClass, 
			IFlowItem before, IFlowItem after) {
		// An else or else-if can never be first, and can never go into an empty container.
		if (index == 0) {
			return false;
		}
		if (index == -1 && children.isEmpty()) {
			return false;
		}
		
		// The previous sibling must be an IfCondition. Else and else-if classes count only if they
		// are subtypes of it.
		if (before == null || !(before instanceof IfCondition)) {
			return false;
		}
		
		// A plain else may not sit next to another else, and may not sit before an else-if.
		if (itemClass.equals(ElseCondition.class)) {
			//element preceding the insert location
			if ((before != null && before instanceof ElseCondition)
					|| (after != null && after instanceof ElseCondition)) {
				return false;
			}
			if (after != null && after instanceof ElseIfCondition) {
				return false;
			}
		}
		return true;
	}

	/**
     * This method checks whether Switch-Case component on destination position can be put in If-Else 
     * structure or not.
     * 
     * @param index Integer representing index of destination position in If-Else structure.
     * @param children List object containing all children of target's parent.
     * @param itemClass Object representing Class of component which will be checked.
     * @param before Object representing IFlowItem which is before destination position.
     * @param after Object representing IFlowItem which is after destination position.
     * 
     * @return True if component can be moved in If-Else structure. False in other case. 
     * 
     * @see java.util.List.
     * @see Class.
     * @see IFlowItem.
     */
	private boolean testSwitchConditionRules(int index, List<IFlowItem> children, Class itemClass,
			IFlowItem before, IFlowItem after) {
		// Default can never be first or go into an empty container, and no case may follow it.
		if (itemClass.equals(SwitchDefault.class)) {
			if (index == 0) {
				return false;
			}
			if (index == -1 && children.isEmpty()) {
				return false;
			}
			//within a switch case, default follows all case conditions
			if (after != null && after instanceof SwitchCase) {
				return false;
			} 
		} 
		// Case has no first-position rule, so it may be placed at index 0 or into an empty
		// container.
		if (itemClass.equals(SwitchCase.class)) {
			//Cannot place case conditions after default condition
			if (before != null && before instanceof SwitchDefault) {
				return false;
			}
		}
		return true;
	}

}
