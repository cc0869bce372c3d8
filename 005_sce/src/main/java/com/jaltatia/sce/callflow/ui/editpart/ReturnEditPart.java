/*
 * Return nodes of the flow are drawn with the module-return icon, do not support a preferred path,
 * and get the flow node item policy on top of the base policies.
 */
package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeItemEditPolicy;

public class ReturnEditPart extends FlowNodeEditPart
{
	public ReturnEditPart()
	{
		setSupportsPreferredPath(false);	   
	}
	
	/** Installs edit policies on the edit part. */
	@Override
	protected void createEditPolicies()
	{
		super.createEditPolicies();
		// Installed after the base policies, so in GEF it replaces any policy already registered
		// under this role.
		installEditPolicy("FlowNodeRole", new FlowNodeItemEditPolicy());
	}

	@Override
	protected String getImagePath()
	{
		return "modulereturn.gif";
	}
}
