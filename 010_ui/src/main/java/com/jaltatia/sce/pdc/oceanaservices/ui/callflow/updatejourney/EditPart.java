/*
 * Builds the property sheet and the tree label for the flow item from FlowItem.FIELDS. For each
 * field, addPropertyDescriptors creates a variable descriptor and a variable-field descriptor,
 * plus a constant descriptor when the field has a constant id, and hands them to the base class.
 * getText joins each field's description and current value into one label.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.updatejourney;

import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class EditPart extends DataConnectorEditPart {
	
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        for (int i = 0 ; i < FlowItem.FIELDS.length; i++) {
	        FlowItemTreeEditPart.PropDescData constant = null;
	        FlowItemTreeEditPart.PropDescData varProp = new FlowItemTreeEditPart.PropDescData
	    		(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getDesc() + " Variable", "The variable that receives the " + FlowItem.FIELDS[i].getDesc() + ".");
	        FlowItemTreeEditPart.PropDescData field = new FlowItemTreeEditPart.PropDescData
	    		(FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc() + " Variable Field", "The variable field that receives the " + FlowItem.FIELDS[i].getDesc() + ".");
	
	        // Fields with a null constant id, such as Context ID, pass a null constant descriptor,
	        // so only variable properties are offered.
	        if (FlowItem.FIELDS[i].getConstantId() != null) {
	        	constant = new FlowItemTreeEditPart.PropDescData
	    			(FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getDesc() + " Constant", "The constant that contains the " + FlowItem.FIELDS[i].getDesc() + ".");
	        }
	        addVariablePropertyDescriptors(list,varProp,field,constant);
        }
	}
	
	public String getText() {
		StringBuilder sb = new StringBuilder("Update Journey Element");
		sb.append(" <");
		
		for (int i = 0 ; i < FlowItem.FIELDS.length; i++) {
			sb.append(" " + FlowItem.FIELDS[i].getDesc() + "=\"");
			// The constant id is passed through even when it is null, as for Context ID.
			appendVarOrConstantToLabel(sb, FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
			sb.append("\" ");
        }
	
		sb.append(">");
		return sb.toString();
    }
}
