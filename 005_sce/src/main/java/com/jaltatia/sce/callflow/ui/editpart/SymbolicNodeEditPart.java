package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.appflow.SymbolicNode;
import com.jaltatia.sce.callflow.internal.appflow.commands.AbstractFlowCommand;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowUIController;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.requests.HighlightRequest;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Controller for SymbolicNode views. The controller handles manipulation
 * performed on the figure and the model of the application flow symbolic nodes.
 */
public class SymbolicNodeEditPart extends FlowNodeEditPart {

    /** SetNodeReference property identifier. */
    private static final String PROP_REF_NODE_NAME = "Reference.Node.Name"; //$NON-NLS-1$

    /** Location property identifier. */
    private static final String PROP_NODE_LOCATION = "Location"; //$NON-NLS-1$

    /**
     * Default SymbolicNodeEditPart constructor.
     */
    public SymbolicNodeEditPart() {
        // The property list is rebuilt on each request, so the node-name combo reflects the flow's
        // current nodes.
        setStaticPropertyList(false);
    }

    @Override
    protected String getImagePath() {
        return "symbolicnode.gif"; //$NON-NLS-1$
    }

    @Override
    protected String getNodeLabel() {
        return new StringBuilder("(").append(getReferenceNodeName()) //$NON-NLS-1$
                .append(")").toString(); //$NON-NLS-1$
    }

    @Override
    protected void initModel() {
        // nothing to initialize.
    }

