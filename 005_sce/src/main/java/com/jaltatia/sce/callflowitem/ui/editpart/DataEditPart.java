package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editpolicies.IfElseFlowItemEditPolicy;

/**
 * Root tree edit part for a data item. Its children are managed by the if/else container policy.
 */
public class DataEditPart extends RootFlowItemTreeEditPart {
    /**
     * Constructor.
     * 
     * @param model The selected node's model.
     */
    public DataEditPart(Object model) {
        super(model);
    }

    /**
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    protected String getImagePath() {
        return "datacollect.gif"; //$NON-NLS-1$
    }

    protected void createEditPolicies() {
        super.createEditPolicies();

        // install new Tree containers edit policy
        installEditPolicy("TreeContainerEditPolicy", new IfElseFlowItemEditPolicy()); //$NON-NLS-1$
    }
}
