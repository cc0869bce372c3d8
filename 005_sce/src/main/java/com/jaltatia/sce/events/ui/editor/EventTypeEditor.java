/*
 * A GEF tree editor for the event types of an application flow, meant to run as a page of a
 * multi-page call-flow editor. init refuses any file that is not the project's main call flow.
 * setApplicationFlow must be called before the viewer contents are initialized. The edit part
 * factory maps the flow itself to the container part and each EventType to a leaf part. The
 * palette offers one tool that creates EventType objects. The marker manager adapter comes from
 * the enclosing multi-page editor, and the editor icon uses it to show error or warning
 * decorations.
 */
package com.jaltatia.sce.events.ui.editor;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.images.DecoratingImageDescriptor;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.internal.event.EventType;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.FlowObjectTreeEditor;
import com.jaltatia.sce.callflow.ui.ICallflowMarkerMgr;
import com.jaltatia.sce.core.IContextHelp;
import com.jaltatia.sce.events.ui.editpart.EventTypeContainerEditPart;
import com.jaltatia.sce.events.ui.editpart.EventTypeEditPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorSite;

public class EventTypeEditor extends FlowObjectTreeEditor {

	/**
	 * Built on the first getPaletteRoot call and then shared by every instance of this editor.
	 */
	private static PaletteRoot eventTypePaletteRoot = null;

	private static PaletteRoot getEventTypeEditorPaletteRoot() {
		if (eventTypePaletteRoot == null) {
			// create palette
			eventTypePaletteRoot = new PaletteRoot();

			List<PaletteEntry> entries = new ArrayList<PaletteEntry>();
			// A single group holds the one creation tool.
			PaletteGroup g = new PaletteGroup("Event Types");
			g.setType("Palette_Group");
			g.setChildren(entries);
			eventTypePaletteRoot.add(g);

			// add event type palette item
			ImageDescriptor toolImgSm = Images.getImageDescriptor(CallflowUiPlugin
					.getDefault(), "eventhandler.gif");
			// When the tool is used, SimpleFactory creates a new EventType instance of this class.
			CreationFactory factory = new SimpleFactory(EventType.class);
			ToolEntry paletteTool = new CombinedTemplateCreationEntry(
					"Event Type", "Create a new Event Type", factory,
					toolImgSm, toolImgSm);
			entries.add(paletteTool);

		}
		return eventTypePaletteRoot;
	}

	/**
	 * Must be set before initializeViewerContents runs, otherwise its assertion fails.
	 */
	private IApplicationFlow applicationFlow = null;

	/**
	 * @return Returns the applicationFlow.
	 */
	public IApplicationFlow getApplicationFlow() {
		return applicationFlow;
	}

	/**
	 * @param applicationFlow
	 *            The applicationFlow to set.
	 */
	public void setApplicationFlow(IApplicationFlow applicationFlow) {
		this.applicationFlow = applicationFlow;
	}

	/**
	 * Two adapter types are handled here and every other type goes to the superclass. A
	 * marker-manager request outside a MultiPageEditorSite also falls through to the superclass.
	 */
	public Object getAdapter(Class adapter)
    {
        if (adapter == IContextHelp.class)
        {
            return new IContextHelp() {
                public void bindContextHelp()
                {
                    // Help is bound only once the graphical viewer exists, because the control is
                    // taken from it.
                    if(EventTypeEditor.this.getGraphicalViewer() != null)
                    {
                        ContextHelpSystem.setHelp(EventTypeEditor.this.getGraphicalControl(),
                                                  "com.jaltatia.sce.help.EventTypeNode");
                    }
                }
            };
            
        }
        else if(adapter.equals(ICallflowMarkerMgr.class))
        {
        		// The marker manager belongs to the enclosing multi-page editor, so the request is
        		// forwarded to it.
        		IEditorSite site = getEditorSite();
        		if(site instanceof MultiPageEditorSite)
        		{
        			MultiPageEditorSite mpSite = (MultiPageEditorSite)site;
        			IEditorPart editor = mpSite.getMultiPageEditor();

        			return editor.getAdapter(adapter);
        		}
        }
		return super.getAdapter(adapter);
    }
    
