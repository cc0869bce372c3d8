package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.IAppFlowNode;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;

/**
 * Direct-edit policy for renaming a flow node through its label.
 */
public class FlowNodeDirectEditPolicy extends BaseDirectEditPolicy {
	private Label editPartLabel = null;

    /**
     * Creates edit policy with the provided label figure.
     * 
     * @param label
     */
    public FlowNodeDirectEditPolicy(Label label) {    	
    	editPartLabel = label;
    }

    /**
     * Returns the figure which is used to render the editable text of the host edit part
     * @return label
     */
    private Label getEditPartLabel() {
    	return editPartLabel;
    }
    
    private String getFlowNodeName() {
        return ((IAppFlowNode)getHost().getModel()).getProperty("Name");
    }

    
    @Override
    protected DirectEditManager createDirectEditManager() {
        GraphicalEditPart ep = (GraphicalEditPart) getHost();
        CellEditorLocator locator = new DefaultCellEditorLocator(getEditPartLabel());
        DirectEditManager manager = new ExpandingTextCellDirectEditManager(ep, locator) {
            @Override
            protected void bringDown() {
                // revert back to original text for the flow node
                getEditPartLabel().setText(
                    getFlowNodeName());
                
                super.bringDown();
            }
                        
            protected String getInitialText() {
                return getFlowNodeName();
            }
        };
         
        return manager;
    }
     
    protected void updateEditPartVisuals(String currentValue) {
        getEditPartLabel().setText(currentValue);
    }
}
