/*
 * Supplies the property-sheet entries and the display label for a JSON Parser flow item, both
 * driven by FlowItem.FIELDS so fields appear in array order.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonparser;

import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * EditPart implementation for the JSON Parser operation
 * 
 */
public class EditPart extends DataConnectorEditPart{

    @Override
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

        // Each field always gets a variable descriptor and a variable-field descriptor. A constant
        // descriptor is built only when the field has a constant id; otherwise null is passed. For
        // a field described as Path, the labels read Path Variable, Path Variable Field and Path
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

        // Builds a label such as JSON Parser < JSON String="..."  Result="..."  Path="..." >, with
        // the quoted text written by appendVarOrConstantToLabel. Each entry adds a leading and a
        // trailing space, so neighbouring entries are two spaces apart.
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
