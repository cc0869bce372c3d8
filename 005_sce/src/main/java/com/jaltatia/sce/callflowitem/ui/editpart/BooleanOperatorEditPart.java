/*
 * Shows a boolean operator flow item with a single Operator property, edited as an index into
 * SCE.BOOLEAN_OPERATORS and labelled by the stored operator string.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.BooleanOperator;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * EditPart for booleanOperator.
 */
public class BooleanOperatorEditPart extends FlowItemTreeEditPart {

    public BooleanOperatorEditPart(Object model) {
        super(model);
    }

    @Override
    protected String getImagePath() {
        return "boolean.gif";
    }

    @Override
    public boolean supportsBreakPoints() {
        return false;
    }

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

        PropertyDescriptor descriptor = null;

        descriptor = new ComboBoxPropertyDescriptor("Operator", "Boolean Operator",
                SCE.BOOLEAN_OPERATORS);
        descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider("Operator", SCE.BOOLEAN_OPERATORS));
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The operator for the boolean operation");
        list.add(descriptor);
    }

    /**
     * Return the value for the other property <code>propId</code>, or
     * <code>null</code> if none available.
     */
    @Override
    protected Object getItemPropertyValue(String propId) {

        BooleanOperator booleanOperator = (BooleanOperator) getModel();
        // Returns the position of the stored operator in SCE.BOOLEAN_OPERATORS. If it is not
        // found, for example when empty, -1 is returned, and only Operator yields a value while
        // every other id gets null.
        if (propId.equals("Operator")) {
            String operator = booleanOperator.getProperty("Operator");
            for (int i = 0; i < SCE.BOOLEAN_OPERATORS.length; ++i) {
                if (SCE.BOOLEAN_OPERATORS[i].equals(operator)) {
                    return new Integer(i);
                }
            }
            return new Integer(-1);
        }

        return null;
    }

    /**
     * Set the other property.
     *
     * @param propId the name identifying the other property
     * @param value the new value
     */
    @Override
    protected void setItemPropertyValue(String propId, Object value) {

        BooleanOperator booleanOperator = (BooleanOperator) getModel();
        if (propId.equals("Operator")) {
            // The combo index is used directly as an array index, so it must be within the bounds
            // of SCE.BOOLEAN_OPERATORS.
            booleanOperator.setProperty(propId, SCE.BOOLEAN_OPERATORS[((Integer) value).intValue()]);
        }
    }

    @Override
    public String getText() {
        BooleanOperator booleanOperator = (BooleanOperator) getModel();
        StringBuffer sb = new StringBuffer();
        // The label is just the raw operator string, and it is empty when no operator has been
        // set.
        sb.append(booleanOperator.getProperty("Operator"));
        return sb.toString();
    }
}
