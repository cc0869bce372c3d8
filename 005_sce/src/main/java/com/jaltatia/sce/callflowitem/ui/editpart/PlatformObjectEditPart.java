package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.PlatformObject;
import com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectOutParam;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * <code><b>PlatformObjectEditPart</b></code> is a flow item tree part
 * controller for {@link com.jaltatia.sce.callflow.internal.flowitem.PlatformObject}.
 *
 * @see com.jaltatia.sce.callflow.internal.flowitem.PlatformObject
 * @see com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectOutParam
 */
public class PlatformObjectEditPart extends FlowItemTreeEditPart {

	/** Prefix string for temporary names */
	private static final String NEW_EXTENSION_NAME_PREFIX = "untitledExtension"; //$NON-NLS-1$

	/**
	 * Creates new instance.
	 * 
	 * @param model model object
	 */
	public PlatformObjectEditPart(Object model) {
		super(model);
	}

	/**
	 * Creates EditPolicies for flow item's EditPart.
	 * {@inheritDoc}
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		this.installEditPolicy("ComponentEditPolicy", new ImplicitVariableComponentEditPolicy()); //$NON-NLS-1$
		this.installEditPolicy("Implicit Variable Role",  //$NON-NLS-1$
		         new ImplicitVariableEditPolicy());
	}

	/**
	 * Returns path for platoform object's image.
	 * 
	 * @return path for platoform object's image
	 */
	protected String getImagePath() {
		return "object.gif"; //$NON-NLS-1$
	}

	/**
	 * Adds property descriptors for an platform object flow item.
	 * {@inheritDoc}
	 * 
     * @param list property descriptors list
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		PropertyDescriptor descriptor = null;
		String propDisplay = null;

		// alwaysIncompatible property descriptors:
		propDisplay = "Name";
		descriptor = new TextPropertyDescriptor("Name", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the extension object");
		list.add(descriptor);

		propDisplay = "Class ID";
		descriptor = new TextPropertyDescriptor("ObjectClassId", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The URI specifying the location of the object's implementation");
		list.add(descriptor);
		
		propDisplay = "Data";
		descriptor = new TextPropertyDescriptor("ObjectData", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The URI specifying the location of the object's data");
		list.add(descriptor);
		
		propDisplay = "Type";
		descriptor = new TextPropertyDescriptor("ObjectType", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The content type of the data specified by the Data attribute");
		list.add(descriptor);
		
		propDisplay = "Archive";
		descriptor = new TextPropertyDescriptor("ObjectArchive", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("Space-delimited list of URIs for resources required for the object");
		list.add(descriptor);
		
		propDisplay = "Codebase";
		descriptor = new TextPropertyDescriptor("ObjectCodebase", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The base path used to resolve relative URIs for Class ID, Data and Archive");
		list.add(descriptor);

		propDisplay = "Codetype";
		descriptor = new TextPropertyDescriptor("ObjectCodetype", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The content type of data expected when downloading the object specified by classid. When absent it defaults to the value of the type attribute");
		list.add(descriptor);
	}

	/**
	 * Returns the value for the property descriptor.
	 * {@inheritDoc}
	 * 
 	 * @param id property identifier
	 * @return the value for the property descriptor
	 */
	protected Object getItemPropertyValue(String id) {
		PlatformObject obj = (PlatformObject)this.getFlowItem();
		// The recognised ids all read the same named property. Any other id yields null.
		if (id.equals("ObjectClassId"))
			return obj.getProperty(id);
		else if (id.equals("ObjectData"))
			return obj.getProperty(id);
		else if (id.equals("ObjectType"))
			return obj.getProperty(id);
		else if (id.equals("ObjectArchive"))
			return obj.getProperty(id);
		else if (id.equals("ObjectCodetype"))
			return obj.getProperty(id);
		else if (id.equals("ObjectCodebase"))
			return obj.getProperty(id);
		else if (id.equals("Name"))
			return obj.getProperty(id);
		return null;
	}

