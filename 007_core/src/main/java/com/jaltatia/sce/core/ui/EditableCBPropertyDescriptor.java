/*
 * Both value types the editor returns, Integer for an entry and String for free text, are labelled
 * by the ComboBoxPropertySourceLabelProvider set in the constructor. An Integer maps back to its
 * entry and text is shown as typed.
 */
package com.jaltatia.sce.core.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property descriptor with an editable combo box: the value is the index (Integer) of a chosen
 * entry, or the typed text (String) when it is not one of the entries.
 */
public class EditableCBPropertyDescriptor extends PropertyDescriptor
{
    private final String[] values;

    public EditableCBPropertyDescriptor(final Object id, final String displayName, final String[] values)
    {
        super(id, displayName);
        this.values = values;
        setLabelProvider(new ComboBoxPropertySourceLabelProvider(values));
    }

    /**
     * {@inheritDoc}
     */
    public CellEditor createPropertyEditor(final Composite parent)
    {
        CellEditor editor = new ComboBoxCellEditor(parent, values, SWT.NONE)
        {
            protected Object doGetValue()
            {
                // Matching is exact and case-sensitive. With values {"yes", "no"}, typing "no"
                // gives Integer 1, while "No" or "maybe" stays a String.
                String text = ((CCombo) getControl()).getText();
                for (int i = 0; i < values.length; i++)
                {
                    if (values[i].equals(text))
                    {
                        return Integer.valueOf(i);
                    }
                }
                return text;
            }

            protected void doSetValue(final Object value)
            {
                // Only an Integer is a selection index the superclass can show; anything else is
                // put into the text field.
                if (value instanceof Integer)
                {
                    super.doSetValue(value);
                }
                else
                {
                    ((CCombo) getControl()).setText(value == null ? "" : value.toString());
                }
            }
        };
        if (getValidator() != null)
        {
            editor.setValidator(getValidator());
        }
        return editor;
    }
}
