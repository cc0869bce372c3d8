/*
 * Handles the create and delete item-node link requests for a flow-item edit part, where a link is
 * a connection in the application flow from the item's root flow node to another flow node.
 * Creating a link first asks the host for a delete-link command to clear any connection already
 * sourced at this item, then adds a CreateConnectionCommand to the named target node. The flow
 * item, application flow, root item and root flow node are looked up lazily and cached in fields
 * on first use. Other requests go to the superclass.
 */
package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.commands.CreateConnectionCommand;
import com.jaltatia.sce.callflow.internal.appflow.commands.DeleteConnectionCommand;
import com.jaltatia.sce.callflowitem.ui.requests.CreateItemNodeLinkRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * The EditPolicy for a FlowItem node link.
 */
public class FlowItemNodeLinkEditPolicy extends AbstractEditPolicy {

    /**
     * The edit policy's role.
     */
    public static final String ITEM_NODE_LINK_ROLE = "ItemNodeLinkRole";

    /**
     * Lazy caches filled by the getters below; once set, they are not looked up again.
     */
    private IRootFlowItem rootFlowItem = null;
    private IAppFlowNode flowNode = null;
    private IApplicationFlow appFlow = null;
    private IFlowItem flowItem = null;

    /*
     * @see org.eclipse.gef.editpolicies.EditPolicy#setHost(org.eclipse.gef.EditPart)
     */
    public void setHost(EditPart editpart) {
        // The superclass is set first so getHost() returns the new part before its model is
        // checked.
        super.setHost(editpart);
        if (!(getHost().getModel() instanceof IFlowItem))
            throw new IllegalStateException("This edit policy is only valid for EditParts that represent an IFlowItem"); //$NON-NLS-1$
    }

    /**
     * @return the IFlowItem model that we represent an editpart for.
     */
    protected IFlowItem getFlowItem() {
        if (flowItem == null)
            flowItem = (IFlowItem) getHost().getModel();
        return flowItem;
    }

    protected IApplicationFlow getApplicationFlow() {
        // Stays null while there is no flow item, so later calls retry the lookup.
        if (appFlow == null && getFlowItem() != null)
            appFlow = getFlowItem().getFlow();
        return appFlow;
    }

    /**
     * @return the IAppFlowNode of the root flow item.
     */
    protected IAppFlowNode getFlowNode() {
        if (flowNode == null && getRootFlowItem() != null)
            flowNode = getRootFlowItem().getFlowNode();
        return flowNode;
    }

    /**
     * @return the IRootFlowItem of the flow item.
     */
    protected IRootFlowItem getRootFlowItem() {
        if (rootFlowItem == null && getFlowItem() != null)
            rootFlowItem = getFlowItem().getRoot();
        return rootFlowItem;
    }

    /*
     * @see org.eclipse.gef.EditPolicy#getCommand(org.eclipse.gef.Request)
     */
    public Command getCommand(Request request) {
        // These strings must match the request types other policies send, such as the delete-link
        // request built by FlowItemComponentEditPolicy.
        if (request.getType().equals("create item-node link")) {
            // A create request must be a CreateItemNodeLinkRequest, or the cast fails.
            return createCreateItemNodeLinkCommand((CreateItemNodeLinkRequest) request);
        } else if (request.getType().equals("delete item-node link")) {
            return createDeleteItemNodeLinkCommand(request);
        }
        return super.getCommand(request);
    }

    private Command createCreateItemNodeLinkCommand(CreateItemNodeLinkRequest request) {
        CompoundCommand cmd = new CompoundCommand();
        // Routing the delete through the host lets every policy installed on it add its part of
        // the delete, not just this one.
        Request delRequest = new Request("delete item-node link");//NOSONAR
        // CompoundCommand.add ignores null, so with no existing connection only the creation
        // remains.
        cmd.add(getHost().getCommand(delRequest));
        cmd.add(createCreateItemNodeConnectionCommand(request));
        return cmd;
    }

    private Command createDeleteItemNodeLinkCommand(Request request) {
        IApplicationFlow flow = getApplicationFlow();
        // The old connection is found with the flow item itself as source, so the model must also
        // implement IFlowObjectReference.
        IConnection oldConnection = flow.getConnectionFromSource((IFlowObjectReference) getFlowItem());
        Command delCmd = null;
        if (oldConnection != null) {
            DeleteConnectionCommand cmd = new DeleteConnectionCommand();
            cmd.setFlow(flow);
            cmd.setConnection(oldConnection);
            delCmd = cmd;
        }
        // Null when there is no connection, so callers' compounds simply skip it.
        return delCmd;
    }

    private Command createCreateItemNodeConnectionCommand(CreateItemNodeLinkRequest request) {
        IApplicationFlow flow = getApplicationFlow();
        IAppFlowNode target = flow.findFlowNodeByName(request.getLinkedFormName());
        if (target == null) {
            // An unknown name makes this step unexecutable, which also makes the enclosing
            // compound unexecutable.
            System.err.println(this + " unable to find node named: " + request.getLinkedFormName());
            return UnexecutableCommand.INSTANCE;
        }
        CreateConnectionCommand cmd = new CreateConnectionCommand();
        cmd.setFlow(flow);
        // The source is the root's flow node, not the item; the item's id picks the source
        // terminal, giving each item its own outgoing terminal on that node.
        cmd.setSource(getFlowNode());
        cmd.setSourceTerminalId(getFlowItem().getFlowObjectId());
        cmd.setTarget(target);
        // The target terminal is the target node's own flow object id.
        cmd.setTargetTerminalId(target.getFlowObjectId());
        return cmd;
    }
}
