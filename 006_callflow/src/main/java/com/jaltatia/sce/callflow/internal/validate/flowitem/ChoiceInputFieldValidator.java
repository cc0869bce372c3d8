package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Ensures the configuration of a {@link ChoiceInputField} is valid.
 *
 */
class ChoiceInputFieldValidator extends WebInputFieldValidator {

    /**
     * The Label textset is always validated. Choices can come from either a variable or a textset,
     * and the variable wins when both are set.
     */
    public void validate() {
        String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");// Name of the owning node
        String tsetLabel = getFlowObject().getProperty("label_textset");
        String tsetLabelText = getFlowObject().getProperty("label_textsettext");

        validateTextset(tsetLabel, tsetLabelText, "Label");// Check if valid textset or text has been set

        String tsetChoice = getFlowObject().getProperty("choices_textsettext");
        String varChoiceName = getFlowObject().getProperty("choices_variable");// Is the text supplied by a variable?
        // Both sources are empty or null, so the marker names the project to help locate the
        // problem.
        if ((tsetChoice == null || tsetChoice.isEmpty()) && (varChoiceName == null || varChoiceName.isEmpty())) {// no valid text or variable has been 
                                                                                                                 // selected, create a validation 
                                                                                                                 // marker
            String problemMsg = new StringBuilder()
                    .append("Textset or variable has not been selected for Choices: ")
                    .append(getFlowResource().getProject().getName()).toString();
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg,
                    getFlowObject());
        } else {// text has been supplied by a variable or text, validate
            IVariableInfo nameVar = null;
            String nameField = null;
            if (varChoiceName != null && !varChoiceName.isEmpty()) {// get the variable and field name
                nameVar = getVariable(varChoiceName);
                nameField = nameVar == null ? null : getField(nameVar, getFlowObject().getProperty("choices_varfield"));
                // A variable that cannot be found for the chosen name is reported before its
                // fields are checked.
                if (nameVar == null) {
                    String problemMsg = new StringBuilder()
                            .append("Variable for Choices could not be found: ")
                            .append(getFlowResource().getProject().getName()).toString();
                    createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg,
                            getFlowObject());
                } else if (nameVar.isComplex() && (nameField == null || nameField.isEmpty())) {// The variable is complex and no field has been selected
                                                                                        // create a validation marker
                    String problemMsg = new StringBuilder()
                            .append("Variable field for Choices has not been selected: ")
                            .append(getFlowResource().getProject().getName()).toString();
                    createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg,
                            getFlowObject());
                }
            } else {
                // This reads the same property as tsetChoice, so both arguments to validateTextset
                // carry the same value.
                String tsetChoiceText = getFlowObject().getProperty("choices_textsettext");
                validateTextset(tsetChoice, tsetChoiceText, "Choices");
            }
        }
    }
}
