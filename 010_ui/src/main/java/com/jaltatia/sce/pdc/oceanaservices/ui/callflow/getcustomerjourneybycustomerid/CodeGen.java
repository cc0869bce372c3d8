/*
 * Builds one line of Java source that creates a GetCustomerJourneyByCustomerID operation and adds
 * it to an actions list, reading properties in FlowItem.FIELDS order. Each field becomes a quoted
 * variable name and a quoted variable field. A field with a constant property also gets a boolean
 * telling whether the first string is a literal. The call ends with setDebugId carrying the flow
 * object id.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcustomerjourneybycustomerid;

import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;

public class CodeGen extends DataConnectorCodeGenerator {
    private static final String EMPTY_STRING = "";

    @Override
    public StringBuilder generateConnectorItem(DataConnectorFlowItem flowItem, int indent) {
        StringBuilder resultBuilder = new StringBuilder();
        // The cast throws ClassCastException if any other DataConnectorFlowItem subclass is passed
        // in.
        FlowItem inputItem = (FlowItem) flowItem;

        indent(resultBuilder, indent, "actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.GetCustomerJourneyByCustomerID(");

        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            // Puts a comma before every field except the first, so three fields give two
            // separators.
            if (i != 0) {
                resultBuilder.append(", ");
            }

            // Fields without a constant property write their variable name and field as they are,
            // with no escaping.
            if (FlowItem.FIELDS[i].getConstantId() == null) {
                resultBuilder.append("\"");
                resultBuilder.append(inputItem.getProperty(FlowItem.FIELDS[i].getVarId()));
                resultBuilder.append("\", \"");
                resultBuilder.append(inputItem.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
                resultBuilder.append("\"");
            } else {
                String constant = inputItem.getProperty(FlowItem.FIELDS[i].getConstantId());
                String value = inputItem.getProperty(FlowItem.FIELDS[i].getVarId());
                boolean isConstant = false;
                // A non-empty constant replaces the variable name. For example, constant "abc"
                // gives the value "abc" and true.
                if (!constant.equals(EMPTY_STRING)) {
                    value = constant;
                    isConstant = true;
                }
                // If constant and variable are both empty, the empty string is written as a
                // literal, so the flag is true.
                if (value.equals(EMPTY_STRING)) {
                    isConstant = true;
                }
                resultBuilder.append("\"");
                // Escaping keeps typed-in constant text with quotes or backslashes valid inside
                // the generated string.
                resultBuilder.append(com.jaltatia.sce.core.codegen.CodeGen.escapeJavaStringContents(value));
                resultBuilder.append("\", \"");
                resultBuilder.append(inputItem.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
                resultBuilder.append("\" , ");
                resultBuilder.append(Boolean.toString(isConstant));
            }
        }
        // Closes the constructor call once all fields are written.
        resultBuilder.append(").setDebugId(");
        resultBuilder.append(flowItem.getFlowObjectId());
        resultBuilder.append("));");

        return resultBuilder;
    }

}
