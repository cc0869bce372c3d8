package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

/**
 * The abstract EditPart for handling event handlers
 */

public abstract class EventHandlerEditPart extends FlowItemTreeEditPart 
{
	/**************************************************************************
	 * Constructor
	 */	
	public EventHandlerEditPart(Object model)
	{
		super(model);
	}
	
	/**
	 * Event handler nodes carry no properties of their own; subclasses only supply the label text.
	 */
	protected void addPropertyDescriptors(List list)
	{
		// no editable properties on events themselves
		return;

	}
	
	protected Object getItemPropertyValue(String propId)
	{
		// no editable properties on events themselves
		return null;
	}
	
	protected void setItemPropertyValue(String propId, Object value)
	{
		// no editable properties on events themselves
	}
	
	/**
	 * Each concrete event handler gives its own tree label.
	 */
	public abstract String getText();	

}
