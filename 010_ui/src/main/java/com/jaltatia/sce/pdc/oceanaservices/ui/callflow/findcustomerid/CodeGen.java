/*
 * Turns one configured Find Customer ID flow item into a single generated Java statement that adds
 * a FindCustomerId operation to an actions list. It walks FlowItem.FIELDS in array order, so the
 * generated constructor's argument order follows that table. Entries with a constant property emit
 * a value, a field and a constant flag; the others emit a variable name and a field. The statement
 * ends by tagging the operation with the flow object's debug id.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.findcustomerid;

import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;

public class CodeGen extends DataConnectorCodeGenerator {

    private static final String EMPTY_STRING = "";

    @Override
    public StringBuilder generateConnectorItem(DataConnectorFlowItem item, int indentLevel) {

        final StringBuilder sb = new StringBuilder();

        // The cast assumes the item passed in was created as this package's FlowItem; any other
        // subclass fails with ClassCastException.
        final FlowItem fi = (FlowItem) item;

        indent(sb, indentLevel, "actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.FindCustomerId(");

        // With the current table, entry 0 contributes three arguments and entries 1 to 8
        // contribute two each, giving 19 arguments in all.
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {

            if (i != 0) {
                sb.append(", ");
            }

            if (FlowItem.FIELDS[i].getConstantId() == null) { // Do not add last 'hint constant'
                sb.append("\"");
                sb.append(fi.getProperty(FlowItem.FIELDS[i].getVarId()));
                sb.append("\", \"");
                sb.append(fi.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
                sb.append("\"");
            } else {

                // A non-empty constant replaces the variable name and sets the flag to true. For
                // example, constant "abc" with variable "v1" emits "abc", "<field>" , true.
                final String constValue = fi.getProperty(FlowItem.FIELDS[i].getConstantId());
                String varId = fi.getProperty(FlowItem.FIELDS[i].getVarId());
                boolean isConstant = false;

                if (!constValue.equals(EMPTY_STRING)) {
                    varId = constValue;
                    isConstant = true;
                }

                // With both constant and variable empty, the flag is still true, so an empty
                // literal is passed as a constant.
                if (varId.equals(EMPTY_STRING)) {
                    isConstant = true; // If the variable is empty, treat as constant
                }

                sb.append("\"");
                sb.append(com.jaltatia.sce.core.codegen.CodeGen.escapeJavaStringContents(varId));
                sb.append("\", \"");
                sb.append(fi.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
                sb.append("\" , ");
                sb.append(Boolean.toString(isConstant));
            }
        }

        // Closes the constructor call; the setDebugId call and the final ");" then complete the
        // add(...) statement.
        sb.append(")");

        // Add debugid
        sb.append(".setDebugId(" + item.getFlowObjectId() + ")");

        sb.append(");");

        return sb;
    }
}
