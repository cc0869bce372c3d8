/*
 * Supplies the property sheet and tree label for the Find Customer ID item, both driven by
 * FlowItem.FIELDS. Each entry gets descriptors for its variable and variable field. A constant
 * descriptor is added only for entries whose constant id is not null. The label lists every
 * entry's description with the value shown for its constant or variable.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.findcustomerid;

import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class EditPart extends DataConnectorEditPart 
{

	@Override
	protected void addPropertyDescriptors(
			List<IPropertyDescriptor> propertyDescriptors) {

		for (int i = 0; i < FlowItem.FIELDS.length; i++) {
			// Stays null for entries without a constant id, and addVariablePropertyDescriptors is
			// called with null in that case.
			FlowItemTreeEditPart.PropDescData constant = null;
			FlowItemTreeEditPart.PropDescData var = new FlowItemTreeEditPart.PropDescData(
			        FlowItem.FIELDS[i].getVarId(), 
			        FlowItem.FIELDS[i].getDesc() + " Variable",
			        "The variable that receives the "
								+ FlowItem.FIELDS[i].getDesc() + "."
					);
			
			FlowItemTreeEditPart.PropDescData field = new FlowItemTreeEditPart.PropDescData(
							FlowItem.FIELDS[i].getVarFieldId(), 
							FlowItem.FIELDS[i].getDesc() + " Variable Field",
							"The variable field that receives the "
									+ FlowItem.FIELDS[i].getDesc() + "."
						);

			if (FlowItem.FIELDS[i].getConstantId() != null) {
				constant = new FlowItemTreeEditPart.PropDescData(
						FlowItem.FIELDS[i].getConstantId(), 
						FlowItem.FIELDS[i].getDesc() + " Constant",
						"The constant that contains the "
								+ FlowItem.FIELDS[i].getDesc() + "."
				);
			}

			addVariablePropertyDescriptors(propertyDescriptors,
					var, field, constant);
		}

	}

	@Override
	public String getText() {
		// Produces text shaped like: Find Customer ID < Customer Management IP/FQDN="..."
		// Email="..."  ... >, with one quoted value per FIELDS entry.
		StringBuilder sb = new StringBuilder(FlowItem.OP_DESC);

		sb.append(" <");

		for (int i = 0; i < FlowItem.FIELDS.length; i++) {

			sb.append(" " + FlowItem.FIELDS[i].getDesc() + "=\"");

			// The null constant id of most entries is passed straight through to the base helper.
			appendVarOrConstantToLabel(sb, FlowItem.FIELDS[i].getConstantId(),
					FlowItem.FIELDS[i].getVarId(),
					FlowItem.FIELDS[i].getVarFieldId());

			sb.append("\" ");
		}

		sb.append(">");

		return sb.toString();
	}

}
