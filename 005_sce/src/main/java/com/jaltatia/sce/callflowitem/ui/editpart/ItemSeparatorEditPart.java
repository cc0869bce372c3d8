package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * This class implements the {@link FlowItemTreeEditPart} for the item separator 
 * flow item.  It is used to provide a separation between two groups of other flow items
 * in an item sequence.
 */
public class ItemSeparatorEditPart extends FlowItemTreeEditPart {
    private static final String IMG = "itemseparator.gif";
    
    /**
     * Constructor
     * 
     * @param model The item separator that this edit part renders
     */
    public ItemSeparatorEditPart(Object model) {
        super(model);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    @Override
    protected String getImagePath() {
        // Icon file name resolved by the base class.
        return ItemSeparatorEditPart.IMG;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#addPropertyDescriptors(java.util.List)
     */
    @Override
    protected void addPropertyDescriptors(final List<IPropertyDescriptor> list) {
        // this control does not display any parameters
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getItemPropertyValue(java.lang.String)
     */
    @Override
    protected Object getItemPropertyValue(final String propId) {
        // Always null since no property descriptors are offered.
        return null;
    } 

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#setItemPropertyValue(java.lang.String, java.lang.Object)
     */
    @Override
    protected void setItemPropertyValue(final String propId, final Object value) {
        // this control does not display any parameters
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getText()
     */
    @Override
    public String getText() {
        // Empty label; only the icon marks the separator.
        return "";
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#supportsBreakPoints()
     */
    @Override
    public boolean supportsBreakPoints() {
        // A separator is not executed, so breakpoints are not allowed on it.
        return false;
    }
}
