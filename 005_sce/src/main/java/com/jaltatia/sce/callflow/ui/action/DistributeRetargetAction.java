/*
 * Gives the workbench a menu and toolbar placeholder for evenly distributing call flow objects
 * horizontally or vertically; the active editor supplies the action that actually runs. The
 * constructor picks the id, labels and icons from the direction constant, and the id is what links
 * this placeholder to the editor's matching DistributeAction.
 */
package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.ui.actions.LabelRetargetAction;

/**
 * Distribute objects retarget action.
 * 
 */
public class DistributeRetargetAction extends LabelRetargetAction {

    /**
     * Constructor
     * 
	 * @param distributeDirection
	 *            The direction of the distribution, PositionConstants.HORIZONTAL or
	 *            PositionConstants.VERTICAL
     */
    public DistributeRetargetAction(int distributeDirection) {
        // Null text and id are passed up because the switch below sets the id, label, tooltip and
        // icons for the chosen direction.
        super(null, null);
		switch (distributeDirection) {
		
			case PositionConstants.HORIZONTAL:
				// Uses the same id string as DistributeAction, so an editor that registers that
				// action under this id supplies the handler this retarget action runs.
				setId(DistributeAction.ID_DISTRIBUTE_HORIZONTALLY);
				setText("Distribute Horizontally");
				setToolTipText("Distribute Objects Horizontally");
				setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(),
						"distribute-horizontally.gif"));
				setDisabledImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), 
						"distribute-horizontally-d.gif"));
			break;
			case PositionConstants.VERTICAL:
				setId(DistributeAction.ID_DISTRIBUTE_VERTICALLY);			
				setText("Distribute Vertically");
				setToolTipText("Distribute Objects Vertically");
				setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(),
						"distribute-vertically.gif"));
				setDisabledImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), 
						"distribute-vertically-d.gif"));			
			break;
			// Any direction other than horizontal or vertical leaves the id, text and images
			// unset.
			default:
			break;
		}
    }
}
