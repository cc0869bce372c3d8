/*
 * A GEF selection action that switches an existing breakpoint on the single selected flow item
 * between enabled and disabled. It uses the same project-name, servlet-class and flow-object-id
 * key as the add/remove action. It is enabled only when a breakpoint already exists for that key,
 * and its label reads Enable or Disable according to the breakpoint's current state. The
 * constructor sets the label once, and run refreshes the part and sets the label again after each
 * switch.
 */
package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.DataEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.FormEditPart;
import com.jaltatia.sce.core.debug.BreakpointManager;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public class ToggleEnablementItemBreakPointAction extends SelectionAction {

    public ToggleEnablementItemBreakPointAction(IWorkbenchPart part) {
        super(part);
        setId("setitembreakpointenablement");
        setImageDescriptor(Images.getImageDescriptor(
                CallflowUiPlugin.getDefault(), "breakpointdisabled.gif"));
        setHoverImageDescriptor(getImageDescriptor());
        setText("Disable Breakpoint");
        setToolTipText("Enable/Disable a breakpoint");
        // At construction the selection may be empty. In that case no part is found and the label
        // stays "Disable Breakpoint".
        handleSelectionChanged();
    }

    /**
     * A narrower version of the ancestor walk. Only a FormEditPart ancestor gives true, a
     * DataEditPart or a null parent gives false, and plain item parents send the walk up one more
     * level.
     */
    boolean isFormTypeNode(FlowItemTreeEditPart node) {
        // Walks up the parent chain to find the kind of node the item sits in
        Object parent = node.getParent();
        if (parent == null) {
            return false;
        }
        if (parent instanceof FormEditPart) {
            return true;
        }
        if (parent instanceof DataEditPart) {
            return false;
        }
        if (parent instanceof FlowItemTreeEditPart) {
            return isFormTypeNode((FlowItemTreeEditPart) parent);
        }
        return false;
    }

    /**
     * Enablement depends only on whether a breakpoint exists for the key. It does not check
     * supportsBreakPoints or the item's ancestors.
     */
    protected boolean calculateEnabled() {
        FlowItemTreeEditPart part = getSelectedFlowItemEditPart();
        if (part == null) {
            return false;
        }
        IFlowItem flowItem = (IFlowItem) part.getModel();
        int id = flowItem.getFlowObjectId();
        IProject project = (IProject) part.getAdapter(IProject.class);
        IAppFlowNode myNode = flowItem.getRoot().getFlowNode();
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        String fullClassName = ctrl.getServletClass(myNode);
        if (BreakpointManager.getInstance().breakpointExists(project.getName(), fullClassName, id)) {
            return true;
        }
        return false;
    }

    /**
     * Same single-selection rule as the add/remove action: a null, non-structured, empty,
     * multi-element or non-item selection yields null.
     */
    protected FlowItemTreeEditPart getSelectedFlowItemEditPart() {
        if (getSelection() == null) {
            return null;
        } else if (getSelection() instanceof IStructuredSelection) {
            List selections = ((IStructuredSelection) getSelection()).toList();
            if (selections.size() == 1 && selections.get(0) instanceof FlowItemTreeEditPart) {
                FlowItemTreeEditPart part = (FlowItemTreeEditPart) selections.get(0);
                return part;
            }
        }
        return null;
    }

    public void run() {
        FlowItemTreeEditPart part = getSelectedFlowItemEditPart();
        if (part != null) {
            IFlowItem flowItem = (IFlowItem) part.getModel();
            int id = flowItem.getFlowObjectId();
            IProject project = (IProject) part.getAdapter(IProject.class);
            IAppFlowNode myNode = flowItem.getRoot().getFlowNode();
            ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
            String fullClassName = ctrl.getServletClass(myNode);
            // When no breakpoint exists for the key, nothing changes, but the part is still
            // refreshed and the label recomputed.
            if (BreakpointManager.getInstance().breakpointExists(project.getName(), fullClassName, id)) {
                if (BreakpointManager.getInstance().breakpointEnabled(project.getName(), fullClassName, id)) {
                    BreakpointManager.getInstance().disableBreakpoint(project.getName(), fullClassName, id);
                } else {
                    BreakpointManager.getInstance().enableBreakpoint(project.getName(), fullClassName, id);
                }
            }
            part.refresh();
        }
        handleSelectionChanged();
    }

    /**
     * Shows "Disable Breakpoint" when the breakpoint is enabled and "Enable Breakpoint" when it is
     * disabled. When no breakpoint or no single item is selected, the label keeps its previous
     * text.
     */
    protected void handleSelectionChanged() {
        FlowItemTreeEditPart part = getSelectedFlowItemEditPart();
        if (part != null) {
            IFlowItem flowItem = (IFlowItem) part.getModel();
            int id = flowItem.getFlowObjectId();
            IProject project = (IProject) part.getAdapter(IProject.class);
            IAppFlowNode myNode = flowItem.getRoot().getFlowNode();
            ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
            String fullClassName = ctrl.getServletClass(myNode);
            if (BreakpointManager.getInstance().breakpointExists(project.getName(), fullClassName, id)) {
                if (BreakpointManager.getInstance().breakpointEnabled(project.getName(), fullClassName, id)) {
                    setText("Disable Breakpoint");
                } else {
                    setText("Enable Breakpoint");
                }
            }
        }
    }
}
