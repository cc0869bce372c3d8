/*
 * Enables and runs the editor's global Paste command for flow nodes held on the shared XML
 * clipboard under the "flownode" key. calculateEnabled and run each read the clipboard afresh.
 * Enablement needs the first selected element to be an ApplicationFlowEditPart and, outside COPY
 * mode, a source file different from the active file. run packs the clipboard root element, its
 * source and target files, mode and package into a deep-copy PasteDataRequest and executes the
 * command the selected part returns for it. getPasteInsertionPoint and isEmptySpace pick where
 * pasted nodes land by stepping diagonally from the visible top-left corner until a hit test finds
 * free space.
 */
package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.ui.CallflowClipboard;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.ApplicationFlowEditPart;
import com.jaltatia.sce.callflow.ui.requests.PasteDataRequest;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ui.XMLClipboard;
import com.jaltatia.sce.core.ui.gef.EditorPartSelectionAction;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Standard "Paste" action for pasting into Callflow viewers.
 *
 */
public class PasteFlowNodesSelectionAction extends EditorPartSelectionAction {
    /**
     * First diagonal step from the visible top-left corner; with that corner at (0,0) the first
     * candidate point is (50,50).
     */
    private static final Dimension PASTE_INSERT_OFFSET = new Dimension(50, 50);
    /**
     * Step added on each later try once the previous candidate proved occupied, giving (60,60),
     * (70,70) and so on.
     */
    private static final Dimension MINOR_INSERT_OFFSET = new Dimension(10, 10);
    /**
     * Offset of the second probe in isEmptySpace: a covered candidate still counts as free when
     * the spot 15 pixels right and down is free.
     */
    private static final Dimension PASTE_INSERT_HIT_TEST = new Dimension(15, 15);

    /**
     * Builds a new PasteFlowNodesSelectionAction object for the given IWorkbenchPart
     */
    public PasteFlowNodesSelectionAction(IWorkbenchPart part) {
        super(part);
    }

    @Override
    protected void init() {
        super.init();
        setText("Paste");
        setToolTipText("Paste items from the clipboard into the current flow.");
        // Uses the workbench's standard paste id, the id bound to the editor's global Paste
        // command.
        setId(ActionFactory.PASTE.getId());
        ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
        setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
        setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
        setEnabled(false);
    }
    
    @Override
    protected boolean calculateEnabled() {
        ISelection sel = getSelection();
        
        // - A required condition is that the selected node be a drawn Application Flow node model.
        // - The clipboard data source cannot be the same as the target for internal copy/paste operations.
        if ( sel == null || sel.isEmpty() || !( sel instanceof IStructuredSelection ) ) {
            return false;
        }
        
        // Double check the focused resource.
        Object selection = getSelectedEditPart();
        // Only a selected application-flow part can receive a paste; any other kind of selected
        // part disables the action.
        if ( ( selection == null ) || !( selection instanceof ApplicationFlowEditPart) ) {
            return false;
        }
        
        // Note clipboards can be shared between the Callflow and Form Editors.
        XMLClipboard cb = new XMLClipboard(null);
        Document data = null;
        
        try {
            data = cb.getData("flownode"); 
            // No flownode content on the clipboard disables the action, and so does a read
            // failure, which is also logged.
            if (data == null) // Data is empty clipboard
                return false; 
        }
        catch (IOException e) {
            Log.log(IStatus.ERROR, "Error getting callflow data from clipboard", e, CallflowUiPlugin.getPluginId());
            return false;
        }
        
        Element docElem = data.getDocumentElement();
        // The root element's mode attribute must name a CopyMode constant, since Enum.valueOf
        // throws IllegalArgumentException otherwise.
        CallflowConstants.CopyMode mode = CallflowConstants.CopyMode.valueOf( docElem.getAttribute("mode") );
        if ( mode.equals(CallflowConstants.CopyMode.COPY) ) {
            return true;
        } else {
            // Make sure we aren't trying to paste from the graphical model editor's active file.
            // Shallow pasting into the same file as copied from does not make sense.
            IProject sourceProject = CorePlugin.getWorkspace().getRoot()
                    .getProject( docElem.getAttribute("sourceProject"));
            // Outside COPY mode, the source file is rebuilt from the sourceProject and sourceFile
            // attributes and compared with the file open in this editor; pasting back into that
            // same file is refused.
            IFile source = CallflowPlugin.getDefault().getCallflowController()
                    .getProjectFlowFile(sourceProject, docElem.getAttribute("sourceFile"));
            IFile target = getActiveFile();
            if ( source.equals(target) ) {
                return false;
            }
        }
        
        return true;
    }
    
