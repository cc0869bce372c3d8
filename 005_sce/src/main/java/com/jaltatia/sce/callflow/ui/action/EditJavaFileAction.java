package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.core.CorePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * The edit java file action launches the java editor to edit the java source for a Flow Node
 * such as a Servlet node.
 * 
 */
public class EditJavaFileAction extends FlowNodeSelectionAction
{
    /**
     * Set only in handleSelectionChanged, which is what enables or disables this action.
     */
    private boolean enableAction = false;
    
    /**
     * 
     * @param part The workbench part this action was invoked from
     */
    public EditJavaFileAction(IWorkbenchPart part) {
        super(part);
        setId("editJavaClass");
        setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(),
                "servlet.gif"));
        setHoverImageDescriptor(getImageDescriptor());
    }
    
    /**
     * Enable this action if a single flow node is selected
     * @see org.eclipse.gef.ui.actions.SelectionAction#calculateEnabled()
     */
    protected boolean calculateEnabled() {
        return enableAction;
    }
 
    @Override
    public void run() {
        // This builds its own node lookup from the selected edit part and does not use the
        // flow-reference resolution done in handleSelectionChanged.
        super.run();
        
        // get the selected flow node
        FlowNodeEditPart editPart = this.getSelectedFlowNodeEditPart();
        if ( editPart != null)
        {
            // Get the Java file for this flow node
            IAppFlowNode node = (IAppFlowNode) editPart.getModel();
            ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
            // A null file means this node has no Java source, so nothing happens.
            IFile javaFile = ctrl.getFlowNodeJavaFile(node);
            if (javaFile != null)
            {
                IWorkbenchWindow workbenchWindow = CorePlugin.getDefault().getWorkbench().
                      getActiveWorkbenchWindow();
                // The file is missing until the code generator has produced it, so the user is
                // told to run it instead of being shown an editor error.
                if (javaFile.exists())
                {
                    // open the java file in the java editor
                    IWorkbenchPage page = workbenchWindow.getActivePage();
                    try
                    {
                        IDE.openEditor(page, javaFile);
                    }
                    catch (PartInitException e)
                    {
                      Log.logException(e, CallflowUiPlugin.getPluginId());
                    }
                }
                else {
                    MessageDialog.openInformation(workbenchWindow.getShell(), 
                            "Unable to open editor", 
                            "The code generator must be run before you can edit the Java class");
                }
            }
        }
    }

    /**
     * Called when the flow editor selection changes, updates the action text to 
     * include the name of the selected FlowNode object being edited.
     */
    @Override
    protected void handleSelectionChanged() {
        // Resets first, so any selection that is not a single resolvable flow node disables the
        // action.
        enableAction = false;
        FlowNodeEditPart editPart = this.getSelectedFlowNodeEditPart();
        if( editPart != null) {
            IAppFlowNode node = (IAppFlowNode) editPart.getModel();
            // resolve flow references
            while(node != null && node instanceof IFlowObjectReference)
            {
                IFlowObjectReference ref = (IFlowObjectReference)node;
                node = (IAppFlowNode)ref.getReferenceObject();
            }
            
            if (node !=  null) {
                String name =  node.getProperty("Name");
                setText("Edit " + name + "." + "java");
                setToolTipText("Open the Java editor to edit " + name + "." + "java");
                enableAction = true;
            }
        }
        // The superclass is called last, so the enabled state it recomputes sees the updated flag.
        super.handleSelectionChanged();
    }  
}
