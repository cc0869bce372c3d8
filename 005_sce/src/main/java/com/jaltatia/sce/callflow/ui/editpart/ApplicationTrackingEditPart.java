package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Next;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeItemEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.TemplateNodeEditPolicy;

/**
 * The controller for the application tracking node.
 */
public class ApplicationTrackingEditPart extends FlowNodeEditPart {

    // Gets the image path for the tracking node
    protected String getImagePath() {
      return "apptracking.gif";
    }
        
    /**
     * Installs edit policies for application tracking edit part.
     */
    protected void createEditPolicies() {
        super.createEditPolicies();

        // The generic item policy is used because this node carries no implicit variables.
        installEditPolicy("FlowNodeRole", new FlowNodeItemEditPolicy());
        installEditPolicy(TemplateNodeEditPolicy.TEMPLATE_NODE_ROLE,  new TemplateNodeEditPolicy());
    }

    /**
     * Initializes the application tracking model by adding the details of this
     * tracking node and assigning these details to the model, if the model
     * does not have details yet.
     */
    protected void initModel() {
        super.initModel();

        // Create node details if they don't already exist
        IAppFlowNode tracking = (IAppFlowNode)getModel();
        // Details are built only once. Nodes loaded with existing details keep them, and no second
        // "Next" child is added.
        if (tracking.getNodeDetails() == null) {
            FlowNodeItemMap mapping = 
                FlowNodeItemMap.getInstance();
            String itemClass = 
                mapping.getItemClassName(tracking.getClass().getName());
            // A node class with no mapped item class gets no details and no children.
            if (itemClass != null) {

                // Create the node details flow item
                IRootFlowItem details = null;
                try {
                    details = 
                        (IRootFlowItem)CallflowPlugin.getDefault().
                        newInstance(itemClass, null, null);
                } catch (Exception ex) {
                    // A failed instantiation is only logged. The node is left without details, and
                    // the next initModel tries again.
                    Log.logException(ex, CallflowUiPlugin.getPluginId());
                }

                // Attach the details and add the "Next" child flow item
                if (details != null) {

                    tracking.setNodeDetails(details);

                    // The tracking node's single exit is named "Next". Compare the data node,
                    // whose exit is named "Default".
                    Next next = new Next();
                    next.setProperty("Name", "Next");
                        
                    details.addChild(next);
                }
            }
        }
    }    
}
