package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.internal.appflow.AppRoot;
import com.jaltatia.sce.callflow.internal.appflow.SymbolicNode;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.FlowElementEditPart;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpart.SymbolicNodeEditPart;
import com.jaltatia.sce.callflow.ui.requests.HighlightRequest;

import org.eclipse.core.runtime.Assert;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action that creates a symbolic node that refers to the selected flow node
 * 
 * No pre or post processing for creation is required, so all of the necessary
 * work is done in this class.
 * 
 */
public class CreateSymbolicNodeAction extends FlowNodeSelectionAction
{
	/**
	 * Cached enable state, recomputed on each selection change.
	 */
	private boolean enableAction = false;

    /**
     * Constructs a new Action instance.
     * 
     * @param part
     *            the editor part associated with this action.
     */
    public CreateSymbolicNodeAction(IWorkbenchPart part)
    {
        super(part);
        setId("createSymbolicNode");
        setImageDescriptor(Images
                .getImageDescriptor(CallflowUiPlugin.getDefault(),
                        "addsymbolicnode.gif"));
        setHoverImageDescriptor(getImageDescriptor());
    }

    /**
     * Returns the selection enabled state
     * 
     * @see org.eclipse.ui.actions.WorkbenchPartAction#calculateEnabled()
     */
    protected boolean calculateEnabled()
    {
        return enableAction;
    }

    
    /**
     * Reimplements the WorkbenchPartAction method to determine if the selected
     * FlowNodeEditPart object is NOT a root node and IS navigable
     * 
     */
    @Override
    protected void handleSelectionChanged()
    {
    	enableAction = false;
    	
        FlowNodeEditPart editPart = getSelectedFlowNodeEditPart();

        if (editPart != null)
        {
            IAppFlowNode node = (IAppFlowNode) editPart.getModel();
            // Root nodes and non-navigable nodes cannot be referenced by a symbolic node.
            if (node.isNavigable() && ! (node instanceof AppRoot))
            {
                String name = node.getProperty("Name");
                // The tooltip names the selected node, so it is refreshed with each qualifying
                // selection.
                setText("Create New Reference");
                setToolTipText("Creates a new symbolic node for \"" + name
                        + "\"");

                enableAction = true;
            }
        }
        
        super.handleSelectionChanged();
    }

    /**
     * Creates a symbolic node associated with the currently selected node, if
     * any. Placement of the new symbolic node is below this associated node.
     * 
     * @see org.eclipse.gef.ui.actions.SelectionAction#run()
     */
    @Override
    public void run()
    {
        super.run();

        // Need the selected flow node edit part
        GraphicalEditPart editPart = getSelectedFlowNodeEditPart();
        // The request is sent to the parent flow edit part, which owns node creation.
        GraphicalEditPart flowEditPart =
            (GraphicalEditPart) editPart.getParent();
        IAppFlowNode flowNode = (IAppFlowNode) editPart.getModel();
        EditPartViewer viewer = editPart.getViewer();

        // Get the location of the bottom right of the node
        Point location =
            FlowElementEditPart.getFlowObjectBounds(flowNode)
                .getBottomRight();

        //		 Make sure we take the scale into account when we calculate our
        // location relative
        // to the scaled flow
        IFigure flowFigure = flowEditPart.getFigure();
        // Converts the node's model coordinates into absolute coordinates of the scaled flow.
        flowFigure.translateToAbsolute(location);

        //		 Normalize with scaling feature.
        ScalableFigure scaleFigure =
            (ScalableFigure) LayerManager.Helper.find(editPart)
                .getLayer("Scalable Layers");

        // Offsets 25 by 25 units past the bottom-right corner, scaled by zoom; at scale 2.0 that
        // becomes 50 by 50.
        Point moveDelta = new Point(25, 25);
        moveDelta.scale(scaleFigure.getScale());
        location.translate(moveDelta);

        // Create the request to add the symbolic node
        CreateRequest create = new CreateRequest();
        create.setLocation(location);

        // Register a model object as a factory -- we don't technically need
        // to do this since we use a single object that internally assigns
        // a unique object ID, but this makes sure that an attempt to execute
        // more than one such action will throw an exception
        final SymbolicNode symbolicNode = new SymbolicNode();
        // The factory returns one fixed instance, so the new node's id is known afterwards for the
        // registry lookup.
        create.setFactory(new CreationFactory()
        {
            boolean sanity = true;

            @Override
            public Object getObjectType()
            {
                return SymbolicNode.class;
            }

            @Override
            public Object getNewObject()
            {
                // A second call fails the assertion, so a repeated creation cannot reuse the same
                // model object.
                Assert.isTrue(sanity);
                sanity = false;
                return symbolicNode;
            }
        });

        // Execute the creation of the new symbolic node
        flowEditPart.performRequest(create);

        // Using the model id, look up the edit part of the new model
        EditPart symNodeEP =
            (EditPart) viewer.getEditPartRegistry().get(
                new Integer(symbolicNode.getFlowObjectId()));
        // A null result here means the creation did not produce an edit part registered under the
        // new id.
        if (symNodeEP == null)
        {
            Log.logErrorMessage(
                "Error looking up edit part for new symbolic node",
                CallflowUiPlugin.getPluginId());
            return;
        }

        // Direct the new symbolic node to point to the selected node
        symNodeEP
            .performRequest(new SymbolicNodeEditPart.SetNodeReferenceRequest(flowNode
                .getFlowObjectId()));

        // The new symbolic node is automatically selected, so clear the
        // highlight on the node we are pointing to
        HighlightRequest clearRequest =
            new HighlightRequest("clear highlighted flow object");
        clearRequest.setFlowObjectId(flowNode.getFlowObjectId());
        // Sent to the new node to clear the highlight on the referenced node, since the new node
        // ends up selected.
        symNodeEP.performRequest(clearRequest);
    }
}
