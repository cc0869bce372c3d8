package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.updatejourney;

import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;

/**
 * Emits the Java source that builds an UpdateJourneyElement for one flow item, with arguments in
 * FIELDS order.
 */
public class CodeGen extends DataConnectorCodeGenerator {

	
	private static final String EMPTY_STRING = "";
	
    public StringBuilder generateConnectorItem(DataConnectorFlowItem item, int indentLevel) {
    	
    	StringBuilder sb = new StringBuilder();
    	FlowItem flowItem = (FlowItem) item;

		// The following line creates instance of the com.jaltatia.sce.pdc.oceanaservices.operations.UpdateJourneyElement
		// and adds it as an element of actions list of the base class
	
	indent(sb, indentLevel, "actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.UpdateJourneyElement(");
		
		// Each field adds two arguments, or three when it has a constant id, so the generated
		// constructor call must match this count and order.
		for (int i = 0 ; i < FlowItem.FIELDS.length; i++) {
			if (i != 0) sb.append(", ");
			if (FlowItem.FIELDS[i].getConstantId() == null) {
				// The code to generate in case the prop has only a variable field:
				// "varname", "varfield"
				sb.append("\"");
				sb.append(flowItem.getProperty(FlowItem.FIELDS[i].getVarId()));
				sb.append("\", \"");
				sb.append(flowItem.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
				sb.append("\"");
			}
			else {
				// The code to generate in case the prop may also have a constant:
				// "constvalue or varname", "varfield" , isConstant
				// A set constant takes the place of the variable name.
				String constValue = flowItem.getProperty(FlowItem.FIELDS[i].getConstantId());
				String varId = flowItem.getProperty(FlowItem.FIELDS[i].getVarId());
				boolean isConstant = false;
				
				// A non-empty constant replaces the variable name and marks the argument as
				// constant; a null property here throws.
				if (!constValue.equals(EMPTY_STRING)) {
					varId = constValue;
					isConstant = true;
				}
				
				// An empty variable name is also passed as constant, so the element gets an empty
				// literal.
				if (varId.equals(EMPTY_STRING)) {
					isConstant = true;
				}
				
				sb.append("\"");
				sb.append(com.jaltatia.sce.core.codegen.CodeGen.escapeJavaStringContents(varId));
				sb.append("\", \"");
				sb.append(flowItem.getProperty(FlowItem.FIELDS[i].getVarFieldId()));
				// The flag is written as a bare true or false, not quoted, so it compiles as a
				// boolean argument.
				sb.append("\" , ");
				sb.append(Boolean.toString(isConstant));
			}
		}
		
		// After the close brackets, the flow object id is set as the debug id of the generated element.
		sb.append(").setDebugId(");
		// The flow object id becomes the debug id of the generated element.
		sb.append(item.getFlowObjectId());
		sb.append("));");

        return sb;
    }
}
