package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.ui.ICallflowConstants;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

/*
 * Allows us to notify edit parts that they have been created. 
 */
public class CreateNotifyEditPolicy extends CallflowEditorEditPolicy {

    /** Specifies the role name used to specify this policy on edit parts */
    public static final Object ROLE_POST_CREATE = "PostCreateRole";

    @Override
    public Command getCommand(Request request) {
        // Post-create and post-paste requests go to the hooks below. All other requests are left
        // to the superclass.
        if ( request.getType().equals(ICallflowConstants.REQ_POST_CREATE)) {
            return createPostCreateCommand(request);
        }
        else if ( request.getType().equals(ICallflowConstants.REQ_POST_PASTE)) {
            return createPostPasteCommand(request);
        }      
        return super.getCommand(request);
    }
    
    /**
     * Returns null by default, which means nothing needs doing after a paste.
     */
    protected Command createPostPasteCommand(Request request) {
        // various edit parts which are typically issued 'RequestCreate' override this and
        // issue any commands required to complete the creation of the edit part
        return null;
    }
    
    /**
     * Returns null by default, which means nothing needs doing after creation.
     */
    protected Command createPostCreateCommand(Request request) {
        // various edit parts which are typically issued 'RequestCreate' override this and
        // issue any commands required to complete the creation of the edit part
        return null;
    }

}
