/*
 * Edit part for menu flow nodes that keeps an implicit variable in step with the menu. initModel
 * gives an unnamed menu a unique name and lazily attaches node details. A nested post-create
 * policy adds the implicit variable when a menu is created, or when one is pasted and no such
 * variable exists. Two boolean options, recording the utterance and collecting mark data, are
 * shown as false/true combo boxes; setting one stores the string property and then adds or removes
 * the matching variable fields through one compound command.
 */
package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.Menu;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.CreateNotifyEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.TemplateNodeEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.VariableNodeItemEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableFieldEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.ImplicitVariableFieldRequest;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class MenuEditPart extends FlowNodeEditPart {

	/** Available values for the String property "recordUtterance" */
	private static final String[] RECORD_UTTERANCE = new String[] {"false", "true"};
	
	/** Available values for the String property "collectMark" */
	private static final String[] COLLECT_MARK = new String[] {"false", "true"};

	/**
	 * Base passed to getUniqueItemName when a menu has an empty Name.
	 */
	private static final String NEW_MENU_NAME_PREFIX = "untitledMenu";
	
	private static final Logger LOGGER = Logger.getLogger(MenuEditPart.class);

	/**
	 * Constructs an instance of this class
	 */
	public MenuEditPart() {
		setSupportsSecureFetch(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(TemplateNodeEditPolicy.TEMPLATE_NODE_ROLE, new TemplateNodeEditPolicy());
		installEditPolicy("FlowNodeRole", new VariableNodeItemEditPolicy());
		installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());
		installEditPolicy("implicitVariableField", new ImplicitVariableFieldEditPolicy());
		// Installs the nested policy below, whose post-create and post-paste commands add the
		// menu's implicit variable.
		installEditPolicy(CreateNotifyEditPolicy.ROLE_POST_CREATE, new MenuCreateNotifyEditPolicy());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getImagePath() {
		return "menu.gif"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initModel() {
		// The Name is filled in before super.initModel() so the superclass initialisation already
		// sees a non-empty Name; an existing name is left unchanged.
		IAppFlowNode node = (IAppFlowNode) getModel();
		
		// force the creation and initialization a name 
		if (node.getProperty("Name").length() == 0) {
			node.setProperty("Name", getUniqueItemName(node.getFlow(), new String(NEW_MENU_NAME_PREFIX),true));
		}
		
		super.initModel();
		
		// Same lazy build as the servlet edit part, but no default child items are added to the
		// details.
		if (node.getNodeDetails() == null) {
			// lazy build of internal nodes
			FlowNodeItemMap mapping = FlowNodeItemMap.getInstance();
			String itemClass = mapping.getItemClassName(((Object)node).getClass().getName());
			if (itemClass != null) {
				IRootFlowItem details = null;
				
				try {
					details = (IRootFlowItem) CallflowPlugin.getDefault().newInstance(itemClass, null, null);
				}
				catch (Exception e) {
					// Failure is only logged, leaving the menu without details.
					Log.logException(e, CallflowUiPlugin.getPluginId());
				}
				
				if (details != null) {
					// Apply the new node to the menu
					node.setNodeDetails(details);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addPropertyDescriptors(List<IPropertyDescriptor> propertyDescriptors) {
		// The two option descriptors are appended after the inherited ones.
		super.addPropertyDescriptors(propertyDescriptors);

		String propDisplay = "Record Utterance";
		// The combo stores an index into RECORD_UTTERANCE, so 0 means false and 1 means true;
		// getItemPropertyValue and setItemPropertyValue convert to and from that index.
		PropertyDescriptor descriptor = new ComboBoxPropertyDescriptor("recordUtterance", propDisplay, RECORD_UTTERANCE);
		descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(RECORD_UTTERANCE));  //used to convert the value into text in the table 
		// Marking the descriptor always incompatible hides it in the Properties view when several
		// elements are selected.
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("Records the utterance to an audio file.");
		propertyDescriptors.add(descriptor);

		propDisplay = "Collect Mark Data";
		descriptor = new ComboBoxPropertyDescriptor("collectMark", propDisplay, COLLECT_MARK);
		descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(COLLECT_MARK));  //used to convert the value into text in the table 
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("Saves the name of the last encountered SSML Mark and elapsed time since it was encountered.");
		propertyDescriptors.add(descriptor);
	}

	@Override
	protected Object getItemPropertyValue(String propId) {
		// boolean properties are exposed as combo box indexes (0 = false, 1 = true)
		if (propId.equals("recordUtterance")) {
			// A missing property reads as false, giving index 0; a stored "true" gives 1.
			return new Integer(((Menu) getModel()).getBooleanProperty("recordUtterance", false) ? 1 : 0); 
		}
		else if (propId.equals("collectMark")) {
			return new Integer(((Menu) getModel()).getBooleanProperty("collectMark", false) ? 1 : 0);
		}
		else {
			return super.getItemPropertyValue(propId);
		}
	}

	@Override
	protected void setItemPropertyValue(final String propId, Object value) {
		if (propId.equals("recordUtterance")) {
			// Only index 1 counts as true; the string "true" or "false" is stored, which is what
			// getBooleanProperty reads back, and the model is updated before the fields are
			// synced.
			final boolean recUtterance = ((Integer) value).intValue() == 1;
			((IAppFlowNode)getModel()).setProperty(propId, String.valueOf(recUtterance));
			syncVarFields(recUtterance, SCE.VAR_FIELDS_RECORD_UTTERANCE);
		}
		else if (propId.equals("collectMark")) {
			final boolean colMark = ((Integer) value).intValue() == 1;
			((IAppFlowNode)getModel()).setProperty(propId, String.valueOf(colMark));
			syncVarFields(colMark, SCE.VAR_FIELDS_COLLECT_MARK);
		}
		else {
			super.setItemPropertyValue(propId, value);
		}
	}

	/**
	 * Adds the specified fields to, or removes them from, the implicit
	 * variable associated with this menu.
	 * 
	 * @param addFields
	 *            indicates whether the specified fields must be added (true) or
	 *            deleted (false).
	 * @param fields
	 *            the field names to add or delete
	 */
	private void syncVarFields(final boolean addFields, final String[] fields) {
		// All per-field commands go into one CompoundCommand so they execute and undo together.
		final CompoundCommand cmd = new CompoundCommand("Add/Remove Fields");
		final Menu menu = (Menu) getModel();
		for (final String fieldName : fields) {
			// The flag picks one request type for every field: true sends
			// "implicitVariableField.add", false sends "implicitVariableField.delete".
			final String reqType = addFields ? "implicitVariableField.add"
					: "implicitVariableField.delete";

			final ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest(reqType);
			req.setFieldName(fieldName);
			req.setVariableType(menu.getVariableType());
			// The variable is identified by the menu's variable type and the flow node name, so
			// the fields go to the variable named after this menu.
			req.setVariableName(getFlowNodeName());
			// getCommand asks the installed edit policies for the request, including the one under
			// the implicitVariableField role.
			cmd.add(getCommand(req));
		}
		executeCommand(cmd);
	}
	
	/**
	 * Edit policy that creates the menu's implicit variable after creation,
	 * and after a paste when the variable does not exist yet.
	 */
	private class MenuCreateNotifyEditPolicy extends CreateNotifyEditPolicy {

		private MenuCreateNotifyEditPolicy() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Command createPostCreateCommand(final Request request) {
			
			LOGGER.debug("Menu created.  Creating variable: " + getFlowNodeName());
		
			// Asks the host for the command that answers an add-variable request built with the
			// host's model as the implicit variable.
			return getHost().getCommand(new ImplicitVariableRequest("add variable",
					(IImplicitVariable) getHost().getModel()));
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.jaltatia.sce.callflow.ui.editpolicies.CreateNotifyEditPolicy
		 */
		@Override
		protected Command createPostPasteCommand(final Request request) {

			// A pasted menu gets its variable only when implicitVariableExists() reports false, so
			// pasting does not add a variable that already exists.
			if (!implicitVariableExists()) {
				LOGGER.debug("Menu pasted, variable \"" + getFlowNodeName() + "\" does not exist; creating variable.");
				// The variable does not exist; create it.
				return getHost().getCommand(
						new ImplicitVariableRequest("add variable",
								(IImplicitVariable) getHost().getModel()));
			} else {
				LOGGER.debug("Menu pasted.  Variable \"" + getFlowNodeName() + "\" already exists in the project.");
			}

			// Null means no post-paste command is needed.
			return null;
		}
	}
}
