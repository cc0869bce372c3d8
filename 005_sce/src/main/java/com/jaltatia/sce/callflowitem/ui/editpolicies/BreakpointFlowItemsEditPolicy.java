/*
 * Answers delete requests on a flow-item tree edit part with an undoable command that removes the
 * debugger breakpoint kept for that item. The delete command gathers the breakpoint's keys
 * (project name, servlet class name and item id) and the data needed to re-create it (Java file,
 * tree label, type) from the host and the callflow controller. The nested command removes the
 * breakpoint only if one exists and records that, so undo re-adds only a breakpoint it actually
 * removed. Other requests fall through to the superclass.
 */
package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.debug.BreakpointManager;
import com.jaltatia.sce.core.debug.model.FlowBreakpoint.BreakpointType;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class BreakpointFlowItemsEditPolicy extends AbstractEditPolicy {
	
	/**
	 * Key under which this policy is installed on an edit part; the string serves only as an
	 * identifier.
	 */
	public static final Object ROLE = "Breakpoint";//NON-NLS-1$

	
	public Command getCommand(Request request) {
		// Only REQ_DELETE is handled here; AbstractEditPolicy returns null for anything else, so
		// this policy contributes nothing to other requests.
		if(request.getType().equals(RequestConstants.REQ_DELETE))
			return getDeleteCommand(request);
		return super.getCommand(request);
	}
	
	
	private Command getDeleteCommand(Request request) {
		// Deleting the flow item removes its breakpoint, if any.
		
		FlowItemTreeEditPart editPart = (FlowItemTreeEditPart)getHost();
		// The item's flow object id is the per-item part of the breakpoint key, alongside the
		// project name and class name.
		IFlowItem flowItem = (IFlowItem)getHost().getModel();
		int id = flowItem.getFlowObjectId();
		
		// Only the project's name is passed on, as part of the breakpoint key.
		IProject project = (IProject)editPart.getAdapter(IProject.class);
		

		IAppFlowNode flowNode = flowItem.getRoot().getFlowNode();
		ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
		// The servlet class generated for the item's root flow node is the class the breakpoint is
		// registered against.
		String fullClassName = ctrl.getServletClass(flowNode);
		
		// The Java file and the label below are not used to find the breakpoint; they are kept
		// only so undo can re-create it.
		IFile javaFile = ctrl.getFlowNodeJavaFile(flowNode);
		String display = editPart.getText();
		// DATA_ITEM is the type given to the breakpoint if undo re-adds it.
		BreakpointFlowItemCommand cmd = new BreakpointFlowItemCommand(
				javaFile, project.getName(), 
				fullClassName, id, 
				display,  
				BreakpointType.DATA_ITEM);
		
		return cmd;
	}
	
	private static class BreakpointFlowItemCommand extends Command
	{
	    
		private final IResource resource;
	    private final String projectName;
	    private final String fullClassName;
	    private final int id;
	    private final String display;
	    private final BreakpointType type;
	    /**
	     * Set by execute or redo only when a breakpoint was present; undo reads it so it never
	     * adds a breakpoint for an item that had none.
	     */
	    private boolean wasRemoved = false;
	    
	    public BreakpointFlowItemCommand (IResource resource, String projectName,
	    		String fullClassName, int id,
	    		String display, 
	    		BreakpointType type)
	    {
	        this.resource = resource;
	        this.projectName = projectName;
	        this.fullClassName = fullClassName;
	        this.id = id;
	        this.display = display;
	        this.type = type;
	    }
	    
	    public boolean canExecute()
	    {
	        // Always executable, so a missing breakpoint never blocks the surrounding delete.
	        return true;
	    }
	    
	    public void execute()
	    {
	    	// Removal happens only after an existence check on the same three keys.
	    	if (BreakpointManager.getInstance().breakpointExists(projectName, fullClassName, id))
				{
					BreakpointManager.getInstance().removeBreakpoint(projectName, fullClassName, id);
					wasRemoved = true;
				}
	    }
	    
	    public void undo()
	    {
	    	if (wasRemoved)
	    		BreakpointManager.getInstance().addBreakpoint(resource, projectName, fullClassName,id, display, type);	    	
	    }
	    
	    public void redo()
	    {
	    	//Safety.
	    	if (BreakpointManager.getInstance().breakpointExists(projectName, fullClassName, id))
	    	{
	    		// Redo repeats execute's check because the breakpoint may have changed between
	    		// undo and redo.
	    		BreakpointManager.getInstance().removeBreakpoint(projectName, fullClassName, id);
	    		wasRemoved = true;
	    	}
	    }
	    
	}

}