	/**
	 * Sets value to the selected property descriptor.
	 * {@inheritDoc}
	 * 
	 * @param id identifier of the property
	 * @param value selected value for the property
	 */
	protected void setItemPropertyValue(String id, Object value) {
		PlatformObject obj = (PlatformObject)this.getFlowItem();
		if (id.equals("ObjectClassId"))
			obj.setProperty(id, (String)value);
		else if (id.equals("ObjectData"))
			obj.setProperty(id, (String)value);
		else if (id.equals("ObjectType"))
			obj.setProperty(id, (String)value);
		else if (id.equals("ObjectArchive"))
			obj.setProperty(id, (String)value);
		else if (id.equals("ObjectCodebase"))
			obj.setProperty(id, (String)value);
		else if (id.equals("ObjectCodetype"))
			obj.setProperty(id, (String)value);
		else if (id.equals("Name")) {
			String name = (String)value;
			
			// When the implicit variable already exists, the rename is handed to
			// renameImplicitVariable. The validity, uniqueness and blank checks below are not
			// applied on that path.
			if (this.implicitVariableExists()) {
				this.renameImplicitVariable(name, true);
			}
			else if (!this.isRenaming()) {
				// make sure we're not already processing a name change
				this.setRenaming(true);

				// All three checks run even after one has failed, so one edit can raise several
				// error dialogs. The name is applied only if every check passes.
				boolean performUpdate = true;
				
				// ensure name of platform object is valid platform object name
				StringBuffer msg = new StringBuffer();
		        // The naming rule check reports its reason through msg.
		        if (LanguageAndNaming.isValidCoreResourceName((String)value, msg) == false) {
		            performUpdate = false;
		            MessageDialog.openError(getViewer().getControl().getShell(), "Error", msg.toString());
		        }

		        // The new name must not collide with any other variable name in the application.
		        if (this.isExistingVariableName(	name) ) {
					performUpdate = false;
					StringBuilder varMsg = new StringBuilder();
					varMsg.append("There is another variable named \"")
						.append(name)
						.append("\" in this application.  ")
						.append("Please provide a unique name.");
					MessageDialog.openError(getViewer().getControl().getShell(), "Error", varMsg.toString());
				}
				
				// ensure name is not blank
				if (name.length() == 0) {
					performUpdate = false;
					MessageDialog.openError(getViewer().getControl().getShell(), "Error", "Platform extension objects must be named.");
				}
		
				// The name is changed through setName rather than setProperty.
				if (performUpdate)
					obj.setName(name);
				
				// when done processing name change clear the rename flag
				this.setRenaming(false);
			}
		}
	}

	/**
	 * Returns text rendering of the flow item.
	 * 
	 * @return text rendering of the item
	 */
	public String getText() {
		PlatformObject item;
		StringBuffer sb = new StringBuffer();
		item = (PlatformObject)this.getFlowItem();

		sb.append("Object <");
		sb.append("name=\""); //$NON-NLS-1$
		// For example, name "ext1" with no class ID renders as Object <name="ext1", class ID="not
		// set">.
		if (item.getName().length() != 0)
			sb.append(item.getName());
		else
			sb.append("not set");
		sb.append("\", "); //$NON-NLS-1$
		sb.append("class ID=\""); //$NON-NLS-1$
		if (item.getProperty("ObjectClassId").length() != 0)
			sb.append(item.getProperty("ObjectClassId"));
		else
			sb.append("not set");
		sb.append("\">"); //$NON-NLS-1$
		return sb.toString();
	}
	
	/**
	 * Performs initialization when the part is first activated.
	 * {@inheritDoc}
	 */
	public void addNotify() {
		super.addNotify();
		
		IFlowItem flowItem = this.getFlowItem();
		// Only an empty name is replaced, so objects that already have a name keep it.
		if (flowItem.getProperty("Name").length() == 0) {
			// set temporary name when first activated
			flowItem.setProperty("Name", this.getUniqueItemName(NEW_EXTENSION_NAME_PREFIX));
			this.refreshVisuals();
		}
		
		// if the implicit variable does not exist and it should create it
		if (!this.implicitVariableExists()) {
			// collect the names of the named output parameters
			List<String> outputs = null;
			Iterator iter = flowItem.childIterator();
			while (iter.hasNext()) {
				IFlowItem child = (IFlowItem)iter.next();
				String name;
				if (child instanceof PlatformObjectOutParam && (name = child.getProperty("Name")).length() != 0) {
					if (outputs == null) {
						outputs = new ArrayList<>();
					}
					outputs.add(name);
				}
			}

			// get an implicit variable from the flow item
			IImplicitVariable var = (IImplicitVariable)this.getModel();

			// if there are children
			if (var.getFields() != null) {
				// request the creation of the variable
				this.performRequest(new ImplicitVariableRequest("add variable", 
		        		(IImplicitVariable)this.getModel()));
			}
		}
	}
}