    /*
     * Returns current selected edit part or null.
     */
    private EditPart getSelectedEditPart() {
        ISelection sel = getSelection();
        EditPart pasteTarget = null;
        if ( sel != null && !sel.isEmpty() ) {
            // Only the first selected element counts; null comes back for an empty selection or
            // when that element is not an EditPart.
            Object selection = ((IStructuredSelection)getSelection()).getFirstElement();
            if ( !( selection instanceof EditPart ) ) {
                return null;
            }
            pasteTarget = (EditPart)selection;
        }
        return pasteTarget;
    }

    @Override
    public void run() {
    	EditPart pasteTarget = getSelectedEditPart();
    	// run relies on calculateEnabled having passed; a selection with no edit part fails this
    	// assertion.
    	Assert.isNotNull(pasteTarget);
    	
        // Note clipboards can be shared between the Callflow and Form Editors.
        XMLClipboard c = new XMLClipboard(null);
        Document dom = null;
        try {
            // A read failure here is shown to the user in an error dialog as well as logged, and
            // the paste stops.
            dom = c.getData("flownode");
        }
        catch (IOException e) {
            Log.log(IStatus.ERROR, "Error getting callflow data from clipboard", e, CallflowUiPlugin.getPluginId());
            
            MessageDialog.openError(getWorkbenchPart().getSite().getShell(), "Error", 
                    "Unable to paste clipboard contents.  Check error log for more information.");
            
            return;
        }
        // A null document means there is no flownode data, and the paste does nothing.
        if (dom != null) {
            Element docElem = dom.getDocumentElement();
            IProject sourceProject = CorePlugin.getWorkspace().getRoot().getProject(docElem.getAttribute("sourceProject"));
            IFile source = CallflowPlugin.getDefault().getCallflowController()
            		.getProjectFlowFile(sourceProject, docElem.getAttribute("sourceFile"));
            IFile target = getActiveFile();
            
            String packageName = docElem.getAttribute("sourcePackage");
            CallflowConstants.CopyMode mode = CallflowConstants.CopyMode.valueOf( docElem.getAttribute("mode") );
            // The shared clipboard is told of the paste, with this editor as the receiving part,
            // before the request is built.
            CallflowClipboard.getInstance( CallflowClipboard.ClipData.FLOW_NODE ).notifyPaste( getWorkbenchPart() );
            
            PasteDataRequest request = new PasteDataRequest(source, target, mode, packageName, docElem,
            		getPasteInsertionPoint(pasteTarget));
            // Deep copy is requested whatever mode the clipboard records; the mode, package name
            // and source file still travel in the request.
            request.setDeepCopy(true);
            execute( pasteTarget.getCommand(request) );
        }
    }
    
    // Computes a preferred position for pasted element(s) based on the active editor model viewport.
    private Point getPasteInsertionPoint(EditPart pasteTarget) {
    	EditPartViewer viewer = pasteTarget.getViewer();
    	FigureCanvas canvas = (FigureCanvas)viewer.getControl();
    	Viewport viewport = canvas.getViewport();
    	// The client area is relative to the viewport, so it is translated to absolute
    	// coordinates, the space that the findObjectAt probes below work in.
    	Rectangle translated = viewport.getClientArea();
    	viewport.translateToAbsolute(translated);
    	
    	Point insertionPoint = translated.getTopLeft();
    	
    	// A hit on the selected part's parent counts as empty space, so only some other part can
    	// block a candidate.
    	final EditPart parent = pasteTarget.getParent();
    	// At most ten candidates are tried; if all are occupied, the last one is returned anyway:
    	// 50 plus 9 times 10 gives 140 pixels right and down from the visible corner.
    	for(int i=0; i < 10; i++ ) {
	    	insertionPoint.translate( (i != 0) ? MINOR_INSERT_OFFSET : PASTE_INSERT_OFFSET );
	    	
	    	// Make sure we are not deliberately overlapping two different nodes. 
	    	if ( isEmptySpace(viewer, parent, insertionPoint) ) {
	    		break;
	    	} 
    	}
    	
    	return insertionPoint;
    }
    
    // Checks to see if the preferred offset point will cover up another node entirely.
    private boolean isEmptySpace(EditPartViewer viewer, EditPart target, Point hitTest) {
    	// First probe at the candidate itself: nothing there, or only the parent, means free.
    	EditPart conflict = viewer.findObjectAt(hitTest);
    	if (conflict != null) {
    		if (!conflict.equals(target)) {
    			// Another part covers the candidate, so a second probe decides; e.g. a node
    			// spanning (40,40) to (60,60) blocks (50,50), but (65,65) is free, so the point
    			// still counts as empty.
    			conflict = viewer.findObjectAt(hitTest.getTranslated(PASTE_INSERT_HIT_TEST));
    			if (conflict == null || conflict.equals(target) ) {
    				return true;
    			}
    				
    			return false;
    		}
    	}
    	
    	return true;
    }
}
