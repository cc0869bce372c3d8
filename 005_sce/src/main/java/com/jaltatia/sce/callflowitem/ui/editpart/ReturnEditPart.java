/*
 * Supplies the module-return icon; all other behaviour comes from RootFlowItemTreeEditPart.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

public class ReturnEditPart extends RootFlowItemTreeEditPart
{
    public ReturnEditPart(Object model)
    {
        super(model);
    }

    protected String getImagePath()
    {
        return "modulereturn.gif"; 
    }
}
