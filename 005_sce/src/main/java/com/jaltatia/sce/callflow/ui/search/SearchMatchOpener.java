package com.jaltatia.sce.callflow.ui.search;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemEditor;
import com.jaltatia.sce.core.search.ISearchMatchOpener;
import com.jaltatia.sce.core.search.TreeMatchElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

/// <summary>
/// 
/// Search implementation.
/// </summary>


public class SearchMatchOpener implements ISearchMatchOpener {

    /**
     * {@inheritDoc}
     */
    public void open(TreeMatchElement match) {
        // Get project from search results
        IWorkspaceRoot root = CorePlugin.getWorkspace().getRoot();
        // If no ancestor is a project getElementByType returns
        // null and this line throws NullPointerException.
        IProject project = root.getProject(getElementByType(match, TreeMatchElement.PROJECT).getName());
        
        // Get flow file from search results
        ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
        // The flow file is resolved by name within the project found above.
        IFile flowFile = ctrlr.getProjectFlowFile(project, getElementByType(match, TreeMatchElement.FILE).getName());
        
        // Open the flow editor
        IEditorInput input = new FileEditorInput(flowFile);
        // Assumes an active workbench window and page; this must run on the UI thread with a
        // window open.
        IWorkbenchPage page = CallflowUiPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            // The editor id must match the CallFlowEditor registration, or the cast fails with
            // ClassCastException.
            CallFlowEditor flowEditor = (CallFlowEditor)page.openEditor(input, "com.jaltatia.sce.callflow.ui.CallFlowEditor");
            
            // Get application flow node from search results
            IApplicationFlow flow = (IApplicationFlow)flowEditor.getAdapter(IApplicationFlow.class);
            // The application flow node is looked up by name in the opened flow.
            IAppFlowNode appNode = flow.findFlowNodeByName(getElementByType(match, TreeMatchElement.NODE).getName());

            // Open the node's item editor and select the matched flow object
            if( appNode != null ) {
                int editorPage = flowEditor.openFlowItemEditorPage(appNode, true);
                FlowItemEditor itemEditor = (FlowItemEditor)flowEditor.getEditor(editorPage);
                // The match's own id identifies the flow object to select inside the item editor.
                itemEditor.selectFlowObject(match.getId(), ExecutionEvent.ExecutionState.SHOW);
            }
        } catch (PartInitException e) {
            // Only editor-open failures are logged; a null result from lookups or casts is not
            // caught here.
            Log.log(IStatus.WARNING,
                "Error opening search result in flow file: "+flowFile.getFullPath(), 
                e, 
                CallflowUiPlugin.getPluginId());
        }
    }

    /**
     * Finds the node of the specified type.
     * 
     * @param match Node from the search results.
     * @param type Type of node that we are searching for.
     * @return The node that matches the specified type or null if not found.
     */
    private static TreeMatchElement getElementByType(TreeMatchElement match, int type) {
        // Walks upward from the match through its parents, so the match itself counts if its type
        // fits.
        if( match.getType() == type ) {
            return match;
        } else if (match.getParent() != null) {
            return getElementByType(match.getParent(), type);
        } else {
            // Reached at the root with no hit; callers here dereference the result without
            // checking it.
            return null;
        }
    }
}
