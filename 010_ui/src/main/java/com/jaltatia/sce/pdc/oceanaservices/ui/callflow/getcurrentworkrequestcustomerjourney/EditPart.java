/*
 * Supplies the property sheet entries and the tree label for this flow item, both driven by
 * FlowItem.FIELDS. A field added there therefore shows up in the editor with no change here.
 * Descriptor ids are the same property ids that the code generator and validator read.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcurrentworkrequestcustomerjourney;

import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class EditPart extends DataConnectorEditPart {

    @Override
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        // Each field yields a variable descriptor and a variable-field descriptor, labelled from
        // its description, for example Result Variable and Result Variable Field.
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            FlowItemTreeEditPart.PropDescData constant = null;
            FlowItemTreeEditPart.PropDescData var =
                    new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getVarId(),
                            FlowItem.FIELDS[i].getDesc() + " Variable",
                            "The variable that receives the " + FlowItem.FIELDS[i].getDesc() + ".");
            FlowItemTreeEditPart.PropDescData field =
                    new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getVarFieldId(),
                            FlowItem.FIELDS[i].getDesc() + " Variable Field",
                            "The variable field that receives the "
                                    + FlowItem.FIELDS[i].getDesc() + ".");
            // Only a field with a constant id gets a third descriptor; for the others, null is
            // passed to addVariablePropertyDescriptors.
            if (FlowItem.FIELDS[i].getConstantId() != null) {
                constant = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getConstantId(),
                        FlowItem.FIELDS[i].getDesc() + " Constant",
                        "The constant that contains the " + FlowItem.FIELDS[i].getDesc() + ".");
            }
            addVariablePropertyDescriptors(list, var, field, constant);
        }
    }


    @Override
    public String getText() {
        // Builds OP_DESC followed by each field as desc="value" inside angle brackets, with the
        // value written by appendVarOrConstantToLabel. Entries end up two spaces apart because
        // each adds one leading and one trailing space.
        final StringBuilder sb = new StringBuilder(FlowItem.OP_DESC);
        sb.append(" <");
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            sb.append(" " + FlowItem.FIELDS[i].getDesc() + "=\"");
            appendVarOrConstantToLabel(sb, FlowItem.FIELDS[i].getConstantId(),
                    FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
            sb.append("\" ");
        }
        sb.append(">");
        return sb.toString();
    }
}
