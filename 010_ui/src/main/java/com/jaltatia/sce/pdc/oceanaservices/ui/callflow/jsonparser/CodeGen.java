/*
 * Turns a JSON Parser flow item into one line of generated Java that adds a new JSONParser
 * operation to an actions list and tags it with the item's debug id. Constructor arguments come
 * from FlowItem.FIELDS in array order, so that order must match the order of the operation's
 * constructor parameters.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonparser;

import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;

/**
 * Code generator for the JSON Parser
 */
public class CodeGen extends DataConnectorCodeGenerator {

    /**
     * Property values are compared against this to detect an unset constant or variable.
     */
    private static final String EMPTY_STRING = "";

    public StringBuilder generateConnectorItem(DataConnectorFlowItem item, int indentLevel){

        StringBuilder sb = new StringBuilder();
        FlowItem cs = (FlowItem) item;

        indent(sb, indentLevel, "actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.JSONParser(");

        for (int i=0; i<FlowItem.FIELDS.length; i++)
        {
            if (i!=0)
            {
                sb.append(", ");
            }

            // A field without a constant id emits its variable name and variable field as two
            // unescaped quoted strings. A field with a constant id emits two strings plus a
            // boolean.
            if (FlowItem.FIELDS[i].getConstantId() == null) {

                sb.append("\"");
                sb.append(cs.getProperty(FlowItem.FIELDS[i].getVarId()));
                sb.append("\", \"");
                sb.append(cs.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
                sb.append("\"");
            }
            else
            {
                String constValue = cs.getProperty(FlowItem.FIELDS[i].getConstantId());
                String varId = cs.getProperty(FlowItem.FIELDS[i].getVarId());
                boolean isConstant = false;

                // A non-empty constant replaces the variable name and sets the flag to true;
                // getProperty must return non-null here, since equals is called on both results.
                // E.g. constant a.b gives "a.b", "fld" , true, and both empty gives "", "fld" ,
                // true.
                if (!constValue.equals(EMPTY_STRING))
                {
                    varId = constValue;
                    isConstant = true;
                }

                if (varId.equals(EMPTY_STRING))
                {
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
