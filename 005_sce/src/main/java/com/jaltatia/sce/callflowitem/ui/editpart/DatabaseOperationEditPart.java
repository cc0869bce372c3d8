/*
 * Presents a database-operation flow item in the call-flow tree and lets the property sheet pick
 * its Name from the database operations that the controller reports for the project.
 * addPropertyDescriptors builds the combo label provider. The get and set methods then share it to
 * translate between the stored name and the combo index, so it must run before either of them.
 * getText puts the chosen name in the tree label.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowUIController;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class DatabaseOperationEditPart extends FlowItemTreeEditPart {

	private ComboBoxPropertySourceLabelProvider labelProvider;

	public DatabaseOperationEditPart(Object model) {
		super(model);
	}

	@Override
	protected String getImagePath() {
		return "dbop.gif";
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		PropertyDescriptor descriptor = null;
		String name = "Name";
		String[] operations = new String[0];
		// The choices come from the plugin-wide controller for this part's project, so they
		// reflect the operations it knows when the sheet is built.
		IProject project = this.getProject();
		ICallflowUIController controller = CallflowUiPlugin.getDefault()
				.getController();
		Collection<String> dbOperations = controller
				.getProjectDatabaseOperations(project);
		// Passing a zero-length array makes toArray return a new String array sized to the
		// collection; an empty collection gives an empty combo.
		operations = dbOperations.toArray(operations);

		labelProvider = new ComboBoxPropertySourceLabelProvider("Name",
				operations);
		descriptor = new ComboBoxPropertyDescriptor("Name", name,
				labelProvider.getValues());
		((ComboBoxPropertyDescriptor) descriptor)
				.setLabelProvider(labelProvider);
		// Hides this row when several items are selected at once.
		descriptor.setAlwaysIncompatible(true);
		descriptor
				.setDescription("The name of the database operation to execute.");
		list.add(descriptor);
	}

	@Override
	protected Object getItemPropertyValue(String propId) {
		// The combo editor works on Integer indexes, so the stored name is turned into its index
		// through the shared label provider; any other id gives null.
		if (propId.equals("Name")) {
			/** Get the flow item parameters */
			return new Integer(labelProvider.propStringToInt(((IFlowItem) this
					.getModel()).getProperty("Name")));
		}
		return null;
	}

	@Override
	protected void setItemPropertyValue(String propId, Object value) {
		// Reverse of the getter: the chosen index is mapped back to its name, and that string is
		// stored as the Name property.
		if (propId.equals("Name")) {
			((IFlowItem) this.getModel()).setProperty("Name",
					labelProvider.propIntToString(((Integer) value).intValue()));
		}
	}

	@Override
	public String getText() {
		StringBuffer sb = new StringBuffer("Database Operation <name=\"");
		IFlowItem item = (IFlowItem) this.getModel();
		String name = item.getProperty("Name");
		// For example, an empty Name yields the label Database Operation <name="not set">.
		if (name.length() != 0) {
			sb.append(name);
		} else {
			sb.append("not set");
		}
		sb.append("\">");
		return sb.toString();
	}

}
