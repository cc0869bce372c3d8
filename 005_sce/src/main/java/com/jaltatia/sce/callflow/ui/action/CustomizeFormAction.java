package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpart.AppRootEditPart;
import com.jaltatia.sce.callflow.ui.editpart.FormEditPart;
import com.jaltatia.sce.callflow.ui.editpart.MenuEditPart;
import com.jaltatia.sce.callflow.ui.editpart.ReturnEditPart;
import com.jaltatia.sce.core.CorePlugin;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * A action class to handle editing hooks to the jsp file associate with the
 * node.
 * 
 * This action retrieves the template file associated with the node, creating
 * it from a sample template if needed, and opens it in an editor.
 * 
 * 
 */
public class CustomizeFormAction extends FlowNodeSelectionAction
{

	/**
	 * Cached enable state; only handleSelectionChanged sets it.
	 */
	private boolean enableAction = false;
	
    /**
     * Constructor
     * 
     * @param part
     */
    public CustomizeFormAction(IWorkbenchPart part)
    {
        super(part);
        setId("customizeform");
        setText("Customize...");
    }

    
	/**
	 * Returns the selection enabled state
	 * 
	 * @see org.eclipse.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	protected boolean calculateEnabled()
	{
	    return enableAction;
	}
	
	/**
	 * Defines the conditions required for the action to be enabled.
	 */
    @Override
    protected void handleSelectionChanged()
	{
		enableAction = false;
        
		boolean isWebProject = false;
        
        // get the selected edit part
        FlowNodeEditPart editPart = getSelectedFlowNodeEditPart();
        if (editPart == null)
        {
            // Returns early without calling super, so observers are not refreshed for an empty
            // selection.
            return;
        }

        // must be web nature project
        IProject project = editPart.getProject();
        if (project != null)
        {
            try
			{
				// A CoreException from this check leaves the project treated as not a web project.
				if (project.hasNature("com.jaltatia.sce.core.webnature"))
				{
					isWebProject = true;
				}
			}
			catch (CoreException e)
			{
			}
        }

        // Only root, menu, form and return nodes have sample templates to customize.
        if (isWebProject)
         {
			if (editPart instanceof AppRootEditPart) {enableAction = true;}
        	if (editPart instanceof MenuEditPart)	 {enableAction = true;}
        	if (editPart instanceof FormEditPart) 	 {enableAction = true;}
        	if (editPart instanceof ReturnEditPart)  {enableAction = true;}
        }
	}

	/**
	 * Performs the following sequence: 
	 *   1. Makes sure that the target jsp exists. If it does not, then create it
	 *      from the matching sample template. 
	 *   2. Display the jsp in an editor window to allow the developer to edit it.
	 * 
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#run()
	 */
    @Override
    public void run()
    {
        FlowNodeEditPart editPart = getSelectedFlowNodeEditPart();

        // Locate the jsp template necessary to edit
        IProject project = editPart.getProject();
        IFolder custom = project.getFolder("custom");
        
        IAppFlowNode node = (IAppFlowNode) editPart.getModel();
        String nodeName = node.getProperty("Name");
    	// The destination name comes from the node's Name property, so renaming the node points to
    	// a different file.
    	IFile destFile = custom.getFile(nodeName + "_template.jsp");
        
    	// Make sure that template file exists -- if not, create it
    	if (destFile.exists() == false) {
	    	InputStream sourceContent = null;
	        try
	        {
	            if (editPart instanceof AppRootEditPart) {
	            	sourceContent =
	                    custom.getFile("AppRoot_Sample_template.jsp").getContents(); 	
	            }
	            if (editPart instanceof MenuEditPart) {
	            	sourceContent =
	                    custom.getFile("Menu_Sample_template.jsp").getContents(); 	
	            }
	            if (editPart instanceof FormEditPart) {
	            	sourceContent =
	                    custom.getFile("Form_Sample_template.jsp").getContents(); 	
	            }
	            if (editPart instanceof ReturnEditPart) {
	            	sourceContent =
	                    custom.getFile("Return_Sample_template.jsp").getContents(); 	
	            }
	            
	        }
	        catch (CoreException e)
	        {
	            // A missing sample file aborts quietly and no editor is opened.
	            return;
	        }
	        
	        try
	        {
	            Resources.createFile(destFile, sourceContent);
	        }
	        catch (CoreException e)
	        {
	        	return;
	        }
    	}
    	
        // open a jsp editor to the destination
        IWorkbenchWindow workbenchWindow =
            CorePlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow();
        IWorkbenchPage page = workbenchWindow.getActivePage();

     try {
		   // Opens the template whether it already existed or was just created.
		   IDE.openEditor(page, destFile);
		} catch (PartInitException e) {
			Log.logException(e, CallflowUiPlugin.getPluginId());
	   }     
    }
}
