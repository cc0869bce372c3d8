/*
 * Turns an Update Context and Schema flow item into one line of generated Java that adds a new
 * UpdateContextWithSchema operation to an actions list and sets its debug id. The six
 * FlowItem.FIELDS entries supply constructor arguments in array order.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.updatecontextschema;

import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;

/**
 * Code generator for the Update Context and Schema operation
 * 
 */

public class CodeGen extends DataConnectorCodeGenerator{

    /**
     * Property values are compared against this to detect an unset constant or variable.
     */
    private static final String EMPTY_STRING = "";

    public StringBuilder generateConnectorItem(DataConnectorFlowItem item, int indentLevel){


        StringBuilder sb = new StringBuilder();
        FlowItem cs = (FlowItem) item;

        indent(sb, indentLevel, "actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.UpdateContextWithSchema(");

        for (int i=0; i<FlowItem.FIELDS.length; i++)
        {
            if (i!=0)
            {
                sb.append(", ");
            }

            // A field without a constant id yields two unescaped strings. A field with one yields
            // two strings and a boolean, so the argument list mixes pairs and triples.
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

                // A non-empty constant becomes the escaped value with flag true; getProperty must
                // not return null here. An empty constant together with an empty variable also
                // gives true.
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
