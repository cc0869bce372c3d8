package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeConnectionEditPart;
import com.jaltatia.sce.callflow.ui.requests.RemoveBendpointsRequest;

import java.util.Iterator;

import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action that will remove all bendpoint information from a selected 
 * {@code FlowNodeConnectionEditPart}
 */
public class RedrawConnectorAction extends SelectionAction {

	public RedrawConnectorAction(IWorkbenchPart part) {
		super(part);
		setId("redrawBendpoints");
		setText("Re-layout Connection");
		setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), "connection.gif"));
		setToolTipText("Redraws the connection replacing all bendpoints with the default bendpoints " +
				"as determined by the connection router");
	}

	@Override
	protected boolean calculateEnabled() {
		ISelection selection = getSelection();
		if(selection==null||selection.isEmpty())return false;
		if(!(selection instanceof IStructuredSelection))return false;
		IStructuredSelection sel = (IStructuredSelection)selection;
		for(Iterator it=sel.iterator();it.hasNext();) {
			Object ep = it.next();
			// Any item in the selection that is not a connection disables the action, so run can
			// cast every element without checking.
			if(!(ep instanceof FlowNodeConnectionEditPart))return false;
		}
		return true;
	}
	
	public void run() {
		// All removals go into one compound command, so the whole selection is handled as a single
		// labelled command.
		CompoundCommand cmd = new CompoundCommand("Remove Bendpoints");
		Iterator it = ((IStructuredSelection)getSelection()).iterator();
		while (it.hasNext()) {
			FlowNodeConnectionEditPart ep = 
				(FlowNodeConnectionEditPart)it.next();
			cmd.add(ep.getCommand(new RemoveBendpointsRequest()));
		}
		// The command is run only if every part can run; this covers parts that returned no
		// command for the request. It is executed through the command stack.
		if (cmd.canExecute())
			execute(cmd);	
	}
}
