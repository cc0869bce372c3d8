package com.jaltatia.ade.common.core.propertydescriptor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;

/**
 * ColorPropertyDescriptorWithDelete class extend ColorPropertyDescriptor for
 * providing same feature like color property descriptor with delete button.
 *
 */
public class ColorPropertyDescriptorWithDelete extends ColorPropertyDescriptor {
	
	
	public ColorPropertyDescriptorWithDelete(Object id, String displayName) {
		super(id, displayName);
	}
	

	/**
     * Create/return a color property editor for this descriptor.
     */
    public CellEditor createPropertyEditor(Composite parent) {
        // Every property editor from this descriptor gets the delete button, and the descriptor's
        // validator is copied only when one is set.
        CellEditor editor = new ColorCellEditorWithDelete(parent);
        if (getValidator() != null)
            editor.setValidator(getValidator());
        return editor;
    }

}
