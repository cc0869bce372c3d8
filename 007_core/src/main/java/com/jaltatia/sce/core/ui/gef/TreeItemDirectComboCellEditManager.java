package com.jaltatia.sce.core.ui.gef;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A combobox cell editor and edit manager for graphical tree items.
 */
public final class TreeItemDirectComboCellEditManager extends TreeItemDirectEditManager {
    private String[] values;
    
    /**
     * @param source
     * @param locator
     * @param initialValue
     */
    public TreeItemDirectComboCellEditManager(EditPart source, CellEditorLocator locator,
            IInitValue initialValue, String[] values) {
        super(source, locator, initialValue);
        setComboValues(values);
    }

    protected CellEditor createCellEditorOn(Composite composite) {
        // Uses whatever values are set when the editor is created; later changes go through
        // setComboValues.
        return new ComboBoxCellEditor(composite, values);
    }
    
    /**
     * Sets the item values to be used by the combo box.
     * @param values
     */
    public void setComboValues(String[] values) {
    	this.values = values;
    	// The editor exists only while editing; before that the values are only stored for
    	// createCellEditorOn.
    	if(this.getCellEditor()!=null)
    		((ComboBoxCellEditor)this.getCellEditor()).setItems(values);
    }

}
