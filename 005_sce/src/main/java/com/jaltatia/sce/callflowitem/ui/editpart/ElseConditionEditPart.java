package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.IfElseFlowItemEditPolicy;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * The Else part of an If condition.
 */
public class ElseConditionEditPart extends FlowItemTreeEditPart {
	/**
	 * Fixed tree label; an Else branch has no condition to show.
	 */
	private static final String LABEL = "Else";

	public ElseConditionEditPart(Object model) {
		super(model);
	}

	protected String getImagePath() {
		return "else.gif";
	}

	/**
	 * The extra container policy lets flow items be dropped into the else branch.
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		/*
		 * Install the container policy that handles flow items dropped within
		 * the else part.
		 */
		installEditPolicy("TreeContainerEditPolicy",
				new IfElseFlowItemEditPolicy());
	}

	/**
	 * An Else branch has no editable properties.
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
	}

	protected Object getItemPropertyValue(String propId) {
		return null;
	}

	protected void setItemPropertyValue(String propId, Object value) {
	}

	public String getText() {
		return LABEL;
	}
	
	/**
	 * This part is not allowed to register any break-points.
	 */
	@Override
	public boolean supportsBreakPoints() {
		return false;
	}
	
}
