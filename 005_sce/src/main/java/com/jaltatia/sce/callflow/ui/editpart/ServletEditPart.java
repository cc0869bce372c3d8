package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.GoTo;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeItemEditPolicy;

/**
 * Edit part used to edit Servlet entries of the application flow.
 */
public class ServletEditPart extends FlowNodeEditPart
{
	/** Returns the node's image file name. */
	@Override
	protected String getImagePath()
	{
		return "servlet.gif";
	}

	/** Installs edit policies on the edit part. */
	@Override
	protected void createEditPolicies()
	{
		super.createEditPolicies();
		installEditPolicy("FlowNodeRole", new FlowNodeItemEditPolicy());
	}

	/** Initializes model with default values. */
	@Override
	protected void initModel()
	{
		super.initModel();
		IAppFlowNode servlet = (IAppFlowNode)getModel();
		// Details are created only once, so existing details and their children are kept.
		if (servlet.getNodeDetails() == null)
		{
			FlowNodeItemMap mapping = FlowNodeItemMap.getInstance();
			String itemClass = mapping.getItemClassName(servlet.getClass().getName());
			// Here we are creating root flow item used to represent details
			// of the servlet in the workflow
			if (itemClass != null)
			{
				IRootFlowItem details = null;
				try
				{
					details = (IRootFlowItem)CallflowPlugin.getDefault().newInstance(
						itemClass, null, null);
				}
				catch (Exception e)
				{
					// log and ignore
					Log.logException(e,CallflowUiPlugin.getPluginId());					
				}
				// On a failed instantiation the error is logged and the node stays without
				// details.
				if (details != null)
				{
					servlet.setNodeDetails(details);
					// add default goto
					GoTo next = new GoTo();
					next.setProperty("Name", "Default");
					details.addChild(next);
				}
			}
		}
	}
}
