package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonbuilder;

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
        indent(sb, indentLevel, "actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.JSONBuilder(");
        
        //JSON Builder constructor parameters
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            // The comma goes before every field but the first so the arguments stay well formed.
            if (i != 0)
                sb.append(", ");
            // Here the first field has no constant, while Path and Value each add a third boolean
            // isConstant argument.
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
                // A non-empty constant takes the place of the variable name and is flagged as a
                // constant.
                if(!constValue.equals(EMPTY_STRING))
                {
                    varId = constValue;
                    isConstant = true;
                }
                // An empty variable name is passed as an empty constant.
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
        // The force array value follows the field arguments unquoted, so an empty property would
        // leave a dangling comma; an empty property is written as false.
        sb.append(", ");
        String forceArray = flowItem.getProperty(FlowItem.PROP_FORCEARRAY);
        sb.append(forceArray == null || forceArray.isEmpty() ? "false" : forceArray);
        sb.append(").setDebugId(");
        sb.append(item.getFlowObjectId());
        sb.append("));");
        return sb;
    }
}
