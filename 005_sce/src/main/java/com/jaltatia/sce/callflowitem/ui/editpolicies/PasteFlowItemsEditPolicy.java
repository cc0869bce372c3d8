package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.requests.PasteDataRequest;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.w3c.dom.Element;

/**
 * EditPolicy for paste request
 *
 */
public class PasteFlowItemsEditPolicy extends AbstractEditPolicy 
{
    public static final Object PASTE_FLOW_ITEMS_ROLE = "PasteFlowItems";
    
    /**
     * Callback function to create paste command
     *
     * @param request The request
     * @return The Paste command
     */
    public Command getCommand(Request request)
    {
        if(request.getType().equals("paste data"))
            return getPasteCommand((PasteDataRequest)request);
        return super.getCommand(request);
    }

    /**
     * Creates the paste command
     *
     * @param request Paste request
     * @return The Paste command
     */
    private Command getPasteCommand(PasteDataRequest request) 
    {
        IFlowItem parent = (IFlowItem)getHost().getModel();
        Element xmlData = request.getXmlData();
        IFile sourceFile = request.getSourceFile();
        IFile targetFile = request.getTargetFile();
        CallflowConstants.CopyMode copyMode = request.getMode();
        String sourcePackage = request.getSourcePackage();
        boolean deepCopy = request.isDeepCopy();
        PasteFlowItemCommand cmd = new PasteFlowItemCommand(parent, xmlData, sourceFile,
                targetFile, copyMode, sourcePackage, deepCopy);
        return cmd;
    }
    
    /**
     * The paste command. It carries out the pasting of the flow items to the target flow. 
     * 
     */
    private static class PasteFlowItemCommand extends Command
    {
        /**
         * The results are filled in by execute. Undo and redo use the added items from the results
         * and do nothing while the results are null.
         */
        private IFlowItem.IPasteResults results;
        
        private final IFlowItem parent;
        private final Element docElem;
        private final IFile source;
        private final IFile target;
        private final boolean deepCopy;
        private final CallflowConstants.CopyMode copyMode;
        private final String sourcePackage;
        
        /**
         * Constructor
         *
         * @param parent The flow item parent to paste the flow items into
         * @param docElem XML data for the flow items to be pasted
         * @param source Source file
         * @param target Target file
         * @param copyMode Copy mode
         * @param sourcePackage Source src folder
         * @param deepCopy Deep copy flag (copy folder resources)
         */
        public PasteFlowItemCommand(IFlowItem parent, Element docElem, IFile source, IFile target,
                CallflowConstants.CopyMode copyMode, String sourcePackage, boolean deepCopy)
        {
            this.parent = parent;
            this.docElem = docElem;
            this.source = source;
            this.target = target;
            this.sourcePackage = sourcePackage;
            this.deepCopy = deepCopy;
            this.copyMode = copyMode;
        }
        
        /**
         * Whether command can be executed 
         *
         * @return True or false
         */
        public boolean canExecute()
        {
            // The command cannot run without a parent, XML data, a source file and a target file.
            // The copy mode and source package may be null.
            if(parent == null || docElem == null || source == null || target == null)
                return false;
            else
                return true;
        }
        
        /**
         * Executes command to paste flow items
         *
         */
        @SuppressWarnings("static-access")
        public void execute()
        {
            results = parent.pasteObjects(source,target,copyMode,docElem,deepCopy, null);
            // Paste problems are shown to the user after the paste, and they do not stop the
            // command.
            CallflowUiPlugin.displayPasteProblemResults(results.getProblemList());
        }
        
        /**
         * Undoes command to paste flow items
         *
         */
        public void undo()
        {
            if(results != null) {
	            for(IFlowItem added : results.getAddedItems()) {
	                // Undo only removes the added items. It does not repeat the paste.
	                parent.removeChild(added);
	            }
	        }
        }
        
        /**
         * Redoes the command to paste flow items
         *
         */
        public void redo()
        {
            if(results != null) {
                // Redo re-adds the same item instances instead of pasting again, so the objects
                // that undo removed come back unchanged.
                for(IFlowItem added : results.getAddedItems())
                    parent.addChild(added);
            }
        }
    }
}
