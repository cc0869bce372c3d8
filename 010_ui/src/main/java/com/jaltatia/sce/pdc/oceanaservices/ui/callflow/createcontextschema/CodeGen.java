/*
 * Generates one Java statement that adds a CreateContextWithSchema action. Arguments are emitted
 * in FlowItem.FIELDS order, and each entry gives a quoted variable name and field. Entries with a
 * constant id add a third boolean argument that marks a constant. The statement ends with
 * setDebugId(flow object id).
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.createcontextschema;

import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;

public class CodeGen extends DataConnectorCodeGenerator {
	
    private static final String EMPTY_STRING = "";

	@Override
	public StringBuilder generateConnectorItem(DataConnectorFlowItem item, int indentLevel) {
		StringBuilder sb = new StringBuilder();
		
		// The item must be this package's FlowItem, or the cast throws.
		FlowItem cs = (FlowItem)item;
		indent(sb, indentLevel, "actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.CreateContextWithSchema(");
		
		
		for (int i = 0; i < FlowItem.FIELDS.length; i++) {
			if (i != 0) {
				sb.append(", ");
			}
			
			// Variable-only parameters (JSON Data, Result) emit just two quoted strings, with no
			// escaping and no boolean.
			if(FlowItem.FIELDS[i].getConstantId() == null) {
				sb.append("\"");
				sb.append(cs.getProperty(FlowItem.FIELDS[i].getVarId()));
				sb.append("\", \"");
				sb.append(cs.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
				sb.append("\"");
			} else {
				String constValue = cs.getProperty(FlowItem.FIELDS[i].getConstantId());
	            String varId = cs.getProperty(FlowItem.FIELDS[i].getVarId());	            	            
	            boolean isConstant = false;	            
	            if (!constValue.equals(EMPTY_STRING)) {
	                varId = constValue;
	                isConstant = true;
	            }
	            if(varId.equals(EMPTY_STRING)){
	            	isConstant = true;
	            }
	            
	            sb.append("\"");
	            // Escaped because a constant is user text that may contain quotes or backslashes.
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
