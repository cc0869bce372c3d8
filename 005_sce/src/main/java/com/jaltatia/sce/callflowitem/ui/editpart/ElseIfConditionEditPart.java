package com.jaltatia.sce.callflowitem.ui.editpart;

/**
 * The Else If part of an If condition.
 */
public class ElseIfConditionEditPart extends IfConditionEditPart {

	/**
	 * Reuses the If condition editing and changes only the icon and the display prefix.
	 */
	public ElseIfConditionEditPart(Object model) {
		super(model);
	}

	protected String getImagePath() {
		return "elseif.gif";
	}

	protected String getDisplayPrefix() {
		return "Else If";
	}

}
