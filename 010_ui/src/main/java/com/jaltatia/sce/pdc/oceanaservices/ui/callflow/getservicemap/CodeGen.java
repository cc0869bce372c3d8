package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getservicemap;

import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;

/**
 * Code Generator implementation class.
 * The generateConnectorItem method is overridden to write code to invoke a user implemented operation that
 * provides the functionality of the item in the call flow service.
 */

public class CodeGen extends DataConnectorCodeGenerator{
    private static final String EMPTY_STRING = "";
    /**
     * The code generator. Returns code to create and configure the instance of the connector operation. The newly
     * configured instance of the connector operation is then added to the "actions" list.
     */    
    
    @Override
    public StringBuilder generateConnectorItem(DataConnectorFlowItem item, int indentLevel) {
        StringBuilder sb = new StringBuilder();
        FlowItem flowItem = (FlowItem) item;
        indent(sb, indentLevel, "actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.GetServiceMap(");
        
        //GetServiceMap constructor parameters
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            // Arguments are comma separated, so the separator goes before every field except the
            // first.
            if (i != 0)
                sb.append(", ");
            // A field with no constant property passes two quoted strings, variable name and
            // variable field; a field with a constant property adds a third boolean argument, so
            // the argument count per field differs.
            if (FlowItem.FIELDS[i].getConstantId() == null) {
                sb.append("\"");
                sb.append(flowItem.getProperty(FlowItem.FIELDS[i].getVarId()));
                sb.append("\", \"");
                sb.append(flowItem.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
                sb.append("\"");
            } else {
                String constValue = flowItem.getProperty(FlowItem.FIELDS[i].getConstantId());
                String varId = flowItem.getProperty(FlowItem.FIELDS[i].getVarId());
                boolean isConstant = false;
                // A non-empty constant replaces the variable name in the generated call and marks
                // the argument as a constant.
                if(!constValue.equals(EMPTY_STRING))
                {
                    varId = constValue;
                    isConstant = true;
                }
                // An empty variable name is also passed as a constant, so the operation receives
                // an empty literal rather than a missing variable.
                if(varId.equals(EMPTY_STRING))
                    isConstant = true;
                sb.append("\"");
                sb.append(com.jaltatia.sce.core.codegen.CodeGen.escapeJavaStringContents(varId));
                sb.append("\", \"");
                sb.append(flowItem.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
                sb.append("\" , ");
                sb.append(Boolean.toString(isConstant));
            }
        }
        // The flow object id is appended unquoted, so the generated code expects it to be a
        // numeric literal.
        sb.append(").setDebugId(");
        sb.append(item.getFlowObjectId());
        sb.append("));");
        return sb;
    }
}
