package com.jaltatia.sce.callflowitem.ui.editpart;

/**
 * This class provides a servlet image 
 * 
 */

public class ServletEditPart extends RootFlowItemTreeEditPart
{
	public ServletEditPart(Object model)
	{
		super(model);
	}

    @Override
	protected String getImagePath()
        {
		// Root servlet items always show this icon.
		return "servlet.gif"; //$NON-NLS-1$
        }
}
