package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * This class represents the simple variable objects that live within a Data
 * flow item.
 */
public class SimpleVariable extends FlowItem
{
    /** This property represents the value associated with a variable. */
    public static final String PROP_VALUE = "value"; //$NON-NLS-1$

    @Override
    public void setProperty(String propName, String propValue)
    {
        // The old name is read before the change so a rename can be detected afterwards.
        String oldName = getName();
        super.setProperty(propName, propValue);
        
        // We need to check for a name-change for clients making use of setProperty
        if (propName.equals("Name") //$NON-NLS-1$
                && oldName != null && oldName.length() > 0
                && !oldName.equals(propValue))
        {
            // The owning Data item is told of the rename with the new name first; an empty or
            // unset old name is not treated as a rename.
            if (getRoot() != null)
            {
                ((Data)getRoot()).renameVariable(propValue, oldName);
            }
        }
    }
}
