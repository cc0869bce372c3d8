package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.gef.TreeItemDirectEditManager;
import com.jaltatia.sce.core.ui.gef.TreeItemDirectTextCellEditManager;

import java.util.List;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DragTreeItemsTracker;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This class implements a {@link FlowItemTreeEditPart} for the label flow item, which shows a descriptive
 * comment among other flow items in a group of flow items.
 */
public class LabelItemEditPart extends FlowItemTreeEditPart {
    private static final String IMG = "label16.gif";
    private static final String LABEL_FORMAT = "/* %s */";
    
    /**
     * Constructor
     * 
     * @param model The LabelItem that this edit part renders
     */
    public LabelItemEditPart(Object model) {
        super(model);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#createEditPolicies()
     */
    @Override
    protected void createEditPolicies() {
        // Keeps the base class policies and adds in-place editing on top of them.
        super.createEditPolicies();
        
        installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new LabelDirectEditPolicy());
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    @Override
    protected String getImagePath() {
        return LabelItemEditPart.IMG;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getDragTracker(org.eclipse.gef.Request)
     */
    @Override
    public DragTracker getDragTracker(Request req) {
        // Returns the standard GEF tree drag tracker so that the label item can be dragged within
        // the tree.
        return new DragTreeItemsTracker(this);
    }
		
    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#addPropertyDescriptors(java.util.List)
     */
    @Override
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        String propDisplay = "Comment text";
        PropertyDescriptor descriptor = new TextPropertyDescriptor
                ("comment", propDisplay);
        // As with the other flow items, an always-incompatible descriptor is hidden when several
        // items are selected.
        descriptor.setAlwaysIncompatible(true);
            
        list.add(descriptor);              
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getItemPropertyValue(java.lang.String)
     */
    @Override
    protected Object getItemPropertyValue(final String propId) {
        // Any property id is read straight from the model. Only "comment" is offered by
        // addPropertyDescriptors.
        return getFlowItem().getProperty(propId);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#setItemPropertyValue(java.lang.String, java.lang.Object)
     */
    @Override
    protected void setItemPropertyValue(final String propId, final Object value) {
        // The value is cast to String because the only descriptor is a text descriptor.
        getFlowItem().setProperty(propId, (String)value);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getText()
     */
    @Override
    public String getText() {
        String label = 
            String.format(LabelItemEditPart.LABEL_FORMAT, getFlowItem().getProperty("comment"));
        
        return label;
    }
    
    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#supportsBreakPoints()
     */
    @Override
    public boolean supportsBreakPoints() {
        return false;
    }
    
    /**
     * This inner class implements various functions related to the direct editing of a labels text
     */
    private static class LabelDirectEditPolicy extends DirectEditPolicy implements TreeItemDirectEditManager.IInitValue {
        /**
         * The manager is created lazily in activate and kept for later activations, so each policy
         * instance has one manager bound to its host's tree item.
         */
        private TreeItemDirectEditManager editManager;

        /* (non-Javadoc)
         * @see com.jaltatia.sce.core.ui.gef.TreeItemDirectEditManager.IInitValue#getInitialValue()
         */
        @Override
        public Object getInitialValue() {
            // Supplies the editor's starting text, which is the model's current comment.
            return
                ((IFlowObject)getHost().getModel()).getProperty("comment");
        }

        /* (non-Javadoc)
         * @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#activate()
         */
        @Override
        public void activate() {
            // The null check stops later activations from replacing the manager. The host's widget
            // is cast to TreeItem, so the host must be a tree edit part whose widget already
            // exists.
            if (editManager == null) {
                AbstractTreeEditPart host = (AbstractTreeEditPart)getHost();
                TreeItem treeItem = (TreeItem)host.getWidget();
                CellEditorLocator locator = new TreeItemDirectEditManager.TreeItemCellEditorLocator(treeItem);
                editManager = 
                    new TreeItemDirectTextCellEditManager(host, locator, this);
            }
            super.activate();
        }

        /* (non-Javadoc)
         * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
         */
        @Override
        protected Command getDirectEditCommand(final DirectEditRequest request) {
            Command cmd = null;
            if (editManager != null) {
                // The manager is shown before the request is inspected. When the request carries
                // no cell editor, no command is produced and null is returned.
                editManager.show();
                if (request.getCellEditor() != null) {
                    IFlowObject labelItem = (IFlowObject)getHost().getModel();
                    String value = (String)request.getCellEditor().getValue();
                    // Returning a command instead of setting the property directly sends the edit
                    // through GEF's command handling.
                    return new SetPropertyCommand(labelItem, "comment", value);
                }
            }
            return cmd;
        }

        /* (non-Javadoc)
         * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
         */
        @Override
        protected void showCurrentEditValue(final DirectEditRequest request) {
            String value = (String) request.getCellEditor().getValue();
            AbstractTreeEditPart host = (AbstractTreeEditPart)getHost();
            TreeItem treeItem = (TreeItem)host.getWidget();
            treeItem.setText(value);
        }
    }
}
