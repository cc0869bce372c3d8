package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.appflow.SubFlowRef;
import com.jaltatia.sce.callflow.internal.appflow.SymbolicNode;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The is the action that opens a selected flow node in the flow editor
 *
 */
public class OpenNodeAction extends FlowNodeSelectionAction
{
    
    /**
     * Set in handleSelectionChanged to true only when the single selected node understands
     * REQ_OPEN.
     */
    private boolean enableAction = false;
    
    public OpenNodeAction(IWorkbenchPart part)
    {
        super(part);
        setId("openNodeDetails");
        setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(),
                               "flowitemedit.gif"));
        setHoverImageDescriptor(getImageDescriptor());
    }
    
    /**
     * Enable this action if a single FlowNode is selected
     * @see org.eclipse.gef.ui.actions.SelectionAction#calculateEnabled()
     */
    protected boolean calculateEnabled() {
        return enableAction;
    }
    
    /**
     * Called when the flow editor selection changes, 
     * updates the enabled state of this action based on the selection.
     */
    @Override
    protected void handleSelectionChanged() {
        enableAction = false;
        FlowNodeEditPart editPart = this.getSelectedFlowNodeEditPart();
        if( editPart != null)
        {
            // enable this action if the flow nodes supports the Open Request for this FlowNode
            Request req = new Request(RequestConstants.REQ_OPEN);
            if( editPart.understandsRequest(req) )
            {
                // update the action text for the selected flow node
                IAppFlowNode node = (IAppFlowNode) editPart.getModel();
                String name =  node.getProperty("Name");
                
                String text = "Open \"" + name + "\"";
                String toolTip = "Open \"" + name + "\" to view/edit the details.";
                
                // A symbolic node is labelled with the name of the object it references, and that
                // object is expected to be non-null.
                if(node instanceof SymbolicNode)
                {
                    IFlowObjectReference ref = (IFlowObjectReference)node;
                    IFlowObject refObj = ref.getReferenceObject();
                    name =  refObj.getProperty("Name");                    
                    text = "Open \"" + name + "\"";
                    toolTip = "Open \"" + name + "\" to view/edit the details.";
                }
                else if(node instanceof SubFlowRef)
                {
                    // A sub-flow reference is labelled with its flowID plus the .flow extension
                    // instead of its Name.
                    name =  node.getProperty("flowID");
                    
                    text = "Open Sub Flow \"" + name + ".flow" +"\"";
                    toolTip = "Open the Sub Flow \"" + name + ".flow" + "\" to view/edit the details.";
                }
                
                setText(text);
                setToolTipText(toolTip);
                enableAction = true;
            }
        }
        // The superclass is called last, so the enabled state it recomputes sees the updated flag.
        super.handleSelectionChanged();
    }
     
    /**
     * Opens the current selected Flow Node.
     */
    @Override
    public void run()
    {
        super.run();
        
        GraphicalEditPart editPart = this.getSelectedFlowNodeEditPart();
        // There is no null check here, so this relies on the action being enabled only for a
        // single flow node selection.
        editPart.performRequest(new Request(RequestConstants.REQ_OPEN));
    }
}
