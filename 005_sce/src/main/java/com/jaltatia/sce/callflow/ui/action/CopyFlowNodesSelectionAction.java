package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.ui.CallflowClipboard;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.ApplicationFlowEditPart;
import com.jaltatia.sce.callflow.ui.editor.FlowElementEditPart;
import com.jaltatia.sce.callflow.ui.editpart.terminals.TerminalEditPart;
import com.jaltatia.sce.core.ui.XMLClipboard;
import com.jaltatia.sce.core.ui.gef.EditorPartSelectionAction;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *   Action that copies flow nodes from the flow
 * 
 */
public class CopyFlowNodesSelectionAction extends EditorPartSelectionAction
{
    /**
     * Protected so that the cut subclass logs through the same logger.
     */
    protected static final Logger LOGGER = 
        Logger.getLogger(CopyFlowNodesSelectionAction.class);
    
    /**
     * Written into the clipboard XML "mode" attribute so the paste side can tell a copy from a
     * cut.
     */
    private final CallflowConstants.CopyMode copyMode;
    
    /**
     * Constructs a new Action instance.
     * 
     * @param part the editor part associated with this action.
     */
    public CopyFlowNodesSelectionAction(IWorkbenchPart part)
    {
        // The public constructor always copies; only subclasses can choose another mode.
        this(part, CallflowConstants.CopyMode.COPY);
    }
    
    protected CopyFlowNodesSelectionAction(IWorkbenchPart part, CallflowConstants.CopyMode mode)
    {
        super(part);
        copyMode = mode;
    }

    /*
     * @see org.eclipse.gef.ui.actions.EditorPartAction#init()
     */
    @Override
    protected void init()
    {
        super.init();

        setText("Copy");
        setToolTipText("Copy nodes to the clipboard");
        // Uses the workbench COPY id so the action is bound to the global Copy command.
        setId(ActionFactory.COPY.getId());

        ISharedImages sharedImages =
            PlatformUI.getWorkbench().getSharedImages();
        setImageDescriptor(sharedImages.getImageDescriptor("IMG_TOOL_COPY"));
        setDisabledImageDescriptor(sharedImages
            .getImageDescriptor("IMG_TOOL_COPY_DISABLED"));

        // Starts disabled until the first selection change computes the real state.
        setEnabled(false);
    }

    /**
     * We only support copy if there is at least one selected EditPart.
     * 
     * @see org.eclipse.ui.actions.WorkbenchPartAction#calculateEnabled()
     */
    protected boolean calculateEnabled()
    {
        List sel = getSelectedObjects();
        if (sel == null || sel.isEmpty())
        {
            return false;
        }

        // Special case: if the flow itself is selected, do not allow the
        // operation
        Object firstSelected = sel.get(0);
        // Only the first element is checked, so the flow edit part disables the action only when
        // it is first in the selection.
        if (firstSelected instanceof ApplicationFlowEditPart)
        {
            return false;
        }

        return true;
    }

    /**
     * Runs the action: writes a list of currently selected models to the
     * clipboard in XML form.
     * 
     * @see Action#run()
     */
    public void run()
    {
        List selection = getSelectedObjects();
        // preCopy, doCopy and postCopy run only for a non-empty selection, as their contracts
        // assume.
        if (!selection.isEmpty())
        {
            preCopy(selection);
            doCopy(selection);
            // Registration happens even if doCopy logged a failure, because doCopy catches its own
            // exceptions.
            postCopy(selection);
        }
    }

    /**
     * Invoked before the actual copy is performed if and only if the selection
     * is non-empty.  May be used by subclasses to perform any required
     * pre-processing
     * 
     * @param selection
     *            non-empty list of selected items.
     */
    protected void preCopy(List selection)
    {
    }

    /**
     * Invoked to perform the copy.
     * 
     * @param selection
     *            the current selection.  Assumed to be non-empty.
     */
    protected void doCopy(List selection)
    {
        try
        {
            copySelectionToClipboard(selection);
            // The paste action is refreshed only after the clipboard write succeeded.
            updatePasteAction();
        }
        catch (Exception e)
        {
            // Failures are logged rather than rethrown so the UI action never propagates an
            // exception.
            LOGGER.warn("Error copying to clipboard.", e);
            Log.log(IStatus.WARNING, "Error copying data to clipboard", e,
                CallflowUiPlugin.getPluginId());
        }
    }

