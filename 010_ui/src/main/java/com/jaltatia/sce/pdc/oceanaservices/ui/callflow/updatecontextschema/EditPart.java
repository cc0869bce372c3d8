/*
 * Supplies the property-sheet entries and the display label for an Update Context and Schema flow
 * item, listing the six FlowItem.FIELDS entries in array order.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.updatecontextschema;

import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * EditPart implementation for the Update Context and Schema operation
 * 
 */
public class EditPart extends DataConnectorEditPart {

    @Override
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

        // For each field, the variable and variable-field descriptors are always built. A constant
        // descriptor is built only when a constant id exists; otherwise null is passed. A field
        // described as Topic gets the labels Topic Variable, Topic Variable Field and Topic
        // Constant.
        for (int i=0; i<FlowItem.FIELDS.length; i++) {
            final FlowItemTreeEditPart.PropDescData constant;
            final FlowItemTreeEditPart.PropDescData var = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getDesc() + " Variable",
                    "The variable that receives the " + FlowItem.FIELDS[i].getDesc() + ".");
            final FlowItemTreeEditPart.PropDescData field = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc() + " Variable Field",
                    "The variable field that receives the " + FlowItem.FIELDS[i].getDesc() + ".");

            if (FlowItem.FIELDS[i].getConstantId() != null)
            {
                constant = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getDesc() + " Constant",
                        "The constant that contains the " + FlowItem.FIELDS[i].getDesc() + ".");
            }
            else
            {
                constant = null;
            }

            addVariablePropertyDescriptors(list, var, field, constant);
        }
    }

    @Override
    public String getText() {

        // Gives a label like Update Context and Schema < Context ID="..."  ... >. Each entry is a
        // space, the description, quoted text from appendVarOrConstantToLabel and a trailing
        // space, so entries are two spaces apart.
        final StringBuilder sb = new StringBuilder(FlowItem.OP_DESC);
        sb.append(" <");

        for (int i=0; i<FlowItem.FIELDS.length; i++)
        {
            sb.append(" " + FlowItem.FIELDS[i].getDesc() + "=\"");
            appendVarOrConstantToLabel(sb, FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getVarId(),
                    FlowItem.FIELDS[i].getVarFieldId());
            sb.append("\" ");
        }

        sb.append(">");

        return sb.toString();
    }
}
