package com.jaltatia.sce.core.ui;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Label provider for combo box properties: the property value is the index of the selected
 * entry in the value list, and its label is that entry.
 */
public class ComboBoxPropertySourceLabelProvider extends LabelProvider
{
    private final String propertyId;
    private String[] values;

    /**
     * @param values the entries of the combo box
     */
    public ComboBoxPropertySourceLabelProvider(final String[] values)
    {
        // Without a property id, getText does not resolve a property source to its value.
        this(null, values);
    }

    /**
     * @param propertyId the id of the property, used when the element to label is the property
     *        source itself
     * @param values the entries of the combo box
     */
    public ComboBoxPropertySourceLabelProvider(final String propertyId, final String[] values)
    {
        this.propertyId = propertyId;
        setValues(values);
    }

    public String[] getValues()
    {
        return values;
    }

    public void setValues(final String[] values)
    {
        // A null list becomes empty, so every index is out of range and every lookup gives -1.
        this.values = values == null ? new String[0] : values;
    }

    /**
     * @return the index of the entry, or -1 when the value is not an entry
     */
    public int propStringToInt(final String value)
    {
        if (value != null)
        {
            for (int i = 0; i < values.length; i++)
            {
                // With duplicate entries, the first index wins.
                if (value.equals(values[i]))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public Integer propStringToInteger(final String value)
    {
        return Integer.valueOf(propStringToInt(value));
    }

    /**
     * @return the entry at the index, or an empty string when the index is out of range
     */
    public String propIntToString(final int index)
    {
        if (index >= 0 && index < values.length)
        {
            return values[index];
        }
        return "";
    }

    /**
     * {@inheritDoc}
     */
    public String getText(Object element)
    {
        if (element instanceof IPropertySource && propertyId != null)
        {
            // The source is resolved to its property value first, so an Integer value still gets
            // its entry's label.
            element = ((IPropertySource) element).getPropertyValue(propertyId);
        }
        if (element instanceof Integer)
        {
            return propIntToString(((Integer) element).intValue());
        }
        // Any other value, such as text typed into an editable combo, is shown as it is.
        return element == null ? "" : element.toString();
    }
}
