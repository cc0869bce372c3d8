/*
 * Shared base for event-type tree edit parts that sit inside a multi-page editor. It finds that
 * editor through the viewer's edit domain and editor site. The marker-manager and CallFlowEditor
 * adapters are answered through that editor, and the IProject adapter comes from the editor's file
 * input. getImage asks the marker manager for the model's severity and decorates the icon path
 * that the subclass supplies. Any model property change triggers a full refresh.
 */
package com.jaltatia.sce.events.ui.editpart;

import com.jaltatia.ade.common.core.ui.images.DecoratingImageDescriptor;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowMarkerMgr;
import com.jaltatia.sce.callflow.ui.IMultiPageEditPart;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart;

import java.beans.PropertyChangeEvent;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

public abstract class AbstractEventTypeTreeEditPart extends
		GraphicalTreeEditPart implements IMultiPageEditPart {
  	  
    /** The project the resource open in this Editor belongs to */
    private IProject project = null;
    
    /**
     * Get the IProject associated with this EditPart
     */
    public IProject getProject()
    {
        // Computed once and cached. It requires a DefaultEditDomain and an IFileEditorInput,
        // otherwise the casts throw.
        if(project == null)
        {
            DefaultEditDomain domain = (DefaultEditDomain)getViewer().getEditDomain();
            IFileEditorInput input = (IFileEditorInput)domain.getEditorPart().getEditorInput();
            project = input.getFile().getProject();
        }
        return project;
    }
  	  
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IProject.class))
			return getProject();
		else if (adapter.equals(ICallflowMarkerMgr.class))
		{
			MultiPageEditorPart mpEditor = getMultiPageEditor();
			// Yields null when this part is not hosted in a multi-page editor.
			return mpEditor != null ? mpEditor.getAdapter(adapter) : null;
		}
        else if (adapter.equals(CallFlowEditor.class))
        {
            // Answers with the enclosing multi-page editor part, or null when there is none.
            return getMultiPageEditor();
        }
		return super.getAdapter(adapter);
	}
	
	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Every property change refreshes the part, whatever its name.
		refresh();
	}

	protected Image getImage() 
	{
		IFlowObject flowObj = (IFlowObject) getModel();

		// 1 = error decoration, 2 = warning decoration
		int markerFlag = 0;

		// The result is used without a null check, so this needs an enclosing editor that supplies
		// a marker manager.
		ICallflowMarkerMgr marker = (ICallflowMarkerMgr)getAdapter(ICallflowMarkerMgr.class);
		int severity = marker.getMarkerSeverity(flowObj);

		// Any other severity leaves the icon undecorated.
		if(severity == IMarker.SEVERITY_ERROR)
		{
			markerFlag = DecoratingImageDescriptor.ERROR;
		}
		else if(severity == IMarker.SEVERITY_WARNING)
		{
			markerFlag = DecoratingImageDescriptor.WARNING;
		}

		// A new Image is created on each call from the subclass's path in the CallflowUiPlugin
		// bundle.
		ImageDescriptor id = new DecoratingImageDescriptor(CallflowUiPlugin.getDefault().getBundle(), getImagePath(),markerFlag);
		return id.createImage();
	}

	abstract protected String getImagePath();

	public MultiPageEditorPart getMultiPageEditor()
	{
		DefaultEditDomain domain = (DefaultEditDomain)getViewer().getEditDomain();
        IEditorSite site = domain.getEditorPart().getEditorSite();
		if(site instanceof MultiPageEditorSite)
		{
			MultiPageEditorSite mpSite = (MultiPageEditorSite)site;

			return mpSite.getMultiPageEditor();
		}

		// Reached when the editor is not embedded as a page of a MultiPageEditorPart.
		return null;

	}
}
