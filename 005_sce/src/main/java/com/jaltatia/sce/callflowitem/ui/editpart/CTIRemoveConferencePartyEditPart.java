/*
 * Shows a remove-conference-party flow item in the tree editor, keeping the parent's properties
 * but using its own image and a label built from the model's number variable and optional field.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;

public class CTIRemoveConferencePartyEditPart extends CTIConferencePartyEditPart {

	public CTIRemoveConferencePartyEditPart() {
		super();
	}

	public CTIRemoveConferencePartyEditPart(Object inModel) {
		super(inModel);
	}
	
	protected String getImagePath() {
		return "CTIdisconnect.gif";
	}
	
	/**
	 * Returns the label that should be displayed in the tree editor.
	 * 
	 * @return String tree label
	 */
	public String getText() {
		IFlowItem model  = (IFlowItem)this.getModel();
	
		StringBuffer sb = new StringBuffer("Remove Conference Party <number=\"");
		String name = model.getProperty("party.number.var.id");
		if (name.length() != 0) {
			sb.append(name);
			name = model.getProperty("party.number.var.field.id");
			// A field is shown only when a variable is set, so variable v with field f gives
			// number="v:f".
			if (name.length() != 0) {
				sb.append(':');
				sb.append(name);
			}
		} 
		else {
			sb.append("not set");
		}
		sb.append("\">");
		return sb.toString();
	}

}
