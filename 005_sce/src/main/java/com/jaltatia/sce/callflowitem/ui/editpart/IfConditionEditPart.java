/*
 * Presents a single if-condition flow item in the call-flow tree and exposes its operator and
 * operands as property-sheet entries. addPropertyDescriptors reads the current operator and builds
 * combo lists of the project variables and of the fields of each stored operand variable. It keeps
 * three label providers in fields, and getItemPropertyValue and setItemPropertyValue use them to
 * map between stored names and combo indexes, so those two methods depend on
 * addPropertyDescriptors having run first. Which entries appear depends on the operator kind: an
 * empty operator offers only the operator itself, and date-time, collection and unary operators
 * each hide some operand entries. getText renders the same model as a one-line label such as If
 * <"left OP right">.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.IfCondition;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.IfElseFlowItemEditPolicy;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The edit part (View + controller) part of the MVC framework for an "If Condition" flow item
 */
public class IfConditionEditPart extends FlowItemTreeEditPart {
    /**
     * Maps project variable names to combo indexes and is shared by the left and right variable
     * entries; it stays null until addPropertyDescriptors runs.
     */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;
    /**
     * Field lists for the left (A) and right (B) operand variables; they reflect the operand
     * variables stored when descriptors were last built.
     */
    private ComboBoxPropertySourceLabelProvider variableAFieldLabelProvider;
    private ComboBoxPropertySourceLabelProvider variableBFieldLabelProvider;

    /**
     * Constructor
     *
     * @param cond data model associated with this EditPart
     */
    public IfConditionEditPart(Object cond) {
        super(cond);
    }

    /**
     * Gets the path for image representing this EditPart.
     *
     * @return the path for image representing this EditPart.
     */
    @Override
    protected String getImagePath() {
        return "if.gif"; //$NON-NLS-1$
    }

    /**
     * Installs an EditPolicy for the tree container.
     */
    @Override
    protected void createEditPolicies() {
        super.createEditPolicies();

        // Installed after super so that this if/else policy replaces any policy the superclass
        // registered under the same role.
        installEditPolicy("TreeContainerEditPolicy", new IfElseFlowItemEditPolicy()); //$NON-NLS-1$
    }

