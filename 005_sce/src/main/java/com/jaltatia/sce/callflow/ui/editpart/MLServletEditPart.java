/*
 * Edit part for a servlet flow node, drawn with the servlet image and reported under the model
 * name VXMLServlet. When the model is initialised without node details, it builds them lazily. The
 * item class mapped to the model's runtime class is instantiated through the plugin and attached,
 * then given a Submit child named Next.
 */
package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Submit;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeItemEditPolicy;

public class MLServletEditPart extends FlowNodeEditPart {

	@Override
	protected String getImagePath() {
		return "vxmlservlet.gif"; //$NON-NLS-1$
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy("FlowNodeRole", new FlowNodeItemEditPolicy());
	}

	@Override
	protected void initModel() {
		super.initModel();
		
		IAppFlowNode servlet = (IAppFlowNode)getModel();
		if (servlet.getNodeDetails() == null) {
			// lazy build of internal nodes
			FlowNodeItemMap mapping = FlowNodeItemMap.getInstance();
			String itemClass = mapping.getItemClassName(((Object)servlet).getClass().getName());
			if (itemClass != null) {
				IRootFlowItem details = null;
				try {
					details = (IRootFlowItem)CallflowPlugin.getDefault().newInstance(itemClass, null, null);
				} catch (Exception e) {
					// A failed instantiation is only logged; details stays null and the node is
					// left without details.
					Log.logException(e, CallflowUiPlugin.getPluginId());
				}
				if (details != null) {
					// Apply the new node to the servlet
					servlet.setNodeDetails(details);
					// Add default child items
					Submit next = new Submit();
					// Reached only for freshly created details, so details already on the node
					// never get an extra Next child.
					next.setProperty("Name", "Next"); //$NON-NLS-1$ //$NON-NLS-2$
					details.addChild(next);
				}
			}
		}
	}

	@Override
	protected String getModelName() {
		return "VXMLServlet";
	}
}
