package com.jaltatia.sce.callflowitem.ui.editpart;

/**
 * Only the tree label and icon differ; all other behaviour comes from EventHandlerEditPart.
 */
public class NoInputEditPart extends EventHandlerEditPart
{

	public NoInputEditPart(Object model)
	{
		super(model);		
	}
	
	@Override
	public String getText()
	{
		// Fixed label with no item data.
		StringBuffer sb = new StringBuffer("No Input");
		return sb.toString();
	}
	
	/**
	 * returns the image to be used for this node
	 */
	@Override
	protected String getImagePath()
	{
		return "noinput.gif"; 
	}

}
