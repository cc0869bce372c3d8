package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.internal.flowitem.Menu;
import com.jaltatia.sce.callflowitem.ui.editpolicies.GrammarSlotsEditPolicy;
import com.jaltatia.sce.core.internal.Channel;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The edit part for rct:menu flow items.
 * 
 */
public class MenuEditPart extends RootFlowItemTreeEditPart {

	private static final String	EMAIL	= "email";

	/**
	 * Creates a new menu edit part for a model object
	 * 
	 * @param model
	 *            The model to attach
	 */
	public MenuEditPart(Object model) {
		super(model);
	}

	protected String getImagePath() {
		return "menu.gif";
	}

	protected void createEditPolicies() {
		super.createEditPolicies();
		String registryKey = "com.jaltatia.sce.callflow.menu";
		installEditPolicy("implicitVariableField", new GrammarSlotsEditPolicy(registryKey) );
	}

	/**
	 * Populates a list with IPropertyDescriptor objects for display in the
	 * property sheet.
	 * 
	 * @param list
	 *            The list to populate
	 */
	protected void addPropertyDescriptors(List list) {
		// If the nature check throws, the error is logged and the item is treated as not a message
		// flow, so no descriptor is added.
		boolean isMessageFlow = false;
		try {
			isMessageFlow = getProject().hasNature("com.jaltatia.sce.core.messageflownature");
		} catch (Exception e) {
			Log.logException(e, CallflowPlugin.getPluginId());
		}
		
		// Only message-flow projects get the Recognition Target property; other projects get no
		// descriptors from this method.
		if (isMessageFlow ) {
			PropertyDescriptor descriptor = null;

			String propDisplay = "Recognition Target";
			
			// depending on message flow nature type, select correct recognition target name list
			Channel ch = Channel.getChannelForProject(getProject());
			// Any nature class string containing "email" picks the email list; every other nature
			// falls back to the SMS list.
			if (ch.getNatureClassString().contains(EMAIL)) {
				// Menu property descriptor
				descriptor = new ComboBoxPropertyDescriptor("recognitionTarget", propDisplay, SCERT.RECOGNITION_TARGET_SETTINGS_EMAIL_DISPLAY);
				descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(SCERT.RECOGNITION_TARGET_SETTINGS_EMAIL_DISPLAY));
			} else { // default for SMS nature
				// Menu property descriptor
				descriptor = new ComboBoxPropertyDescriptor("recognitionTarget", propDisplay, SCERT.RECOGNITION_TARGET_SETTINGS_SMS_DISPLAY);
				descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(SCERT.RECOGNITION_TARGET_SETTINGS_SMS_DISPLAY));
			}
			// Always incompatible, so the property is hidden when several items are selected at
			// once.
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("Specifies the recognition target for message applications, default is body-text");
			list.add(descriptor);
		}
	}

	/*
	 * Need to convert the property value so that it is displayed as text on the
	 * property sheet
	 */
	protected Object getItemPropertyValue(final String propId) {
		// Other property ids return null here.
		if (propId.equals("recognitionTarget")) {
			String value = ((Menu) getModel()).getProperty(propId);

			// The display list and default index must be chosen the same way as in
			// addPropertyDescriptors and setItemPropertyValue, or the combo index would point into
			// the wrong list.
			String[] tempSettingsDisplay = SCERT.RECOGNITION_TARGET_SETTINGS_SMS_DISPLAY;
			int defIndex = 2;
			// depending on message flow nature type, select correct recognition target name list
			Channel ch = Channel.getChannelForProject(getProject());
			if (ch.getNatureClassString().contains(EMAIL)) {
				defIndex = 3;
				tempSettingsDisplay = SCERT.RECOGNITION_TARGET_SETTINGS_EMAIL_DISPLAY;
			}
			
			
			// The stored value is the display text, so the combo index is found by linear search;
			// a value not found in the list falls back to the default index (2 for SMS, 3 for
			// email).
			for(int i = 0; i < tempSettingsDisplay.length; i++) {
				if (value.equals(tempSettingsDisplay[i])) {
					return new Integer(i);
				}
			}
			// if we are here, then we return the default value
			return new Integer(defIndex);
		}
		return null;
	}

	/*
	 * Need to convert the property value (text) back to an actual integer that
	 * is used in the model
	 */
	protected void setItemPropertyValue(final String propId, final Object value) {
		Menu menu = (Menu) getModel();
		if (propId.equals("recognitionTarget")) {

			String[] tempSettingsDisplay = SCERT.RECOGNITION_TARGET_SETTINGS_SMS_DISPLAY;
			// depending on message flow nature type, select correct recognition target name list
			Channel ch = Channel.getChannelForProject(getProject());
			if (ch.getNatureClassString().contains(EMAIL)) {
				tempSettingsDisplay = SCERT.RECOGNITION_TARGET_SETTINGS_EMAIL_DISPLAY;
			}
			// The combo index is turned back into display text from the same list; an index
			// outside that list throws.
			menu.setProperty(propId, tempSettingsDisplay[((Integer) value).intValue()]);			
		}
	}

}
