package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.IMultiPageEditPart;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * A base class used for specifying the Diagram Edit Parts that a 
 * particular edit policy may be installed on.
 */
public abstract class CallflowEditorEditPolicy extends AbstractEditPolicy {
    
    @Override
    public void activate() {
        // Fails on activation rather than at first use when the host is not an IMultiPageEditPart,
        // which getCallflowEditor relies on.
        if ( !(getHost() instanceof IMultiPageEditPart) ) {
            throw new IllegalStateException("EditPolicy installed on the wrong type of edit part!  Requires IMultiPageEditPart");
        }        
        super.activate();
    }

    /**
     * Obtain a handle to the callflow editor using this host's edit part
     * owner.
     * 
     * @return
     */
    protected final CallFlowEditor getCallflowEditor() {
        IMultiPageEditPart flowEp = (IMultiPageEditPart)getHost();
        // The cast through Object lets the compiler accept a cast between types it cannot
        // otherwise relate. It is checked only at runtime.
        CallFlowEditor editor = (CallFlowEditor) (Object) flowEp.getMultiPageEditor();
        Assert.isNotNull(editor);    
        return editor;
    }

}