    /**
     * Invoked after the copy has been performed, but before any pasting occurs.
     * May be used by subclasses to perform any required post-processing.
     * 
     * @param selection
     *            the current selection
     */
    protected void postCopy(List selection)
    {
        CallflowClipboard.getInstance(CallflowClipboard.ClipData.FLOW_NODE).registerCopy(
            getWorkbenchPart(), getSelection());
    }

    /**
     * Serializes the set of selected nodes (and the connections between them)
     * and writes this data to the clipboard in XML form.
     * 
     * @param selection
     *            the selected edit parts
     * @throws XMLSerializationException
     */
    protected void copySelectionToClipboard(List selection)
        throws XMLSerializationException, IOException
    {
        // get correct package object
        Object sel = selection.get(0);
        // The package name comes from the first selected element's flow; every element is assumed
        // to share that flow.
        IFlowObject flowObject = (IFlowObject) ((EditPart) sel).getModel();
        String packageName = flowObject.getFlow().getProperty("Package");

        Document dom;
        try
        {
            dom = XML.getNewDocument();
        }
        catch (Exception e)
        {
            // Convert all exceptions to XMLSerializationException
            throw new XMLSerializationException(e);
        }

        // The root element carries the source project, file, package and mode so paste can compare
        // origins.
        Element clipData =
            (Element) dom.appendChild(dom.createElement("ClipboardData"));
        clipData.setAttribute("sourceProject", getActiveProject().getName());
        clipData.setAttribute("sourceFile", Resources
            .getSimpleName(getActiveFile()));
        clipData.setAttribute("sourcePackage", packageName);
        clipData.setAttribute("mode", copyMode.toString());

        for (
            Iterator objIter = selection.iterator(); objIter.hasNext();)
        {
            Object selectedObj = objIter.next();
            GraphicalEditPart editPart = (GraphicalEditPart) selectedObj;

            // Connections are skipped here; they are written below only when both ends are
            // selected.
            if (selectedObj instanceof ConnectionEditPart)
            {
                LOGGER
                    .debug("Ignoring selected connection for copy. "
                            + "(Will be included if source and target nodes are selected)");
                continue;
            }
            else if (selectedObj instanceof TerminalEditPart)
            {
                // Terminals are never copied on their own.
                continue;
            }
            // Anything else that is not a flow element edit part fails this assertion.
            Assert.isTrue(editPart instanceof FlowElementEditPart);

            // Write the model for the current node to the clipboard
            ((IFlowObject) editPart.getModel()).writeToXML(dom, clipData);
            LOGGER
                .debug("Added node to clipboard: " + editPart);

            // Check each source connection to see if its connected node is in
            //  the selection.  If so, then write the connection to the clipboard
            for (
                Iterator srcConnectionIter =
                    editPart.getChildren().iterator(); srcConnectionIter
                    .hasNext();)
            {
                // Connections hang off child edit parts of a node, so the children are scanned for
                // their source connections.
                GraphicalEditPart sourceEp =
                    (GraphicalEditPart) srcConnectionIter.next();

                // If this child is not a connection, don't worry about it
                List connectionEps = sourceEp.getSourceConnections();
                if (connectionEps.isEmpty())
                    continue;

                // Invariant:  every connection has only one source and one target
                Assert.isTrue(connectionEps.size() == 1);

                // Get the model for the connection -- if it's target is
                //  in selection, include it.
                ConnectionEditPart connectionEp =
                    (ConnectionEditPart) connectionEps.get(0);
                // Only connections whose target is also selected are written, which keeps dangling
                // links out of the clipboard.
                if (selection.contains(connectionEp.getTarget()))
                {
                    LOGGER
                        .debug("Source/target nodes included in selection; adding their connection to the clipboard:  "
                                + connectionEp.getSource()
                                + "--->"
                                + connectionEp.getTarget());
                    ((IConnection) connectionEp.getModel()).writeToXML(
                        dom, clipData);
                }
            }
        }

        // Write the clipboard data
        XMLClipboard xmlClipboard = new XMLClipboard(null);
        // Written under the "flownode" key; cutSelectionAborted clears the same key.
        xmlClipboard.putData("flownode", dom);
    }

    /**
     * Alerts the paste action so that it updates its enable-state.
     */
    protected void updatePasteAction()
    {
        ActionRegistry registry =
            getWorkbenchPart().getAdapter(
                ActionRegistry.class);
        if (registry != null)
        {
            IAction paste =
                registry.getAction(ActionFactory.PASTE.getId());
            // Only UpdateAction instances can be told to recompute their enabled state.
            if (paste != null && paste instanceof UpdateAction)
                ((UpdateAction) paste).update();
        }
    }
}
