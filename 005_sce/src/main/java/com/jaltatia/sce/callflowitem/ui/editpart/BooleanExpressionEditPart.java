/*
 * Presents a boolean comparison flow item in the tree editor and the property sheet.
 * addPropertyDescriptors reads the current operator and operands from the model. It builds three
 * combo label providers that the getter and setter later reuse, and it picks which operand
 * properties to show from the operator's kind. getItemPropertyValue turns stored names into combo
 * indices, and setItemPropertyValue turns indices back into model changes, so the descriptors must
 * be built before either runs. getText renders the expression as a one-line label from the same
 * model properties.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.BooleanExpression;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * EditPart for BooleanExpression.
 */
public class BooleanExpressionEditPart extends FlowItemTreeEditPart {

    /**
     * Shared by the left and right variable combos. It holds the project variable list captured
     * when the descriptors were last built.
     */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;
    /**
     * Lists the fields of the variable that was held in LeftOperandID when the descriptors were
     * built. It goes stale if the left variable changes until the descriptors are rebuilt.
     */
    private ComboBoxPropertySourceLabelProvider variableAFieldLabelProvider;
    /**
     * Same as the left field provider, but for the variable held in RightVarOperandID.
     */
    private ComboBoxPropertySourceLabelProvider variableBFieldLabelProvider;

    public BooleanExpressionEditPart(Object model) {
        super(model);
    }

    @Override
    protected String getImagePath() {
        return "booleanexpr.gif";
    }

    @Override
    public boolean supportsBreakPoints() {
        return false;
    }

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

        PropertyDescriptor descriptor = null;
        String propDisplay = null;

        // All values are read from the model at build time, so the combo contents reflect the
        // operands selected at that moment.
        String operator = getFlowItem().getProperty("Operator");
        String[] variables = getProjectVariables();
        String[] varAFields = getVariableFields(getFlowItem().getProperty("LeftOperandID"));
        String[] varBFields = getVariableFields(getFlowItem().getProperty("RightVarOperandID"));

