/*
 * Provides the shared base for call-flow edit parts: it keeps each part refreshed from its model,
 * resolves the editor's file and project, and sends requests through the edit domain's command
 * stack. activate and deactivate add and remove this part as a property-change listener on its
 * AbstractFlowObject model, so every model event triggers refresh. getFile derives the file from
 * the edit domain's editor input and caches it, and getProject and the IProject and IFile adapters
 * build on it. performRequest turns a request into a command via getCommand and hands it to
 * executeCommand, which puts undoable commands on the stack and runs the rest directly.
 */
package com.jaltatia.sce.callflow.ui.editor;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.callflow.internal.AbstractFlowObject;
import com.jaltatia.sce.callflow.ui.ICallflowMarkerMgr;
import com.jaltatia.sce.callflow.ui.IMultiPageEditPart;
import com.jaltatia.sce.callflow.ui.config.CSHelpMap;
import com.jaltatia.sce.core.IContextHelp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * Base class for all call-flow EditParts.
 */
public abstract class AbstractFlowEditPart extends AbstractGraphicalEditPart
implements PropertyChangeListener, IMultiPageEditPart {

	/**
	 * Flow file of the editor, resolved once and then cached.
	 */
	private IFile flowFile;
	
	/**
	 * Create the figure associated with this EditPart
	 * @return
	 */
	protected abstract IFigure createFigure();
	
	/**
	 * No edit policies on this EditPart.  Subclass implementations
	 * can manually install the edit policies they need
	 */
	@Override
	protected void createEditPolicies() {
        // do nothing
    }

    @SuppressWarnings("unchecked")
	public void propertyChange(PropertyChangeEvent evt) {
		// Every model property event redraws the whole part; the event's property name is not
		// checked.
		refresh();
	}

    @Override
	public void activate() {
        // The isActive guard keeps the listener from being registered twice if activate is called
        // again.
        if (isActive())
        	return;
        super.activate();
        // The model must be an AbstractFlowObject; any other model type fails this cast.
        AbstractFlowObject flowObj = (AbstractFlowObject)getModel();
        flowObj.addPropertyChangeListener(this);
    }

    @Override
	public void deactivate(){
       // Removing the listener mirrors activate, so a deactivated part no longer refreshes on
       // model events.
       if (!isActive())
		   return;
       super.deactivate();
	   AbstractFlowObject flowObj = (AbstractFlowObject)getModel();
       flowObj.removePropertyChangeListener(this);
     }

    public IProject getProject() {
    	return getFile().getProject();
    }
    
    public IFile getFile() {
    	// Resolved on first call and then cached; the edit domain must be a DefaultEditDomain and
    	// the editor input an IFileEditorInput, otherwise the casts throw.
    	if (flowFile == null) {
	    	DefaultEditDomain domain = (DefaultEditDomain)getViewer().getEditDomain();
	    	IFileEditorInput input = (IFileEditorInput)domain.getEditorPart().getEditorInput();
	    	flowFile = input.getFile();
    	}
    	return flowFile;
    }
    
    public MultiPageEditorPart getMultiPageEditor() {
    	/*
    	 * Retrieve the multi-page editor based on the editor site.
    	 */
    	DefaultEditDomain domain = (DefaultEditDomain)getViewer().getEditDomain();
    	IEditorSite site = domain.getEditorPart().getEditorSite();
		// Only an editor nested in a MultiPageEditorSite has a containing multi-page editor to
		// return.
		if (site instanceof MultiPageEditorSite) {
			MultiPageEditorSite mpSite = (MultiPageEditorSite)site;
		    return mpSite.getMultiPageEditor();
		}
		// Null when the editor is not hosted in a multi-page editor; callers such as the
		// ICallflowMarkerMgr branch of getAdapter check the result before using it.
		return null;
    }
    
    protected CommandStack getCommandStack() {
        return getViewer().getEditDomain().getCommandStack();
    }

    @Override
    public void performRequest(Request request) {
        // getCommand yields null when no installed policy handles the request, and executeCommand
        // then does nothing.
        executeCommand(getCommand(request));
    }

    
    protected void executeCommand(Command cmd) {
        if (cmd != null && cmd.canExecute()) {
            // Undoable commands go through the stack so they enter the undo history; commands that
            // cannot be undone, such as the highlight commands in ApplicationFlowEditPart, run
            // directly and leave the stack untouched.
            if (cmd.canUndo()) {
                getViewer().getEditDomain().getCommandStack().execute(cmd);
            } else {
                cmd.execute();
            }            
        }
    }

    
    @SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
        if (adapter.equals(IProject.class)) {
            return getProject();
        }
        if (adapter.equals(IContextHelp.class)) {
			return new IContextHelp() {
				public void bindContextHelp() {
					CSHelpMap bindings = CSHelpMap.getInstance();	
					// The help context is looked up by the concrete subclass's fully qualified
					// class name, so each edit part type can map to its own help ID; a null or
					// empty ID leaves the control's help unset.
					String helpContextID = bindings.getCSHelpBindings(AbstractFlowEditPart.this.getClass().getName());
					if (helpContextID != null
							&& helpContextID.length() != 0)
						ContextHelpSystem.setHelp(getViewer().getControl(),
								helpContextID);
				}
			};		
        }
        if (adapter.equals(ICallflowMarkerMgr.class)) {
        	MultiPageEditorPart mpEditor = getMultiPageEditor();
        	// The marker manager comes from the containing multi-page editor; outside one, no
        	// manager is returned.
        	return mpEditor != null ? mpEditor.getAdapter(adapter) : null;
        }
        if (adapter.equals(IFile.class)) {
        	return getFile();
        }
        return super.getAdapter(adapter);
    }
}
