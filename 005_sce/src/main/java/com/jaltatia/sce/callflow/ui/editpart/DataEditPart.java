package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.LocalVariables;
import com.jaltatia.sce.callflow.internal.flowitem.Next;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.CreateNotifyEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.ImpVarContainerPasteNotifyEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableContainerEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.TemplateNodeEditPolicy;

/**
 * The controller for the data collect node.
 */
public class DataEditPart extends FlowNodeEditPart {

    /**
     * Creates a new instance of DataEditPart.
     */
    public DataEditPart() {
        // The constructor adds nothing beyond the base class constructor.
        super();
    }

    /**
     * Returns the path to the image for data collect node.
     */
    protected String getImagePath() {
        return "datacollect.gif";
    }

    /**
     * Installs edit policies for data edit part.
     */
    protected void createEditPolicies() {
        super.createEditPolicies();

        // Data collect nodes hold implicit variables, so the container policy takes the place of
        // the plain item policy.
        installEditPolicy("FlowNodeRole", new ImplicitVariableContainerEditPolicy());
        installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());
        installEditPolicy(TemplateNodeEditPolicy.TEMPLATE_NODE_ROLE, new TemplateNodeEditPolicy());
        // This policy runs after a create action, using the paste notify variant for implicit
        // variable containers.
        installEditPolicy(CreateNotifyEditPolicy.ROLE_POST_CREATE, new ImpVarContainerPasteNotifyEditPolicy());
    }

    /**
     * Initializes the data collection model by adding the details of this
     * node and assigning these details to the model, if the model does not
     * have details yet.
     */
    protected void initModel() {
        super.initModel();

        // Create node details if they don't already exist
        IAppFlowNode localVariablesNode = (IAppFlowNode)getModel();
        // Details are created only for new nodes. A model loaded with existing details keeps its
        // children and gets no duplicates.
        if (localVariablesNode.getNodeDetails() == null) {
            FlowNodeItemMap mapping = 
                FlowNodeItemMap.getInstance();
            String itemClass = 
                mapping.getItemClassName(localVariablesNode.getClass().getName());
            if (itemClass != null) {

                // Create the node details flow item
                IRootFlowItem details = null;
                try {
                    details = 
                        (IRootFlowItem)CallflowPlugin.getDefault()
                            .newInstance(itemClass, null, null);
                } catch (Exception ex) {
                    // A failed instantiation is only logged. The node stays without details, and
                    // the children below are skipped.
                    Log.logException(ex, CallflowUiPlugin.getPluginId());
                }

                // Attach the details and add the child flow items
                if (details != null) {

                    localVariablesNode.setNodeDetails(details);

                    // Create local variables
                    LocalVariables localVariables = new LocalVariables();
                    localVariables.setProperty("Name", "LocalVariables");
                    details.addChild(localVariables);

                    // Create next
                    Next next = new Next();
                    // The data node's exit is named "Default". Tracking nodes name their exit
                    // "Next".
                    next.setProperty("Name", "Default");
                    details.addChild(next);
                }
            }
        }
    }
}
