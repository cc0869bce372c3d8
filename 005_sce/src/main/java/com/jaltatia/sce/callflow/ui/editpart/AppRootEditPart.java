package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeItemEditPolicy;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The controller for the base class of the app start (generic) node.
 */
public class AppRootEditPart extends FlowNodeEditPart {

    /**
     * Create a new instance of AppRootEditPart.
     */
    public AppRootEditPart() {
        // App start nodes never offer a preferred path, so the base class must not draw or route
        // one for them.
        setSupportsPreferredPath(false);
    }

    /**
     * Returns the path to the generic app start icon.
     * 
     * @return The path to the generic app start icon.
     */
    protected String getImagePath() {
        return "appstart.gif";
    }

    /**
     * Adds the property descriptors for the app start node.
     * 
     * @param list List of property descriptors whose first entry is replaced by the name property.
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        super.addPropertyDescriptors(list);
        PropertyDescriptor descriptor = null;

        // The property id must stay "Name", the same key that the model properties and rename
        // requests use.
        String strId = "Name";
        String propDisplay = "Name";
        descriptor = new PropertyDescriptor(strId, propDisplay);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the item");
        // This replaces the first descriptor from the base class instead of adding one, so the
        // list must hold at least one entry after super returns, or set throws.
        list.set(0, descriptor);

    }


    /**
     * Creates the root app node figure (which does not have an input figure).
     */
    protected IFigure createInputFigure() {
        // Returning null means the node has no input figure, so no connection can end on the root
        // node.
        return null;
    }

    /**
     * Creates the edit policies and role for the app start edit part.
     */
    protected void createEditPolicies() {
        // Super must run first, because each null below removes a policy that the base class has
        // just installed.
        super.createEditPolicies();

        // Disable all edit policies except FlowNodeRole
        // and right click menu item based policies (such as TemplatePolicy, etc...),
        // so the root node can't be edited, cut, etc.

        // Component role
        installEditPolicy(EditPolicy.COMPONENT_ROLE, null);

        // Cut feedback role
        installEditPolicy(FlowNodeEditPart.CutFeedbackEditPolicy.CUT_FEEDBACK_ROLE, null);

        // FlowNode role
        installEditPolicy(
            "FlowNodeRole", 
            createAppRootEditPolicy());

        // Direct edit role
        installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, null);

        // Graphical node role
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);
    }

    // Edit policy which makes the delete and rename commands unexecutable for the app start node
    private EditPolicy createAppRootEditPolicy() {
        // Delete and rename return the unexecutable command rather than null, so the actions are
        // shown as disabled instead of falling back to another policy.
        return new FlowNodeItemEditPolicy() {

            public Command createDeleteCommand(GroupRequest req) {
                return UnexecutableCommand.INSTANCE;
            }

            public Command createRenameCommand(RenameRequest req) {
                return UnexecutableCommand.INSTANCE;
            }

        };
    }
}