    /**
     * Adds property descriptors to the passed in list.
     *
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#addPropertyDescriptors(List)
     */
    @SuppressWarnings("unchecked")
    protected void addPropertyDescriptors(List<IPropertyDescriptor> propertyDescriptors) {
        PropertyDescriptor descriptor = null;
        String operator = null;
        String[] variables = null;
        String[] varAFields = null;
        String[] varBFields = null;
        boolean isDateTimeOperator = false;
        boolean isUniaryOperator = false;
        boolean isCollectionOperator = false;

        // The operator decides which operand entries follow, and the field lists come from
        // whatever left and right variables are already stored.
        operator = getFlowItem().getProperty("Operator"); //$NON-NLS-1$
        variables = getProjectVariables();
        varAFields = getVariableFields(getFlowItem().getProperty("LeftOperandID")); //$NON-NLS-1$
        varBFields = getVariableFields(getFlowItem().getProperty("RightVarOperandID")); //$NON-NLS-1$
        // Kept in fields so that the get and set methods convert with the same lists the combos
        // show.
        this.variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
        this.variableAFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varAFields);
        this.variableBFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varBFields);
        isDateTimeOperator = LanguageAndNaming.isDateTimeOperator(operator);
        isCollectionOperator = LanguageAndNaming.isCollectionOperator(operator);
        isUniaryOperator = LanguageAndNaming.isUniaryOperator(operator);

        descriptor = new ComboBoxPropertyDescriptor("Operator", "Operator", SCE.CONDITIONAL_OPERATORS); //$NON-NLS-1$
        descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider("Operator", SCE.CONDITIONAL_OPERATORS)); //$NON-NLS-1$
        // An always-incompatible entry is left out of the property sheet when several items are
        // selected at once.
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The operator for the condition expression");
        propertyDescriptors.add(descriptor);

        // An empty operator is shown by getText as a complex condition, so no operand entries are
        // offered.
        if (operator.length() == 0)
            return;

        descriptor = new ComboBoxPropertyDescriptor("LeftOperandID", "Left variable", variables); //$NON-NLS-1$
        descriptor.setLabelProvider(this.variableLabelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the variable that will be the left operand in the condition expression");
        propertyDescriptors.add(descriptor);

        // For date-time and collection operators the left operand gets no field entry, matching
        // getText, which omits the field part for them.
        if (!isDateTimeOperator && !isCollectionOperator) {
            descriptor = new ComboBoxPropertyDescriptor("LeftOperandFieldID", "Left variable field", varAFields); //$NON-NLS-1$
            descriptor.setLabelProvider(this.variableAFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the variable field that will be the left operand in the condition expression if the variable is a complex variable.");
            propertyDescriptors.add(descriptor);
        }

        // Unary operators take no right operand, so every right-side entry is skipped; date-time
        // operators keep the right variable but lose its field and the constant alternative.
        if (!isUniaryOperator) {
            descriptor = new ComboBoxPropertyDescriptor("RightVarOperandID", "Right variable", variables); //$NON-NLS-1$
            descriptor.setLabelProvider(this.variableLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the variable that will be the right operand in the condition expression");
            propertyDescriptors.add(descriptor);

            if (!isDateTimeOperator) {
                descriptor = new ComboBoxPropertyDescriptor("RightVarOperandFieldID", "Right variable field", varBFields); //$NON-NLS-1$
                descriptor.setLabelProvider(this.variableBFieldLabelProvider);
                descriptor.setAlwaysIncompatible(true);
                descriptor.setDescription("The name of the variable field that will be the right operand in the condition expression if the variable is a complex variable.");
                propertyDescriptors.add(descriptor);

                descriptor = new TextPropertyDescriptor("RightConstOperand", "Right constant"); //$NON-NLS-1$
                descriptor.setAlwaysIncompatible(true);
                descriptor.setDescription("The constant value that will be the right operand in the expression");
                propertyDescriptors.add(descriptor);
            }
        }
    }

    /**
     * Gets an item's property value.
     */
    @Override
    protected Object getItemPropertyValue(String propId) {
        // Combo properties are returned as indexes into the lists built by addPropertyDescriptors,
        // while the constant is returned as its raw string.
        IfCondition cond = (IfCondition)getModel();

        if (propId.equals("LeftOperandID") || propId.equals("RightVarOperandID")) { //$NON-NLS-1$ //$NON-NLS-2$
            String varName = cond.getProperty(propId);
            return this.variableLabelProvider.propStringToInteger(varName);
        } else if (propId.equals("LeftOperandFieldID")) { //$NON-NLS-1$
            String fieldName = cond.getProperty(propId);
            return this.variableAFieldLabelProvider.propStringToInteger(fieldName);
        } else if (propId.equals("RightVarOperandFieldID")) { //$NON-NLS-1$
            String fieldName = cond.getProperty(propId);
            return this.variableBFieldLabelProvider.propStringToInteger(fieldName);
        } else if (propId.equals("RightConstOperand")) { //$NON-NLS-1$
            return cond.getProperty("RightConstOperand"); //$NON-NLS-1$
        } else if (propId.equals("Operator")) { //$NON-NLS-1$
            String operator = cond.getProperty("Operator"); //$NON-NLS-1$
            // Linear search for the stored operator in the shared operator array; -1 is returned
            // when the stored text matches no entry.
            for (int i = 0; i < SCE.CONDITIONAL_OPERATORS.length; i++)
                if (SCE.CONDITIONAL_OPERATORS[i].equals(operator))
                    return Integer.valueOf(i);
            return Integer.valueOf(-1);
        } else
            return null;
    }

    /**
     * Sets an item's property value.
     */
    @Override
    protected void setItemPropertyValue(String propId, Object value) {
        IfCondition cond = (IfCondition)getModel();

        // Combo values arrive as Integer indexes into the matching label provider's list. The
        // extra ids name the properties linked to the one being set: the left variable with its
        // field, the right variable with its field and the constant, and the constant with both
        // right-variable ids.
        if (propId.equals("LeftOperandID")) { //$NON-NLS-1$
            variableSelected(variableLabelProvider, variableAFieldLabelProvider, propId, (Integer)value, "LeftOperandFieldID", null); //$NON-NLS-1$
        } else if (propId.equals("LeftOperandFieldID")) { //$NON-NLS-1$
            variableFieldSelected(variableAFieldLabelProvider, propId, (Integer)value);
        } else if (propId.equals("RightVarOperandID")) { //$NON-NLS-1$
            variableSelected(variableLabelProvider, variableBFieldLabelProvider, propId, (Integer)value, "RightVarOperandFieldID", "RightConstOperand"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (propId.equals("RightVarOperandFieldID")) { //$NON-NLS-1$
            variableFieldSelected(variableBFieldLabelProvider, propId, (Integer)value);
        } else if (propId.equals("RightConstOperand")) { //$NON-NLS-1$
            constantSelected(propId, (String)value, "RightVarOperandID", "RightVarOperandFieldID"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (propId.equals("Operator")) { //$NON-NLS-1$
            // The operator text is stored, not the index, and the index maps back through the same
            // array the Operator combo was built from.
            cond.setProperty(propId, SCE.CONDITIONAL_OPERATORS[((Integer)value).intValue()]);
        }
    }

    /**
     * getText begins with this word, so overriding it changes only the label prefix.
     */
    protected String getDisplayPrefix() {
        return "If";
    }

    /**
     * Gets the label for this EditPart.
     */
    @Override
    public String getText() {
        boolean isDateTime = false;
        boolean isCollectionOperator = false;
        String varName = null;
        String fieldName = null;
        StringBuffer sb = new StringBuffer();
        IfCondition cond = (IfCondition)getModel();
        String operator = cond.getProperty("Operator"); //$NON-NLS-1$

        isDateTime = LanguageAndNaming.isDateTimeOperator(operator);
        isCollectionOperator = LanguageAndNaming.isCollectionOperator(operator);

        sb.append(getDisplayPrefix());
        sb.append(" <"); //$NON-NLS-1$

        // Example: an empty operator yields If <Use Complex Condition>.
        if (operator.length() == 0) {
            sb.append("Use Complex Condition>"); //$NON-NLS-1$
        } else {
            sb.append('"');

            varName = cond.getProperty("LeftOperandID"); //$NON-NLS-1$
            if (varName.length() != 0) {
                sb.append(varName);

                // Mirrors addPropertyDescriptors: date-time and collection operators never show a
                // field part, even if one is stored.
                if (!isDateTime && !isCollectionOperator) {
                    fieldName = cond.getProperty("LeftOperandFieldID"); //$NON-NLS-1$
                    if (fieldName.length() != 0) {
                        sb.append(':');
                        sb.append(fieldName);
                    }
                }
            } else {
                sb.append("<no operand>");
            }

            // Construct the operator and the right operand
            sb.append(' ');
            sb.append(operator);
            // Unary operators print as a call, for example If <"x OP()">, with no right operand.
            if (LanguageAndNaming.isUniaryOperator(operator)) {
                sb.append("()");
            } else {
                sb.append(' ');
                // A non-empty constant takes precedence over a right variable. For example, left
                // caller, field id, binary operator OP and constant 5 yield If <"caller:id OP
                // '5'">.
                if (cond.getProperty("RightConstOperand").length() != 0) { //$NON-NLS-1$
                    sb.append('\'');
                    sb.append(cond.getProperty("RightConstOperand")); //$NON-NLS-1$
                    sb.append('\'');
                } else {
                    varName = cond.getProperty("RightVarOperandID"); //$NON-NLS-1$
                    if (varName.length() != 0) {
                        sb.append(varName);

                        if (!isDateTime && !isCollectionOperator) {
                            fieldName = cond.getProperty("RightVarOperandFieldID"); //$NON-NLS-1$
                            if (fieldName.length() != 0) {
                                sb.append(':');
                                sb.append(fieldName);
                            }
                        }
                    } else
                        sb.append("<no operand>");
                }
            }
            sb.append("\">"); //$NON-NLS-1$
        }

        return sb.toString();
    }
}
