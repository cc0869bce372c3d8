/*
 * Tree edit part for a single event type. The label has the form Event Type <name="…">, and the
 * part exposes one editable Name text property. Editing Name sends a RenameRequest with the old
 * and new name instead of setting the value directly. Context help is looked up in CSHelpMap by
 * this class's name, and the icon comes from the base class.
 */
package com.jaltatia.sce.events.ui.editpart;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.internal.event.EventType;
import com.jaltatia.sce.callflow.ui.config.CSHelpMap;
import com.jaltatia.sce.core.IContextHelp;
import com.jaltatia.sce.core.ui.gef.IGraphicalTreeItem;
import com.jaltatia.sce.events.ui.editpolicies.EventTypeComponentEditPolicy;

import java.beans.PropertyChangeSupport;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class EventTypeEditPart extends AbstractEventTypeTreeEditPart {
	/**
	 * Set while a rename request is being performed, so a nested call made during performRequest
	 * does not send a second request.
	 */
	private boolean renamingEventType = false;

	public EventTypeEditPart() {
		super();
	}

  	protected String getImagePath()
  	{
  		return "eventhandler.gif";
  	}
  	  
	public Object getAdapter(Class adapter) {
        if (adapter.equals(IContextHelp.class))
        {
           return new IContextHelp()
            {
                public void bindContextHelp()
                {
                    CSHelpMap bindings = CSHelpMap.getInstance();
                    String helpContextID = bindings.getCSHelpBindings(EventTypeEditPart.this.getClass().getName());
                    // An empty help ID means no binding, so no help is set.
                    if(helpContextID.compareTo("") != 0)
                    {
                        ContextHelpSystem.setHelp(EventTypeEditPart.this.getViewer().getControl(),helpContextID);
                    }
                }
            };
        }
		return super.getAdapter(adapter);
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		String propName = "Name";
		String propDisplay = "Name";
		PropertyDescriptor descriptor = new TextPropertyDescriptor(propName,
				propDisplay);
		// The property is hidden in the property sheet when more than one element is selected.
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the event type");
		list.add(descriptor);
	}

	protected Object getItemPropertyValue(String propId) {
		if (propId.equals("Name"))
			return ((IEventType) getModel()).getProperty(propId);
		else
			return null;
	}

	protected void setItemPropertyValue(String propId, Object value) {
		if (propId.equals("Name")) {
			if (!renamingEventType) {
				renamingEventType = true;
				// The request carries the current name first and the new name second.
				performRequest(new RenameRequest(((IEventType) getModel())
						.getProperty("Name"), (String) value));
			}
			renamingEventType = false;
		}
	}
	
	protected void createEditPolicies() {
		installEditPolicy("ComponentEditPolicy", new EventTypeComponentEditPolicy());
	}

	protected IGraphicalTreeItem getTreeItem() {
		// A new leaf item is created on each call. It accepts no children and takes its change
		// support from the concrete EventType model.
		return new IGraphicalTreeItem() {
			public boolean canAcceptChildType(Class childItemClass) {
				return false;
			}

			public PropertyChangeSupport getPropertyChangeSupport() {
				return ((EventType) getModel()).getPropertyChangeSupport();
			}
		};
	}
	
	public String getText() {
		// A name of "onHangup" gives Event Type <name="onHangup">, and an empty name gives Event
		// Type <name="not set">.
		StringBuffer sb = new StringBuffer("Event Type <name=\"");
		String tmp = ((IEventType) getModel())
				.getProperty("Name");
		if (tmp.length() != 0)
			sb.append(tmp);
		else
			sb.append("not set");
		sb.append("\">");
		return sb.toString();
	}

}
