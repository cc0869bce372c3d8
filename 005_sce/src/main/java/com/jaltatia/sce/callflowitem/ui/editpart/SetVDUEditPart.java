package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.SetVDU;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * This class handles the items fields for Set VDU item in the property sheet
 *
 */

public class SetVDUEditPart extends FlowItemTreeEditPart 
{
	/**
	 * Name of the variable whose fields populate the twenty combo boxes.
	 */
	static final String VAR_VDU_CACHE = "vdu_cache"; //$NON-NLS-1$
	/**
	 * Holds one label provider per field slot, index 0 for FIELD1 up to 19 for FIELD20; value
	 * conversion reads it by getIndex.
	 */
	private ArrayList<ComboBoxPropertySourceLabelProvider> variableFieldLabelProvider = new ArrayList<ComboBoxPropertySourceLabelProvider>();
	public SetVDUEditPart(Object model)
	{
		super(model);		
	}

	@Override
	protected String getImagePath()
	{
		return "ICsetVDU.gif"; //$NON-NLS-1$
	}	

	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) 
	{
		// remove previous label providers
		variableFieldLabelProvider.clear();

		// get fields of vdu cache
		ArrayList<String> fieldsList = new ArrayList<String>(Arrays.asList(getVariableFields(VAR_VDU_CACHE)));
		// remove id and add clear
		fieldsList.remove("id"); //$NON-NLS-1$
		// The empty first entry lets the user clear a slot; "id" is never offered, so combo index
		// 0 means no field.
		fieldsList.add(0, ""); //$NON-NLS-1$

		// Slot numbers are 1-based in property ids and labels, while cnt is 0-based, so seq runs
		// one ahead of cnt.
		String seq = Integer.toString( 1);

		// add label provider and property description for each of the 20 fields
		for( int cnt = 0; cnt < 20; cnt++)
		{

			// add label provider to array
			variableFieldLabelProvider.add( new ComboBoxPropertySourceLabelProvider( 
				"",                   //$NON-NLS-1$
				(fieldsList.toArray(new String[]{})))); //$NON-NLS-1$

			// display name and description
			String propDisplay = VAR_VDU_CACHE + " Field" + seq;  //$NON-NLS-1$ 

			// Property id "SetVDU.FIELDn" must match the ids tested in getItemPropertyValue,
			// setItemPropertyValue and getIndex.
			ComboBoxPropertyDescriptor descriptor = new ComboBoxPropertyDescriptor(
				"SetVDU.FIELD"+seq,         //$NON-NLS-1$
				propDisplay,   
				(fieldsList.toArray(new String[]{})) ); //$NON-NLS-1$
			// Provider at position cnt must pair with this slot; getIndex relies on that order.
			descriptor.setLabelProvider(variableFieldLabelProvider.get(cnt));
			descriptor.setAlwaysIncompatible(true);
			
			descriptor.setDescription("a field defined in the IC VDU");  //$NON-NLS-1$

			list.add(descriptor);

			// increase sequence
			seq = Integer.toString( cnt + 2);
		}
	}

	@Override
	public String getText()
	{
		StringBuffer sb = new StringBuffer("SetVDUFields");  //$NON-NLS-1$
		return sb.toString();
	}

	@Override
	protected Object getItemPropertyValue(String propId)
	{
		SetVDU flowItem = (SetVDU)(getModel());

		// Only the twenty slot ids carry values; anything else returns null before the label
		// providers are touched.
		if( !propId.equals("SetVDU.FIELD1") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD2") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD3") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD4") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD5") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD6") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD7") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD8") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD9") && //$NON-NLS-1$
		    !propId.equals("SetVDU.FIELD10") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD11") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD12") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD13") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD14") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD15") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD16") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD17") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD18") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD19") && //$NON-NLS-1$
			!propId.equals("SetVDU.FIELD20") )  //$NON-NLS-1$
		{
			return null;
		}

		// convert from field to index
		return variableFieldLabelProvider.get( 
			getIndex(propId)).propStringToInteger( 
				flowItem.getProperty( propId));
	}

	@Override
	protected void setItemPropertyValue(String propId, Object value)
	{
		SetVDU flowItem = (SetVDU)(getModel());

		// Other property ids are silently ignored, so nothing is written for them.
		if( propId.equals("SetVDU.FIELD1") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD2") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD3") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD4") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD5") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD6") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD7") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD8") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD9") || //$NON-NLS-1$
		    propId.equals("SetVDU.FIELD10") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD11") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD12") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD13") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD14") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD15") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD16") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD17") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD18") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD19") || //$NON-NLS-1$
			propId.equals("SetVDU.FIELD20")    //$NON-NLS-1$
			) 
		{ 
			// convert from index to field
			String fieldName = variableFieldLabelProvider.get( 
				getIndex(propId)).propIntToString( ((Integer) value).intValue());

			// set field to cache
			flowItem.setProperty( propId, fieldName);
		}
	}

	/***
	 * given the variable name returns its index
	 * return 0 in case a non convertible name arrives 
	 */
	public static int getIndex(String variable) 
	{
		// convert property to index
		if( variable.equals("SetVDU.FIELD1")){ return 0; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD2")){ return 1; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD3")){ return 2; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD4")){ return 3; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD5")){ return 4; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD6")){ return 5; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD7")){ return 6; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD8")){ return 7; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD9")){ return 8; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD10")){ return 9; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD11")){ return 10; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD12")){ return 11; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD13")){ return 12; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD14")){ return 13; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD15")){ return 14; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD16")){ return 15; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD17")){ return 16; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD18")){ return 17; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD19")){ return 18; }  //$NON-NLS-1$
		else if( variable.equals("SetVDU.FIELD20")){ return 19; }  //$NON-NLS-1$
		else
		{
			// Unknown names map to slot 0, which would read or write FIELD1's provider; callers
			// check the id first.
			return 0;
		}
	}
}
