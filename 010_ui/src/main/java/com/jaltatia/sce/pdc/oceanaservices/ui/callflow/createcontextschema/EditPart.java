/*
 * Builds the property sheet entries and the tree label for the Create Context with Schema item
 * from FlowItem.FIELDS. Each parameter gets a variable descriptor and a field descriptor, plus a
 * constant descriptor when the parameter has a constant id. The label lists each parameter's
 * current constant or variable.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.createcontextschema;

import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class EditPart extends DataConnectorEditPart {

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {      
        for(int i = 0; i < FlowItem.FIELDS.length; i++) {
            // Stays null for parameters without a constant id (JSON Data, Result), so only
            // variable and field entries are added for them.
            FlowItemTreeEditPart.PropDescData constant = null;
            FlowItemTreeEditPart.PropDescData var = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getDesc() + " Variable", "The variable that receives the " + FlowItem.FIELDS[i].getDesc() + ".");                                                       
            FlowItemTreeEditPart.PropDescData field = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc() + " Variable Field", "The variable field that receives the " + FlowItem.FIELDS[i].getDesc() + ".");            
            if(FlowItem.FIELDS[i].getConstantId() != null) {
                constant = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getDesc() + " Constant", "The constant that contains the " + FlowItem.FIELDS[i].getDesc() + ".");
            }
            // The base method receives the three descriptors together, with null meaning no
            // constant choice.
            addVariablePropertyDescriptors(list, var, field, constant);
         }
    }
    
    /** {@inheritDoc} */
    @Override
    public String getText() {
    	// For example: Create Context with Schema < Context Store IP/FQDN="..."  JSON Data=".."
    	// ... >. Each parameter adds its own quoted value.
    	StringBuilder sb = new StringBuilder(FlowItem.OP_DESC);
        sb.append(" ");
        sb.append("<");
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            sb.append(" " + FlowItem.FIELDS[i].getDesc() + "=\"");
            // A null constant id is passed for variable-only parameters, so their label shows only
            // the variable and field.
            appendVarOrConstantToLabel(sb, FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId()); 
            sb.append("\" ");
        }
        sb.append(">");
        return sb.toString();
    }
}
