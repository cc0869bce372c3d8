/*
 * Switches an existing breakpoint on the selected flow node between enabled and disabled, using
 * the project-name and servlet-class key that the breakpoint manager holds. calculateEnabled
 * allows the action only when a breakpoint exists for the selected part's own model. run flips its
 * state, refreshes the part and reruns handleSelectionChanged. That method follows reference
 * chains to the target node and sets the label to Disable or Enable to match the current state.
 */
package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.core.debug.BreakpointManager;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Global breakpoint handler.  Provides enablement toggle for existing 
 * breakpoints.
 */
public class ToggleEnablementBreakPointAction extends FlowNodeSelectionAction {
	
	/**
	 * Builds a new ToggleEnablementBreakPointAction object.
	 * @param part The associated IWorkbenchPart
	 */
	public ToggleEnablementBreakPointAction(IWorkbenchPart part) {
		super(part);
		setId("setbreakpointenablement");
		setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), "breakpointdisabled.gif"));
		setHoverImageDescriptor(getImageDescriptor());
		// Initial label; handleSelectionChanged replaces it once the selection resolves to a node
		// that has a breakpoint.
		setText("Disable Breakpoint");
		setToolTipText("Enable/Disable a breakpoint");
	}
	
	@Override
	protected boolean calculateEnabled() {
		FlowNodeEditPart editPart = getSelectedFlowNodeEditPart();
		if ( editPart != null ) {
		    IAppFlowNode flowNode = (IAppFlowNode) editPart.getModel();
			ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
			String fullClassName = ctrl.getServletClass(flowNode);
			String projectName = editPart.getProject().getName();
			// Without a breakpoint for this node there is nothing to toggle, so the action stays
			// disabled.
			if(BreakpointManager.getInstance().breakpointExists(projectName, fullClassName)) {
				return true;
			}
		}
		return false;
	}
	
	public void run() {
		super.run();
		FlowNodeEditPart editPart = getSelectedFlowNodeEditPart();
		IAppFlowNode flowNode = (IAppFlowNode) editPart.getModel();
		
		ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
		String fullClassName = ctrl.getServletClass(flowNode);
		String projectName = editPart.getProject().getName();
		// Existence is checked again here; without a breakpoint, run only refreshes the part and
		// the label.
		if(BreakpointManager.getInstance().breakpointExists(projectName, fullClassName))
		{
			if(BreakpointManager.getInstance().breakpointEnabled(projectName, fullClassName))
			{
				BreakpointManager.getInstance().disableBreakpoint(projectName, fullClassName);
			}
			else
			{
				BreakpointManager.getInstance().enableBreakpoint(projectName, fullClassName);
			}
		}
		editPart.refresh();
		handleSelectionChanged();
	}

	@Override
	protected void handleSelectionChanged() {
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
				// When the resolved node has no breakpoint, the label keeps whatever text it had
				// before.
				if(BreakpointManager.getInstance().breakpointExists(projectName, fullClassName))
				{
					if(BreakpointManager.getInstance().breakpointEnabled(projectName, fullClassName))
					{
						setText("Disable Breakpoint");
					}
					else
					{
						setText("Enable Breakpoint");
					}					
				}
			}
		}
		super.handleSelectionChanged();
	}	
}
