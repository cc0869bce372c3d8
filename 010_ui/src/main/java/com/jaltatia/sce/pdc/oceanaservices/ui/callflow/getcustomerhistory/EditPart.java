/*
 * Supplies the property sheet entries and the tree label for this flow item, both driven by
 * FlowItem.FIELDS, so a row added there appears in the editor. addPropertyDescriptors builds a
 * variable descriptor and a variable-field descriptor for each field, and adds a constant
 * descriptor only when the field declares a constant id. getText shows OP_DESC followed by each
 * field's description and its current variable or constant.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcustomerhistory;

import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class EditPart extends DataConnectorEditPart {
    @Override
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            // Stays null for fields without a constant id and is passed to
            // addVariablePropertyDescriptors as null.
            FlowItemTreeEditPart.PropDescData constantData = null;
            FlowItemTreeEditPart.PropDescData varData = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getVarId(),
                    FlowItem.FIELDS[i].getDesc() + " Variable",
                    "The variable that receives the " + FlowItem.FIELDS[i].getDesc() + ".");
            FlowItemTreeEditPart.PropDescData varFieldData = new FlowItemTreeEditPart.PropDescData(
                    FlowItem.FIELDS[i].getVarFieldId(),
                    FlowItem.FIELDS[i].getDesc() + " Variable Field",
                    "The variable field that receives the " + FlowItem.FIELDS[i].getDesc() + ".");
            // In this package only the first FIELDS row has a constant id, so only that field gets
            // a constant descriptor.
            if (FlowItem.FIELDS[i].getConstantId() != null) {
                constantData = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getConstantId(),
                        FlowItem.FIELDS[i].getDesc() + " Constant",
                        "The constant that contains the " + FlowItem.FIELDS[i].getDesc() + ".");
            }
            addVariablePropertyDescriptors(list, varData, varFieldData, constantData);
        }
    }

    @Override
    public String getText() {
        StringBuilder label = new StringBuilder(FlowItem.OP_DESC);
        label.append(" <");
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            // Each field adds a leading space and a trailing space, so fields end up two spaces
            // apart. For example: Get Customer History < Customer ID="x"  Result="y" >.
            label.append(" " + FlowItem.FIELDS[i].getDesc() + "=\"");
            appendVarOrConstantToLabel(label, FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
            label.append("\" ");
        }
        label.append(">");

        return label.toString();
    }

}
