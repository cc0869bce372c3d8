/*
 * Shows a web service operation item in the flow tree and lets its Name be picked from a combo box
 * listing the project's web service operations. addPropertyDescriptors builds the labelProvider
 * field from the controller's list. getItemPropertyValue and setItemPropertyValue then use that
 * provider to convert between the stored name and the combo index, so descriptors must be built
 * before either getter or setter runs. getText labels the node with the name or a placeholder.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowUIController;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class WebServiceOperationEditPart extends FlowItemTreeEditPart {
	
	private ComboBoxPropertySourceLabelProvider labelProvider;
	
	public WebServiceOperationEditPart(Object model) {
		super(model);		
	}
	
	protected String getImagePath() {
		return "wsop.gif"; //$NON-NLS-1$
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		PropertyDescriptor descriptor = null;
		String propDisplay;
		
		String[] webServiceOps = new String[0];
		IProject project = getProject();
		ICallflowUIController ctrl = CallflowUiPlugin.getDefault().getController();
		
		// The empty array only fixes the element type; toArray allocates a String array sized to
		// the returned operation list.
		webServiceOps = ctrl.getProjectWebServiceOperations(project).toArray(webServiceOps);
		labelProvider = new ComboBoxPropertySourceLabelProvider("Name", webServiceOps); //$NON-NLS-1$

		propDisplay = "Name"; //$NON-NLS-1$
		descriptor = new ComboBoxPropertyDescriptor("Name", propDisplay, labelProvider.getValues()); //$NON-NLS-1$
		descriptor.setLabelProvider(labelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the web service operation to execute."); //$NON-NLS-1$
		list.add(descriptor);				
	}
	
	protected Object getItemPropertyValue(String propId) {
		if (propId.equals("Name")) {
			// The combo descriptor edits an Integer index, so the stored name string is converted
			// through the label provider built in addPropertyDescriptors.
			return new Integer(labelProvider.propStringToInt(((IFlowItem)getModel()).getProperty("Name")));
		}
		else {
			return null;
		}
	}
	
	protected void setItemPropertyValue(String propId, Object value) {
		// The chosen combo index is turned back into an operation name before storing; other
		// property ids are ignored.
		if (propId.equals("Name")) {
			((IFlowItem) getModel()).setProperty("Name", labelProvider.propIntToString(((Integer) value).intValue()));
		}
	}
	
	public String getText() {
		StringBuffer sb = new StringBuffer("Web Service Operation <name=\""); //$NON-NLS-1$
		
		IFlowItem item = (IFlowItem)getModel();
		String name = item.getProperty("Name");		
		// An empty name yields the label Web Service Operation <name="not set">.
		if (name.length() != 0) {
			sb.append(name);
		} else {
			sb.append("not set"); //$NON-NLS-1$
		}
		
		sb.append("\">"); //$NON-NLS-1$
		return sb.toString();
	}

}