    @Override
    protected void createEditPolicies() {
        // create a selection edit policy for symbolic nodes.
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
                new SymbolicNodeSelectionEditPolicy());
        // Create a symbolic node edit policy for this symbolic node edit part
        installEditPolicy("SymbolicNodeEditPolicy", //$NON-NLS-1$
                new SymbolicNodeEditPolicy());
        // The superclass installs its policies first; the direct-edit role is cleared afterwards
        // so any policy it installed there is removed.
        super.createEditPolicies();
        // Direct edit is not supported by the symbolic node
        installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, null);
    }

    @Override
    protected void addPropertyDescriptors(final List<IPropertyDescriptor> propertyDescripotors) {
        // SetReferencedNode property descriptor.
        PropertyDescriptor descriptor = null;
        String propDisplay = "Node"; //$NON-NLS-1$
        // The combo values and the label provider come from two separate calls; both read the same
        // node-name set, so indices line up only while the flow is unchanged.
        descriptor = new ComboBoxPropertyDescriptor(PROP_REF_NODE_NAME, propDisplay, getFlowNodeLabelProvider()
                .getValues());
        descriptor.setLabelProvider(getFlowNodeLabelProvider());
        // Always incompatible, so the property is hidden when several parts are selected together.
        descriptor.setAlwaysIncompatible(true);
        descriptor
                .setDescription("The node in the application flow this symbolic node represents."); //$NON-NLS-1$
        propertyDescripotors.add(descriptor);

        // Add location property descriptor if the location information is
        // enabled
        if (isDisplayLocationInfo()) {
            propDisplay = "Location"; //$NON-NLS-1$
            descriptor = new PropertyDescriptor(PROP_NODE_LOCATION, propDisplay);
            descriptor.setAlwaysIncompatible(true);
            propertyDescripotors.add(descriptor);
        }
    }

    private String getReferenceNodeName() {
        String nodeName = ""; //$NON-NLS-1$

        // A null reference yields an empty name rather than a failure, so label and property
        // lookup work on unlinked nodes.
        IFlowObject refNode = ((SymbolicNode) getModel()).getReferenceObject();

        if (refNode != null) {
            nodeName = refNode.getProperty("Name"); //$NON-NLS-1$
        }
        return nodeName;
    }

    /**
     * Gets the ComboBoxPropertySourceLabelProvider that provides with the
     * values of all the app flow nodes name.
     * 
     * @return The ComboBoxPropertySourceLabelProvider that contains all the node
     *      names.
     */
    protected ComboBoxPropertySourceLabelProvider getFlowNodeLabelProvider() {
        // Start fill the drop down list by fetching all the node names.
        IApplicationFlow flow = ((IAppFlowNode) getModel()).getFlow();

        Set<String> names = null;
        if (flow != null) {
            ICallflowUIController controller = CallflowUiPlugin.getDefault().getController();
            // Node names are fetched from the plugin controller; with no flow the combo is empty.
            names = controller.getAppFlowNodeNames(flow, true);
        } else {
            names = Collections.emptySet();
        }
        // Create a label provider by the chosen values and return the
        // provider.
        ComboBoxPropertySourceLabelProvider labelProvider = new ComboBoxPropertySourceLabelProvider(
                null, names.toArray(new String[0]));

        return labelProvider;
    }

    @Override
    protected Object getItemPropertyValue(final String propId) {
        if (propId.equals(PROP_REF_NODE_NAME)) {
            String nodeName = getReferenceNodeName();
            // The combo stores an index, so the current name is mapped back to its position in the
            // freshly built value list.
            return new Integer(getFlowNodeLabelProvider().propStringToInt(nodeName));
        } else {
            return super.getItemPropertyValue(propId);
        }
    }

    @Override
    protected void setItemPropertyValue(final String id, final Object value) {
        if (id.equals(PROP_REF_NODE_NAME)) {

            // The index is turned back into a name and routed as a request, so the change goes
            // through the edit policy and its command chain.
            String nodeName = getFlowNodeLabelProvider().propIntToString(((Integer) value).intValue());
            performRequest(new SetNodeReferenceRequest(nodeName));
        } else {
            super.setItemPropertyValue(id, value);
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Both link and reference changes alter the shown name, so label and tooltip are refreshed
        // before the superclass sees the event.
        if (evt.getPropertyName().equals("LinkedNode")) { //$NON-NLS-1$
            refreshNodeLabel();
            refreshNodeToolTip();
        } else if (evt.getPropertyName().equals("ReferencedNodeID")) { //$NON-NLS-1$
            refreshNodeLabel();
            refreshNodeToolTip();
        }

        super.propertyChange(evt);
    }

    /**
     * A symbolic node add node reference edit policy.
     */
    private static final class SymbolicNodeEditPolicy extends AbstractEditPolicy {

        @Override
        public boolean understandsRequest(final Request req) {
            // An open request is only understood when the referenced node's edit part yields a
            // command; otherwise it is declined.
            if (req.getType().equals(RequestConstants.REQ_OPEN)) {
                // Check if there is someone to handle this request
                if (createOpenCommand(req) != null) {
                    return true;
                }
                return false;
            }
            return super.understandsRequest(req);
        }

        @Override
        public Command getCommand(final Request request) {
            Command retCommand = null;

            Object reqType = request.getType();

            if (reqType.equals(RequestConstants.REQ_OPEN)) {
                retCommand = createOpenCommand(request);
            } else if (reqType.equals(SetNodeReferenceRequest.SET_REFERENCE_REQUEST)) {
                retCommand = createSetReferenceCommand((SetNodeReferenceRequest) request);
            } else if (reqType.equals("clear highlighted flow object")) { //$NON-NLS-1$
                retCommand = getClearHighlightCommand(request);
            } else if (reqType.equals("highlight flow object")) { //$NON-NLS-1$
                retCommand = getSetHighlightCommand(request);
            } else if (reqType.equals(RequestConstants.REQ_DELETE)) {
                // Get the set reference command in order to remove the
                // reference in the model
                Command setRefCmd = new SetReferenceCommand((SymbolicNode) getHost().getModel(), null);
                // The reference is cleared first, then the old target's highlight is removed, then
                // the superclass deletion runs, so the target never keeps a highlight or a
                // reference to a deleted node.
                Command delCmd = super.getCommand(request);

                IFlowObject refNode = ((SymbolicNode) getHost().getModel()).getReferenceObject();
                if (refNode != null) {
                    // Create a clear highlight request in order to un-highlight the node.
                    setRefCmd = setRefCmd
                            .chain(getCommand(new HighlightRequest(
                                    "clear highlighted flow object", refNode.getFlowObjectId(), -1))); //$NON-NLS-1$
                }

                // Without a superclass delete command, only the reference clearing runs.
                retCommand = (delCmd != null) ? setRefCmd.chain(delCmd) : setRefCmd;
            } else {
                retCommand = super.getCommand(request);
            }

            return retCommand;
        }

        private Command getSetHighlightCommand(final Request request) {
            // Highlighting is handled by the parent container, which owns the figures of all
            // nodes.
            return getHost().getParent().getCommand(request);
        }

        private Command getClearHighlightCommand(final Request request) {
            return getHost().getParent().getCommand(request);
        }

        private Command createSetReferenceCommand(final SetNodeReferenceRequest request) {
            CompoundCommand cmd = new CompoundCommand();

            // get the symbolic node.
            SymbolicNode symbolicNode = (SymbolicNode) getHost().getModel();
            // Read before the new reference is set, so the clear-highlight request targets the
            // previous node.
            int oldRefId = symbolicNode.getReferenceObjectId();

            // Find the related node by the node name or the node id stored in
            // the request.
            IApplicationFlow flow = symbolicNode.getFlow();
            IAppFlowNode refNode = null;
            // An id of -1 means the request was built from a name; otherwise the id lookup must
            // resolve to a flow node.
            if (request.getRefNodeId() == -1) {
                refNode = flow.findFlowNodeByName(request.getReferenceNodeName());
            } else {
                IFlowObject object = flow.findFlowObject(request.getRefNodeId());
                Assert.isTrue(object instanceof IAppFlowNode);
                refNode = (IAppFlowNode) object;
            }
            // -1 marks "no reference" for the highlight request and the change events.
            int refNodeId = (refNode != null) ? refNode.getFlowObjectId() : -1;

            // We expect a non symbolic flow node
            Assert.isTrue(!(refNode instanceof SymbolicNode), "Symbolic nodes should never be found"); //$NON-NLS-1$

            // Create a command to set the node reference.
            Command setRefCommand = new SetReferenceCommand(symbolicNode, refNode);
            ((AbstractFlowCommand) setRefCommand).setFlow(symbolicNode.getFlow());
            cmd.add(setRefCommand);

            // Add a clear highlight request command in order to un-highlight the
            // old reference node
            HighlightRequest clearRequest = new HighlightRequest(
                    "clear highlighted flow object"); //$NON-NLS-1$
            clearRequest.setFlowObjectId(oldRefId);
            cmd.add(getHost().getCommand(clearRequest));

            HighlightRequest setHighlight = new HighlightRequest(
                    "highlight flow object"); //$NON-NLS-1$
            setHighlight.setFlowObjectId(refNodeId);
            // Uses the same highlight colour id as the selection feedback below.
            setHighlight.setHighlightColorId(7);
            cmd.add(getHost().getCommand(setHighlight));

            return cmd;
        }

        /**
         * Tries to find the reference node of this symbolic node. If it is
         * found, asks the edit part of the reference node for a command
         * handling the given open request.
         */
        private Command createOpenCommand(final Request request) {
            // Get the symbolic node model object
            SymbolicNode symbolicNode = (SymbolicNode) getHost().getModel();

            // Find the reference node of this symbolic node
            IAppFlowNode flowNode = (IAppFlowNode) symbolicNode.getReferenceObject();

            // We have the referenced node, now try to find its edit part and
            // create an open request command.
            if (flowNode != null) {
                // The edit-part registry is keyed by the flow object id boxed as an Integer, so
                // the key must be built the same way.
                GraphicalViewer viewer = (GraphicalViewer) getHost().getParent().getViewer();
                Map registry = viewer.getEditPartRegistry();
                EditPart targetPart = (EditPart) registry.get(new Integer(flowNode.getFlowObjectId()));
                if (targetPart != null) {
                    return targetPart.getCommand(request);
                }
            }
            // Null means no referenced node or no edit part for it, which makes understandsRequest
            // return false.
            return null;
        }
    }

    /**
     * Special selection feedback for symbolic nodes. This edit policy
     * highlights the reference node instead of the symbolic node.
     */
    private static final class SymbolicNodeSelectionEditPolicy extends SelectionEditPolicy {

        private int getReferencedFlowObjectId() {
            SymbolicNode node = (SymbolicNode) getHost().getModel();
            // Get the reference node of this symbolic node.
            IFlowObject obj = node.getReferenceObject();
            // -1 when unlinked, matching the no-reference id used elsewhere.
            return (obj != null) ? obj.getFlowObjectId() : -1;
        }

        protected void hideSelection() {
            HighlightRequest req = new HighlightRequest(
                    "clear highlighted flow object"); //$NON-NLS-1$
            req.setFlowObjectId(getReferencedFlowObjectId());
            // Selecting a symbolic node highlights its target via the parent instead of drawing
            // its own selection.
            getHost().getParent().performRequest(req);
        }

        protected void showSelection() {
            HighlightRequest req = new HighlightRequest(
                    "highlight flow object"); //$NON-NLS-1$
            req.setFlowObjectId(getReferencedFlowObjectId());
            req.setHighlightColorId(7);
            getHost().getParent().performRequest(req);
        }
    }

    /**
     * A Symbolic node reference setting request object.
     */
    public static final class SetNodeReferenceRequest extends Request {
        /** Set reference request name. */
        public static final String SET_REFERENCE_REQUEST = "SetNodeReference"; //$NON-NLS-1$
        private String referenceNodeName = null;
        /**
         * -1 means no id was given and the name field is used for lookup.
         */
        private int refNodeId = -1;

        /**
         * Create new SetNodeReferenceRequest with given reference flow node
         * name.
         * 
         * @param refNodeName the reference node name.
         */
        public SetNodeReferenceRequest(final String refNodeName) {
            super(SET_REFERENCE_REQUEST);
            setReferenceNodeName(refNodeName);
        }

        public SetNodeReferenceRequest(final int refNodeId) {
            super(SET_REFERENCE_REQUEST);
            this.refNodeId = refNodeId;
        }


        /**
         * @return - Returns the reference node name.
         */
        public String getReferenceNodeName() {
            return this.referenceNodeName;
        }

        /**
         * @param referenceNodeName - The reference node name to set.
         */
        public void setReferenceNodeName(final String referenceNodeName) {
            this.referenceNodeName = referenceNodeName;
        }

        /**
         * @return the refNodeId
         */
        public int getRefNodeId() {
            return refNodeId;
        }

        /**
         * @param refNodeId the refNodeId to set
         */
        public void setRefNodeId(int refNodeId) {
            this.refNodeId = refNodeId;
        }
    }

    /**
     * A command that sets the reference object of a symbolic node.
     */
    private static class SetReferenceCommand extends AbstractFlowCommand {

        private final SymbolicNode symbolicNode;
        private final IAppFlowNode refNode;
        private final IFlowObject oldRefNode;

        /**
         * Creates new command that sets the reference object of a symbolic node.
         * 
         * @param symbolicNode - the symbolic node whose reference object should be set.
         * @param refNode - the reference node
         */
        private SetReferenceCommand(final SymbolicNode symbolicNode, 
                                    final IAppFlowNode refNode) {
            super("Set Symbolic Node Reference"); //$NON-NLS-1$
            this.refNode = refNode;
            this.symbolicNode = symbolicNode;
            // Captured at construction, before execute changes the reference, so both old and new
            // targets can be notified.
            this.oldRefNode = this.symbolicNode.getReferenceObject();
        }

        @Override
        public void execute() {
            // Set the reference node.
            symbolicNode.setReferenceObject(refNode);
            // Both targets get a ReferencedNodeID event carrying old and new ids, so each can
            // redraw; a null side is skipped.
            notifyTargetNodes(oldRefNode, refNode);
        }

        /**
         * Fires a property change event on the previous and the new reference
         * node when the reference changes.
         */
        private void notifyTargetNodes(final IFlowObject oldNode, 
                                       final IFlowObject newNode) {

            int oldId = (oldNode != null) ? oldNode.getFlowObjectId() : -1;
            int newId = (newNode != null) ? newNode.getFlowObjectId() : -1;

            if (oldNode != null) {
                oldNode.getPropertyChangeSupport().firePropertyChange(
                        "ReferencedNodeID", oldId, newId); //$NON-NLS-1$
            }

            if (newNode != null) {
                newNode.getPropertyChangeSupport().firePropertyChange(
                        "ReferencedNodeID", oldId, newId); //$NON-NLS-1$
            }
        }


        @Override
        public boolean canUndo() {
            // No undo: the command keeps the old reference but never restores it.
            return false;
        }
    }
}
