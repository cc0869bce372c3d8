/*
 * Emits the generated Java statement that adds a GetCurrentWorkRequestCustomerJourney action for
 * one flow item. Each entry of FlowItem.FIELDS becomes constructor arguments in array order, so
 * that order must match the operation's parameters. The call ends with setDebugId carrying the
 * flow object id.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcurrentworkrequestcustomerjourney;

import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;

public class CodeGen extends DataConnectorCodeGenerator {

    private static final String EMPTY_STRING = "";

    @Override
    public StringBuilder generateConnectorItem(DataConnectorFlowItem item, int indentLevel) {
        final StringBuilder sb = new StringBuilder();
        final FlowItem cs = (FlowItem) item;
        indent(sb, indentLevel,
                "actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.GetCurrentWorkRequestCustomerJourney(");
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            if (i != 0) {
                sb.append(", ");
            }
            // A field without a constant id gives two quoted strings, the variable name and the
            // variable field, written without escaping.
            if (FlowItem.FIELDS[i].getConstantId() == null) {
                sb.append("\"");
                sb.append(cs.getProperty(FlowItem.FIELDS[i].getVarId()));
                sb.append("\", \"");
                sb.append(cs.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
                sb.append("\"");
            } else {
                String constValue = cs.getProperty(FlowItem.FIELDS[i].getConstantId());
                String varId = cs.getProperty(FlowItem.FIELDS[i].getVarId());
                boolean isConstant = false;
                // A non-empty constant takes the variable's place and sets the flag. For example,
                // constant abc emits "abc", "<field>" , true.
                if (!constValue.equals(EMPTY_STRING)) {
                    varId = constValue;
                    isConstant = true;
                }
                // When both the constant and the variable are empty, the flag is still true, so an
                // empty constant is emitted.
                if (varId.equals(EMPTY_STRING)) {
                    isConstant = true;
                }
                sb.append("\"");
                sb.append(com.jaltatia.sce.core.codegen.CodeGen.escapeJavaStringContents(varId));
                sb.append("\", \"");
                sb.append(cs.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
                sb.append("\" , ");
                sb.append(Boolean.toString(isConstant));
            }
        }
        sb.append(").setDebugId(");
        sb.append(item.getFlowObjectId());
        sb.append("));");
        return sb;
    }
}