        // The providers are replaced on every rebuild, and the getter and setter always use the
        // most recent ones.
        variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
        variableAFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varAFields);
        variableBFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varBFields);

        // properties common to all expressions
        boolean isDateTimeOperator = LanguageAndNaming.isDateTimeOperator(operator);
        // These three flags decide which operand properties appear below. Date/time operators drop
        // both field combos and the right constant. Collection operators drop only the left field.
        // Unary operators drop the whole right side.
        boolean isCollectionOperator = LanguageAndNaming.isCollectionOperator(operator);
        boolean isUniaryOperator = LanguageAndNaming.isUniaryOperator(operator);

        propDisplay = "Operator";
        // The combo stores an index into SCE.CONDITIONAL_OPERATORS, which the getter and setter
        // translate to and from the operator string.
        descriptor = new ComboBoxPropertyDescriptor("Operator", propDisplay, SCE.CONDITIONAL_OPERATORS);
        descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider("Operator", SCE.CONDITIONAL_OPERATORS));
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The operator for the condition expression");
        list.add(descriptor);

        // With no operator chosen, only the Operator property is offered, so the operand
        // properties cannot be edited until one is picked.
        if (operator.length() == 0) {
            return; // there are no remaining properties.
        }

        propDisplay = "Left variable";
        descriptor = new ComboBoxPropertyDescriptor("LeftOperandID", propDisplay, variables);
        descriptor.setLabelProvider(variableLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable that will be the left operand in the condition expression");
        list.add(descriptor);

        if (!isDateTimeOperator && !isCollectionOperator) {
            propDisplay = "Left variable field";
            descriptor = new ComboBoxPropertyDescriptor("LeftOperandFieldID",
                    propDisplay, varAFields);
            descriptor.setLabelProvider(variableAFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the variable field that will be the left operand in the condition expression if the variable is a complex variable.");
            list.add(descriptor);
        }

        // neither of these properties apply to certain unary operators
        if (!isUniaryOperator) {
            // Both operand variable combos use the same project variable list and label provider.
            propDisplay = "Right variable";
            descriptor = new ComboBoxPropertyDescriptor("RightVarOperandID",
                    propDisplay, variables);
            descriptor.setLabelProvider(variableLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the variable that will be the right operand in the condition expression");
            list.add(descriptor);

            if (!isDateTimeOperator) {
                propDisplay = "Right variable field";
                descriptor = new ComboBoxPropertyDescriptor("RightVarOperandFieldID",
                        propDisplay, varBFields);
                descriptor.setLabelProvider(variableBFieldLabelProvider);
                descriptor.setAlwaysIncompatible(true);
                descriptor.setDescription("The name of the variable field that will be the right operand in the condition expression if the variable is a complex variable.");
                list.add(descriptor);

                // A plain text property, because its value is stored and returned as a string
                // rather than as a combo index.
                propDisplay = "Right constant";
                descriptor = new TextPropertyDescriptor("RightConstOperand", propDisplay);
                descriptor.setAlwaysIncompatible(true);
                descriptor.setDescription("The constant value that will be the right operand in the expression");
                list.add(descriptor);
            }
        }
    }

    /**
     * Return the value for the other property <code>propId</code>, or
     * <code>null</code> if none available.
     */
    @Override
    protected Object getItemPropertyValue(String propId) {

        // Each combo property is returned as the index the shared label provider gives for the
        // stored name. This needs addPropertyDescriptors to have set the providers first.
        BooleanExpression expr = (BooleanExpression) getModel();

        if (propId.equals("LeftOperandID") || propId.equals("RightVarOperandID")) {
            String varName = expr.getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        }

        if (propId.equals("LeftOperandFieldID")) {
            String fieldName = expr.getProperty(propId);
            return variableAFieldLabelProvider.propStringToInteger(fieldName);
        }

        if (propId.equals("RightVarOperandFieldID")) {
            String fieldName = expr.getProperty(propId);
            return variableBFieldLabelProvider.propStringToInteger(fieldName);
        }

        if (propId.equals("RightConstOperand")) {
            return expr.getProperty("RightConstOperand");
        }

        // Linear search of the operator table. An operator missing from the table, such as the
        // empty string, yields -1 rather than a valid index.
        if (propId.equals("Operator")) {
            String operator = expr.getProperty("Operator");
            for (int i = 0; i < SCE.CONDITIONAL_OPERATORS.length; ++i) {
                if (SCE.CONDITIONAL_OPERATORS[i].equals(operator)) {
                    return new Integer(i);
                }
            }
            return new Integer(-1);
        }

        return null;
    }

    /**
     * Set the other property.
     */
    @Override
    protected void setItemPropertyValue(String propId, Object value) {

        BooleanExpression expr = (BooleanExpression) getModel();
        // Variable changes go through variableSelected along with the matching field property, so
        // the helper can act on the dependent field. The left side has no constant property, so
        // null is passed in its place.
        if (propId.equals("LeftOperandID")) {
            variableSelected(variableLabelProvider, variableAFieldLabelProvider,
                    propId, (Integer) value, "LeftOperandFieldID", null);
            return;
        } else if (propId.equals("LeftOperandFieldID")) {
            variableFieldSelected(variableAFieldLabelProvider, propId, (Integer) value);
        } else if (propId.equals("RightVarOperandID")) {
            // The right variable also passes the right constant's id, so the helper can act on
            // both dependents. The early returns skip the rest of the chain because the helper has
            // already handled the change.
            variableSelected(variableLabelProvider, variableBFieldLabelProvider,
                    propId, (Integer) value, "RightVarOperandFieldID", "RightConstOperand");
            return;
        } else if (propId.equals("RightVarOperandFieldID")) {
            variableFieldSelected(variableBFieldLabelProvider, propId, (Integer) value);
        } else if (propId.equals("RightConstOperand")) {
            // The constant passes both right variable properties to constantSelected, so it can
            // act on the alternative form of the right operand.
            constantSelected(propId, (String) value, "RightVarOperandID", "RightVarOperandFieldID");
            return;
        } else if (propId.equals("Operator")) {
            // The combo index is used directly as an array index, so it must lie within
            // SCE.CONDITIONAL_OPERATORS.
            expr.setProperty(propId, SCE.CONDITIONAL_OPERATORS[((Integer) value).intValue()]);
        }
    }

    @Override
    public String getText() {
        BooleanExpression expr = (BooleanExpression) getModel();
        String operator = expr.getProperty("Operator");
        boolean isDateTime = LanguageAndNaming.isDateTimeOperator(operator);
        boolean isCollectionOperator = LanguageAndNaming.isCollectionOperator(operator);
        StringBuffer sb = new StringBuffer();
        // The label always starts with a space. With an operator, the expression is quoted inside
        // angle brackets.
        sb.append(" <"); //$NON-NLS-1$
        if (operator.length() == 0) {
            sb.append("no operator selected>"); //$NON-NLS-1$
        } else {
            sb.append("\""); //$NON-NLS-1$
            // variable A.
            String varName = expr.getProperty("LeftOperandID");
            if (varName.length() != 0) {
                sb.append(varName);
                // no variable field for date/time operator or collection operator
                if (!isDateTime && !isCollectionOperator) {
                    String fieldName = expr.getProperty("LeftOperandFieldID");
                    if (fieldName.length() != 0) {
                        sb.append(':');
                        sb.append(fieldName);
                    }
                }
            } else {
                sb.append("<no operand>"); //$NON-NLS-1$
            }
            sb.append(' ');
            sb.append(operator);
            // Unary operators print "()" and no right operand at all.
            if (LanguageAndNaming.isUniaryOperator(operator)) {
                sb.append("()");
            } else {
                sb.append(' ');
                // A non-empty right constant takes precedence over the right variable and is
                // wrapped in single quotes.
                if (expr.getProperty("RightConstOperand").length() != 0) {
                    sb.append('\'');
                    sb.append(expr.getProperty("RightConstOperand"));
                    sb.append('\'');
                } else {
                    // variable B
                    varName = expr.getProperty("RightVarOperandID");
                    if (varName.length() != 0) {
                        sb.append(varName);
                        // no variable field for date/time operator or collection operator
                        if (!isDateTime && !isCollectionOperator) {
                            String fieldName = expr.getProperty("RightVarOperandFieldID");
                            if (fieldName.length() != 0) {
                                sb.append(':');
                                sb.append(fieldName);
                            }
                        }
                    } else {
                        sb.append("<no operand>"); //$NON-NLS-1$
                    }
                }
            }
            // Example: left "count", empty left field, operator "op", constant "5" gives ` <"count
            // op '5'">`. With right variable "rec" and field "id" instead of a constant, it gives
            // ` <"count op rec:id">`.
            sb.append("\">");
        }

        return sb.toString();
    }
}
