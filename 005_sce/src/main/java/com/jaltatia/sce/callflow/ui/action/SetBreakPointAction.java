/*
 * Adds or removes a debugger breakpoint for the selected flow node, keyed by the project name and
 * the servlet class that the callflow controller maps the node to. handleSelectionChanged follows
 * reference chains to the target node, sets the label to Add or Remove depending on whether that
 * breakpoint exists, and records whether the action may run. calculateEnabled adds vetoes for the
 * node named AppRoot and for symbolic nodes. run toggles the breakpoint, then refreshes the part
 * and repeats handleSelectionChanged so the label follows the new state.
 */
package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.appflow.Data;
import com.jaltatia.sce.callflow.internal.appflow.Module;
import com.jaltatia.sce.callflow.internal.appflow.SymbolicNode;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.core.debug.BreakpointManager;
import com.jaltatia.sce.core.debug.model.FlowBreakpoint;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Global breakpoint handler.  Adds or removes a breakpoint from the selected
 * model.
 */
public class SetBreakPointAction extends FlowNodeSelectionAction {
	
	/**
	 * Set by handleSelectionChanged when the selection resolves to a non-null node; false until
	 * the first selection change.
	 */
	private boolean enableAction = false;
	
	/**
	 * Builds a new SetBreakPointAction object for the given IWorkbenchPart.
	 * @param part The associated IWorkbenchPart 
	 */
	public SetBreakPointAction(IWorkbenchPart part) {
		super(part);
		setId("setbreakpoint");
		setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), "breakpoint.gif"));
		setHoverImageDescriptor(getImageDescriptor());
		setText("Add/Remove Breakpoint");
		setToolTipText("Add/Remove a breakpoint");
	}
	
	@Override
	protected boolean calculateEnabled() {
		FlowNodeEditPart editPart = getSelectedFlowNodeEditPart();
		if ( editPart != null ) {
		    IAppFlowNode flowNode = (IAppFlowNode) editPart.getModel();
	        
            // We do not want to set breakpoints on the application root.
			if ( flowNode.getProperty("Name").equals("AppRoot") ) {
			    return false;
			} else if ( flowNode instanceof SymbolicNode ) {
                return false;
			}
		}
		return enableAction;
	}

	public void run() {
		super.run();
		FlowNodeEditPart editPart = getSelectedFlowNodeEditPart();
		// run works on the selected part's own model, not on the node reached through references
		// as handleSelectionChanged does.
		IAppFlowNode flowNode = (IAppFlowNode) editPart.getModel();
		
		ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
		String fullClassName = ctrl.getServletClass(flowNode);
		String projectName = editPart.getProject().getName();
		IFile javaFile = ctrl.getFlowNodeJavaFile((IAppFlowNode) editPart.getModel());
		FlowBreakpoint.BreakpointType type;
		
        // The breakpoint type follows the node class: Data gives DATA_NODE, Module gives
        // MODULE_NODE, and any other node gives FORM_NODE.
        if ( flowNode instanceof Data ) {
            type = FlowBreakpoint.BreakpointType.DATA_NODE;
        } else if ( flowNode instanceof Module ) {
            type = FlowBreakpoint.BreakpointType.MODULE_NODE;
        } else {
            type = FlowBreakpoint.BreakpointType.FORM_NODE;
        }
		
		// The same project and class-name key decides both the add and the remove branch, so each
		// run flips the breakpoint's existence.
		if(!BreakpointManager.getInstance().breakpointExists(projectName, fullClassName))
		{
			BreakpointManager.getInstance().addBreakpoint(javaFile, projectName, fullClassName, type);
	
		}
		else
		{
			BreakpointManager.getInstance().removeBreakpoint(projectName, fullClassName);
		}

		// Refreshing the part redraws it with the changed breakpoint state, and
		// handleSelectionChanged then recomputes the Add or Remove label.
		editPart.refresh();
		handleSelectionChanged();
	}

	@Override
	protected void handleSelectionChanged() {
		enableAction = false;

		FlowNodeEditPart editPart = getSelectedFlowNodeEditPart();
		if(editPart != null)
		{
			IAppFlowNode node = (IAppFlowNode)editPart.getModel();
			while (node != null && node instanceof IFlowObjectReference)
			{
				node = (IAppFlowNode) ((IFlowObjectReference)node).getReferenceObject();
			}
			if(node != null)
			{
				ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();

				String fullClassName = ctrl.getServletClass(node);
				String projectName = editPart.getProject().getName();
				if(!BreakpointManager.getInstance().breakpointExists(projectName, fullClassName))
				{
					setText("Add Breakpoint");
				}
				else
				{
					setText("Remove Breakpoint");					
				}
				enableAction = true;
			}
		}
		super.handleSelectionChanged();
	}	
}
