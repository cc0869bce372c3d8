/*
 * A GEF selection action that adds a breakpoint to the single selected flow item, or removes the
 * breakpoint if one is already there, and keeps its menu label in step with that state. A
 * breakpoint is identified by three values: the project name, the servlet class name that the
 * callflow controller returns for the item's root flow node, and the item's flow object id. run
 * and handleSelectionChanged both build this same key, so the toggle and the label always look up
 * the same breakpoint. After each toggle, run refreshes the edit part and then recomputes the
 * label.
 */
package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.AppRootEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.DataEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.DisconnectEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.FormEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.MLServletEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.MenuEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.ModuleEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.ReturnEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.ServletEditPart;
import com.jaltatia.sce.core.debug.BreakpointManager;
import com.jaltatia.sce.core.debug.model.FlowBreakpoint;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public class SetItemBreakPointAction extends SelectionAction {


    public SetItemBreakPointAction(IWorkbenchPart part) {
        super(part);
        setId("setitembreakpoint");
        setImageDescriptor(Images.getImageDescriptor(
                CallflowUiPlugin.getDefault(), "breakpoint.gif"));
        setHoverImageDescriptor(getImageDescriptor());
        setText("Add/Remove Breakpoint");
        setToolTipText("Add/Remove a breakpoint");
    }

    /**
     * The first ancestor that matches decides the result, checked in the order written. Form, app
     * root, menu, disconnect, ML servlet, return, module and servlet parts give true. A data part,
     * a null parent or any other non-item parent gives false. A plain FlowItemTreeEditPart makes
     * the walk go up one more level. For example, an item under an item under a DataEditPart gives
     * false.
     */
    boolean isFormTypeNode(FlowItemTreeEditPart node) {
        // Walks up the parent chain to find the kind of node the item sits in
        Object parent = node.getParent();
        if (parent==null) {
            return false;
        }
        if (parent instanceof FormEditPart) {
            return true;
        }
        if (parent instanceof AppRootEditPart) {
            return true;
        }
        if (parent instanceof MenuEditPart) {
            return true;
        }
        if (parent instanceof DisconnectEditPart) {
            return true;
        }
        if (parent instanceof MLServletEditPart) {
            return true;
        }
        if (parent instanceof DataEditPart) {
            return false;
        }
        if (parent instanceof ReturnEditPart) {
            return true;
        }
        if (parent instanceof ModuleEditPart) {
            return true;
        }
        if (parent instanceof ServletEditPart) {
            return true;
        }
        if (parent instanceof FlowItemTreeEditPart) {
            return isFormTypeNode((FlowItemTreeEditPart)parent);
        }
        return false;
    }
    
    @Override
    protected boolean calculateEnabled() {
        FlowItemTreeEditPart part = getSelectedFlowItemEditPart();
        if (part == null) {
            return false;
        }
        boolean isform = isFormTypeNode(part);
        // Enabled only when the item supports breakpoints and isFormTypeNode returned false for
        // it, so items nested under forms, menus, modules and the other listed containers cannot
        // take a breakpoint.
        if (part.supportsBreakPoints() && !isform) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the selection is null, is not structured, is empty, holds more than one
     * element, or holds something other than a FlowItemTreeEditPart.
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
            // The model is assumed to be an IFlowItem, and the part must adapt to IProject,
            // because the project name forms part of the breakpoint key.
            IFlowItem flowItem = (IFlowItem) part.getModel();
            int id = flowItem.getFlowObjectId();
            IProject project=(IProject) part.getAdapter(IProject.class);
            IAppFlowNode myNode = flowItem.getRoot().getFlowNode();
            ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
            String fullClassName = ctrl.getServletClass(myNode);
            IFile javaFile = ctrl.getFlowNodeJavaFile(myNode);
            String display=part.getText();

            // The same project, class and id key decides whether to add or remove. The Java file,
            // the display text and the DATA_ITEM type are only needed when a new breakpoint is
            // created.
            if (!BreakpointManager.getInstance().breakpointExists(project.getName(), fullClassName, id)) {
                BreakpointManager.getInstance().addBreakpoint(javaFile, project.getName(), fullClassName, id,display,
                        FlowBreakpoint.BreakpointType.DATA_ITEM);
            } else {
                BreakpointManager.getInstance().removeBreakpoint(project.getName(), fullClassName, id);
            }
            // Refreshing lets the tree item redraw after its breakpoint state has changed.
            part.refresh();
        }
        // Called even when nothing is selected, so the label is recomputed after every run.
        handleSelectionChanged();
    }

    /**
     * Sets the label from the current state: "Add Breakpoint" when no breakpoint exists for the
     * key, otherwise "Remove Breakpoint". When no single flow item is selected, the label keeps
     * its previous text.
     */
    protected void handleSelectionChanged() {
        FlowItemTreeEditPart part = getSelectedFlowItemEditPart();
        if (part != null) {
            IFlowItem model = (IFlowItem) part.getModel();
            int id = model.getFlowObjectId();
            IProject project=(IProject) part.getAdapter(IProject.class);
            IAppFlowNode myNode = model.getRoot().getFlowNode();
            ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
            String fullClassName = ctrl.getServletClass(myNode);
            if (!BreakpointManager.getInstance().breakpointExists(project.getName(), fullClassName, id)) {
                setText("Add Breakpoint");
            } else {
                setText("Remove Breakpoint");
            }
        }
    }
}
