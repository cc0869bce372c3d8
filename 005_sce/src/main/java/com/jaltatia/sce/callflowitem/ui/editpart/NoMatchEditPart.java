/*
 * Tree node for a no-match event handler: fixed "No Match" text and icon, with the rest inherited.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

public class NoMatchEditPart extends EventHandlerEditPart{

	public NoMatchEditPart(Object model) {
		super(model);
	}
	
	@Override
	public String getText(){
		StringBuffer sb = new StringBuffer("No Match"); 
		return sb.toString();
	}
	
	@Override
	protected String getImagePath(){
		return "nomatch.gif"; 
	}

}
