/*
 * Shows a GetVDU flow item in the call-flow tree as the fixed label "GetVDUFields" and gives it
 * twenty combo-box properties, "GetVDU.FIELD1" to "GetVDU.FIELD20", each picking one field of the
 * "vdu" variable. addPropertyDescriptors rebuilds one label provider per slot, in slot order, and
 * getIndex maps a property id back to that slot. The getter and setter use that provider to
 * convert between the field name stored in the model and the combo index. Both therefore need
 * addPropertyDescriptors to have run first, or the provider list is empty.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.GetVDU;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class GetVDUEditPart extends FlowItemTreeEditPart {
	/**
	 * Variable whose fields fill every slot's choice list.
	 */
	static final String VAR_VDU = "vdu";
	/**
	 * Field left out of the choices, so it cannot be picked for any slot.
	 */
	static final String FIELD_VDU_ID = "id";
	
	/**
	 * One provider per slot, in the order the descriptors are built, so entry n belongs to
	 * "GetVDU.FIELD(n+1)" and matches getIndex.
	 */
	private ArrayList<ComboBoxPropertySourceLabelProvider> variableFieldLabelProvider = new ArrayList<ComboBoxPropertySourceLabelProvider>();

	/**
	 * Constructor
	 */
	public GetVDUEditPart(Object p_model) {
		super(p_model);
	}

	protected String getImagePath() {
		return "ICgetVDU.gif";
	}

	/**
	 * Add property descriptors to the provided list
	 * 
	 * @param p_list
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> p_list) {
		// Fill the labelProvider
		variableFieldLabelProvider.clear();
		
		// Copied into an ArrayList because the fixed-size list from Arrays.asList cannot have
		// items removed or added.
		ArrayList<String> fieldsList = new ArrayList<String>(Arrays.asList(getVariableFields(VAR_VDU)));
		// Removes only the first "id" entry; if the variable has no such field, nothing changes.
		fieldsList.remove(FIELD_VDU_ID);
		// The blank entry at index 0 gives each slot a "no field" choice, so a real field at
		// position k ends up at combo index k+1.
		fieldsList.add(0, "");
		
		// For cnt = 0 the id is "GetVDU.FIELD1" and the label is "vdu Field1"; for cnt = 19 they
		// are "GetVDU.FIELD20" and "vdu Field20".
		for(int cnt = 0; cnt < 20; cnt++) {
			variableFieldLabelProvider.add(new ComboBoxPropertySourceLabelProvider("",
				fieldsList.toArray(new String[0])));
	
			String propDisplay = VAR_VDU + " Field" + Integer.toString(cnt+1);
			
			PropertyDescriptor descriptor = new ComboBoxPropertyDescriptor("GetVDU.FIELD"+Integer.toString(cnt+1), propDisplay,
					fieldsList.toArray(new String[0]));
			
	
			// The provider just added at index cnt is bound to this slot, keeping the list in step
			// with getIndex.
			descriptor.setLabelProvider(variableFieldLabelProvider.get(cnt));
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("a field defined in the " + "IC VDU");
	
			p_list.add(descriptor);
		}
	}

	/**
	 * Get the text representing the flow item.
	 * 
	 * @return the text representing the flow item
	 */
	public String getText() {
		StringBuffer sb = new StringBuffer("GetVDUFields");

		return sb.toString();
	}

	/**
	 * Get a value of a property.
	 * 
	 * @param p_id
	 *            identifier of property.
	 * 
	 * @return value of the property <code>p_id</code>.
	 */
	protected Object getItemPropertyValue(String p_id) {
		GetVDU flowItem = (GetVDU) getModel();
		
		if (p_id.equals("GetVDU.FIELD1")
				|| p_id.equals("GetVDU.FIELD2")
				|| p_id.equals("GetVDU.FIELD3")
				|| p_id.equals("GetVDU.FIELD4")
				|| p_id.equals("GetVDU.FIELD5")
				|| p_id.equals("GetVDU.FIELD6")
				|| p_id.equals("GetVDU.FIELD7")
				|| p_id.equals("GetVDU.FIELD8")
				|| p_id.equals("GetVDU.FIELD9")
				|| p_id.equals("GetVDU.FIELD10")
				|| p_id.equals("GetVDU.FIELD11")
				|| p_id.equals("GetVDU.FIELD12")
				|| p_id.equals("GetVDU.FIELD13")
				|| p_id.equals("GetVDU.FIELD14")
				|| p_id.equals("GetVDU.FIELD15")
				|| p_id.equals("GetVDU.FIELD16")
				|| p_id.equals("GetVDU.FIELD17")
				|| p_id.equals("GetVDU.FIELD18")
				|| p_id.equals("GetVDU.FIELD19")
				|| p_id.equals("GetVDU.FIELD20")) {

			// For "GetVDU.FIELD3", getIndex gives 2, and the third provider turns the stored field
			// name into its combo index.
			return variableFieldLabelProvider.get(getIndex(p_id)).propStringToInteger(flowItem.getProperty(p_id));
		}
		// Ids other than the twenty slots have no value here.
		return null;
	}

	/**
	 * Set a value of a property.
	 * 
	 * @param p_id
	 *            identifier of property.
	 * @param p_value
	 *            new value of the property <code>p_id</code>.
	 */
	protected void setItemPropertyValue(String p_id, Object p_value) {
		GetVDU flowItem = (GetVDU) getModel();

		if (p_id.equals("GetVDU.FIELD1")
				|| p_id.equals("GetVDU.FIELD2")
				|| p_id.equals("GetVDU.FIELD3")
				|| p_id.equals("GetVDU.FIELD4")
				|| p_id.equals("GetVDU.FIELD5")
				|| p_id.equals("GetVDU.FIELD6")
				|| p_id.equals("GetVDU.FIELD7")
				|| p_id.equals("GetVDU.FIELD8")
				|| p_id.equals("GetVDU.FIELD9")
				|| p_id.equals("GetVDU.FIELD10")
				|| p_id.equals("GetVDU.FIELD11")
				|| p_id.equals("GetVDU.FIELD12")
				|| p_id.equals("GetVDU.FIELD13")
				|| p_id.equals("GetVDU.FIELD14")
				|| p_id.equals("GetVDU.FIELD15")
				|| p_id.equals("GetVDU.FIELD16")
				|| p_id.equals("GetVDU.FIELD17")
				|| p_id.equals("GetVDU.FIELD18")
				|| p_id.equals("GetVDU.FIELD19")
				|| p_id.equals("GetVDU.FIELD20")) {

			// The reverse of the getter: the combo index is converted back to a field name, which
			// is stored under the same slot id.
			String fieldName = variableFieldLabelProvider.get(getIndex(p_id)).propIntToString(((Integer) p_value).intValue());
			flowItem.setProperty(p_id, fieldName);
		}
	}
	
	/**
	 * Maps "GetVDU.FIELDn" to n-1, so "GetVDU.FIELD20" gives 19.
	 */
	public static int getIndex(String variable) {
			if(variable.equals("GetVDU.FIELD1")) {
				return 0;
			} else if(variable.equals("GetVDU.FIELD2")) {
				return 1;
			} else if(variable.equals("GetVDU.FIELD3")) {
				return 2;
			} else if(variable.equals("GetVDU.FIELD4")) {
				return 3;
			} else if(variable.equals("GetVDU.FIELD5")) {
				return 4;
			} else if(variable.equals("GetVDU.FIELD6")) {
				return 5;
			} else if(variable.equals("GetVDU.FIELD7")) {
				return 6;
			} else if(variable.equals("GetVDU.FIELD8")) {
				return 7;
			} else if(variable.equals("GetVDU.FIELD9")) {
				return 8;
			} else if(variable.equals("GetVDU.FIELD10")) {
				return 9;
			} else if(variable.equals("GetVDU.FIELD11")) {
				return 10;
			} else if(variable.equals("GetVDU.FIELD12")) {
				return 11;
			} else if(variable.equals("GetVDU.FIELD13")) {
				return 12;
			} else if(variable.equals("GetVDU.FIELD14")) {
				return 13;
			} else if(variable.equals("GetVDU.FIELD15")) {
				return 14;
			} else if(variable.equals("GetVDU.FIELD16")) {
				return 15;
			} else if(variable.equals("GetVDU.FIELD17")) {
				return 16;
			} else if(variable.equals("GetVDU.FIELD18")) {
				return 17;
			} else if(variable.equals("GetVDU.FIELD19")) {
				return 18;
			} else if(variable.equals("GetVDU.FIELD20")) {
				return 19;
			}
			
			// Any other string also gives 0, the same as "GetVDU.FIELD1".
			return 0;
	} 
}
