/*
 * Shows a database transaction flow item in the tree with a fixed label and icon, and offers no
 * editable properties.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class DatabaseTransactionEditPart extends FlowItemTreeEditPart {

	public DatabaseTransactionEditPart(Object model) {
		super(model);
	}

	protected String getImagePath() {
		return "dbxaction.gif";
	}

	public String getText() {
		StringBuffer sb = new StringBuffer();
		sb.append("Database Transaction");
		return sb.toString();
	}

	/**
	 * No descriptors are added, so the property sheet lists nothing for this item.
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

	}

	@Override
	protected Object getItemPropertyValue(String propId) {
		// Every property id reads as null, and writes are ignored below.
		return null;
	}

	@Override
	protected void setItemPropertyValue(String propId, Object value) {
	}

}