	/**
	 * Sets up the tree edit parts.
	 */
	protected void hookEditPartFactory(GraphicalViewer viewer) {
		viewer.setEditPartFactory(new EditPartFactory() {
			public EditPart createEditPart(EditPart context, Object model) {
				// Any model that is neither an EventType nor an IApplicationFlow gets a null edit
				// part.
				EditPart editPart = null;
				if (model instanceof EventType) {
					editPart = new EventTypeEditPart();
				} else if (model instanceof IApplicationFlow) {
					editPart = new EventTypeContainerEditPart();
				}
				if (editPart != null)
					editPart.setModel(model);
				return editPart;
			}
		});
	}

	/**
	 * Attaches context menu
	 */
	protected void hookContextMenu(GraphicalViewer viewer) {
		viewer.setContextMenu(new ContextMenuProvider(viewer) {
			public void buildContextMenu(IMenuManager menu) {
				// The menu is rebuilt each time it is shown. Undo and Redo are always added, while
				// Delete is added only when the current selection enables it.
				ActionRegistry registry = getActionRegistry();
				GEFActionConstants.addStandardActionGroups(menu);
				menu.appendToGroup(GEFActionConstants.GROUP_UNDO, registry
						.getAction(ActionFactory.UNDO.getId()));
				menu.appendToGroup(GEFActionConstants.GROUP_UNDO, registry
						.getAction(ActionFactory.REDO.getId()));

				IAction action = registry
						.getAction(ActionFactory.DELETE.getId());
				if (action.isEnabled()) {
					menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
				}
			}
		});
	}

	/**
	 * Sets the model for the viewer contents.
	 */
	protected void initializeViewerContents(GraphicalViewer viewer) {
		// Fails fast when setApplicationFlow was never called.
		Assert.isNotNull(getApplicationFlow());
		viewer.setContents(getApplicationFlow());
	}

	protected PaletteRoot getPaletteRoot() {
		return getEventTypeEditorPaletteRoot();
	}

	/**
	 * Gets editor image with error decoration
	 * @return image
	 */
	@Override
	protected Image getEditorImage() 
	{
		// Scans the event types until it finds an error. A warning sets its flag but the scan
		// continues. For severities [warning, error], hasWarnings becomes true, then hasErrors
		// becomes true and the loop stops, so both flags are set. With no marker manager the icon
		// stays undecorated.
		boolean hasErrors = false;
		boolean hasWarnings = false;

		ICallflowMarkerMgr marker = (ICallflowMarkerMgr)getAdapter(ICallflowMarkerMgr.class);

		if(marker != null)
		{
			for(IEventType eventType : getApplicationFlow().getEventTypes())
			{
				int severity = marker.getMarkerSeverity(eventType);
				if(severity == IMarker.SEVERITY_ERROR)
				{
					hasErrors = true;
					break;
				}
				else if(severity == IMarker.SEVERITY_WARNING)
				{
					hasWarnings = true;
				}
			}
		}

		// 1 = error decoration, 2 = warning decoration
		int markerFlag = 0;
		markerFlag |= hasErrors ? DecoratingImageDescriptor.ERROR : 0;
		markerFlag |= hasWarnings ? DecoratingImageDescriptor.WARNING : 0;
		// A new descriptor and a new Image are created on every call, and the Image goes to the
		// caller.
		ImageDescriptor img = new DecoratingImageDescriptor(CallflowUiPlugin.getDefault().getBundle(), "eventTypeEditor.gif", markerFlag);

		return img.createImage();
	}

    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        // The check runs before super.init, so a non-main flow file fails with a PartInitException
        // and the editor is never initialized.
        IFile file = input.getAdapter(IFile.class);
        if(!CallflowPlugin.getDefault().getCallflowController().isProjectMainFlow(file))
        {
            throw new PartInitException(new Status(
                      IStatus.ERROR,
                      CallflowUiPlugin.getPluginId(), 0,
                      "Event Types can only be edited in the project's main callflow!",
                      null));
        }
        
        super.init(site, input);
    }

}
