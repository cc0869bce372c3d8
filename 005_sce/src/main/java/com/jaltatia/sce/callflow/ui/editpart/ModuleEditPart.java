package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.Module;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleParameter;
import com.jaltatia.sce.callflow.internal.flowitem.Submit;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.CreateNotifyEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.VariableNodeItemEditPolicy;
import com.jaltatia.sce.callflow.ui.figure.FlowNodeDecoratingImageDescriptor;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleLanguage;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.modules.IModuleParam;

import java.util.Collection;
import java.util.List;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * EditPart for Module nodes.
 */
public class ModuleEditPart extends FlowNodeEditPart
{
	/**
	 * Module descriptor.
	 */
	private IModuleDescriptor moduleDescriptor = null;

	/**
	 * Module manager.
	 */
	private IModuleManager moduleManager = null;

	/** Installs edit policies on the edit part. */
	@Override
	protected void createEditPolicies()
	{
		super.createEditPolicies();
		installEditPolicy("FlowNodeRole", new VariableNodeItemEditPolicy());
		installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());
		// The call type must be settled before the check below, since an Unknown type would
		// otherwise install the create-notify policy.
		checkCallType();

        // If module is subdialog call then install extended CreateNotify handler
        Module module = (Module)getModel();
        // Only non-local calls get the create-notify policy that adds an implicit variable for the
        // module's fields on create and paste.
        if (module.getCallType() != Module.CallType.Local){
            installEditPolicy(CreateNotifyEditPolicy.ROLE_POST_CREATE, new ModuleCreateNotifyEditPolicy());
        }
	}

	/** Returns the decription of the module. */
	protected IModuleDescriptor getModuleDescriptor()
	{
		// The descriptor is cached once found; a null result is not cached, so the lookup repeats
		// until a module ID is set and the manager knows it.
		if (moduleDescriptor == null)
		{
		    Module module = (Module)getModel();
		    String moduleId;

		    // An empty module ID skips the lookup and leaves the descriptor null.
		    if (module != null && (moduleId = module.getModuleID()).length() != 0)
				moduleDescriptor = getModuleManager().getModuleDescriptor(moduleId);
		}

		return moduleDescriptor;
	}

	/** Returns the module manager. */
	protected IModuleManager getModuleManager()
	{
		// Fetched lazily from the core plugin and kept for the life of this edit part.
		if (moduleManager == null)
			moduleManager = CorePlugin.getDefault().getModuleManager();

		return moduleManager;
	}

	/**
	 * Returns the node's image file name.
	 */
	@Override
	protected String getImagePath()
	{
		// Fallback image used only when no module icon can be built.
		return "flowerror.gif";
	}

	/**
	 * Returns the node's image.
	 * @param decorate value indicating if the image needs to be decorated
	 */
	@Override
	protected Image getNodeImage(boolean decorate)
	{
		// Cut nodes keep the inherited image rather than the module icon.
		if (isCut())
			return super.getNodeImage(decorate);

		Image image = null;
		IModuleDescriptor desc = getModuleDescriptor();

		if (desc != null)
		{
			ImageDescriptor imageDesc = getModuleManager().getModuleIconSmall(desc);

			if (imageDesc != null)
			{
				// The image ID is keyed on the module ID, so for module "abc" it becomes
				// "module_abc".
				String imgId = new StringBuilder("module_").append(desc.getModuleId()).toString();
				// A mask of 0 means no decoration markers are drawn.
				ImageDescriptor id = new FlowNodeDecoratingImageDescriptor(imgId,
					decorate ? getImageDecorationMarkerMask() : 0, imageDesc);

				image = id.createImage();
			}
		}

		// Falls back when there is no descriptor or the module supplies no small icon.
		if (image == null)
			image = super.getNodeImage(decorate);

		return image;
	}
	
	/**
	 * Strings to display to the user if ModuleCallType is Unknown.
	 */
	String[] buttonLabels = {String.valueOf(Module.CallType.Subdialog), String.valueOf(Module.CallType.Local)};
	
	/**
	 * Check to see if callType is unknown and prompts the user for a call type.
	 */
	private void checkCallType()
	{
		Module module = (Module)getModel();
		Module.CallType callType = module.getCallType();
		// Only an Unknown call type is resolved; any stored type is left untouched.
		if (callType != Module.CallType.Unknown){
			return;
		}
		
	
		IModuleDescriptor moduleDescriptor = getModuleDescriptor();
		// Without a descriptor the type stays Unknown and nothing is written back.
		if(moduleDescriptor != null) {
			Collection<IModuleParam> inParams = moduleDescriptor.getInputParameters();
			// No call type is forced until the parameters say otherwise.
			Module.CallType forceType = Module.CallType.Unknown;
			
			for (IModuleParam param : inParams) {
				// Any non-simple parameter or a simple one whose name contains ':' forces Local;
				// later parameters cannot undo it.
				if (!param.isSimple()) {
					// active array is present.  Must be local.  Fallback.
					forceType = Module.CallType.Local;
				} else {
					int index = param.getName().indexOf(':');
					if (! (index == -1) ) {
						// active structure is present.  Must be local.  Fallback.
						forceType = Module.CallType.Local;
					}
				} 
			}
			Collection<IModuleParam> outParams = moduleDescriptor.getOutputParameters();
			for (IModuleParam param : outParams) {
				// Only non-simple output parameters force Local; a ':' in an output name has no
				// effect here.
				if (!param.isSimple()) {
					// active array is present.  Must be local.  Fallback.
					forceType = Module.CallType.Local;
				} 
			}
			
			// If this is a data project, then force local
			if (moduleDescriptor.getNature().equals("com.jaltatia.sce.core.datanature") ) {
				forceType = Module.CallType.Local;
			}
			
			// If the module's manifest explicitly specifies ForceSubdialogCall=true, then set the call type to Subdialog
			if (moduleDescriptor.forceSubdialogCall()) {
			    forceType = Module.CallType.Subdialog;
			}
			
			// If this is a messageFlow project or data Project or web project, then force local
			// assume that there are no actives. Also skip question asking.
			if ( ProjectUtils.isMessageFlowProject(getProject()) || ProjectUtils.isDataProject(getProject()) || ProjectUtils.isWebProject(getProject()) ) {
				callType = Module.CallType.Local;
			} else {
				// The dialog appears only when nothing forced a type.
				if (forceType != Module.CallType.Unknown) {
					// Fallback mechanism force local or subdialog calltype
					callType = forceType;
				} else {
					MessageDialog dialog = new MessageDialog(com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(), "Module Call Type", null,
						"Is this a Subdialog or Local invocation?", MessageDialog.QUESTION, buttonLabels, 0);
					int result = dialog.open();
					// Results outside 0 and 1, such as closing the dialog, fall to Subdialog.
					if(result == 0) {
						callType = Module.CallType.Subdialog;
					} else if(result == 1) {
						callType = Module.CallType.Local;
					} else {
						// If the user cancelled just set it to Subdialog.
						callType = Module.CallType.Subdialog;
					}
				}
			}
			// Persists the resolved type so later checks see a known value.
			module.setCallType(callType);
		}
	}

	/**
	 * Adds the property descriptors for the affected properties.
	 */
	@Override
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
	{
		super.addPropertyDescriptors(list);

		IModuleDescriptor moduleDescriptor = getModuleDescriptor();

		// With a descriptor the read-only module details are shown with the "GUI-" prefix;
		// otherwise only the raw type ID is listed.
		if (moduleDescriptor != null)
		{
			final String GUI_Prefix = "GUI-";
			PropertyDescriptor descriptor = null;
			String propDisplay;

			descriptor = new PropertyDescriptor(GUI_Prefix + "ModuleType", propDisplay="Type");
			descriptor.setAlwaysIncompatible(false);
			descriptor.setDescription("The reusable application type");
			list.add(descriptor);

			descriptor = new PropertyDescriptor(GUI_Prefix + "Description", propDisplay="Description");
			descriptor.setAlwaysIncompatible(false);
			list.add(descriptor);

			descriptor = new PropertyDescriptor(GUI_Prefix + "EntryPoint", propDisplay="Entry Point");
			descriptor.setAlwaysIncompatible(false);
			descriptor.setDescription("The URL (relative or absolute) that acts as the entry point to the application");
			list.add(descriptor);

			descriptor = new PropertyDescriptor(GUI_Prefix + "Languages", propDisplay="Languages");
			descriptor.setAlwaysIncompatible(false);
			descriptor.setDescription("The languages supported by the application");
			list.add(descriptor);

			descriptor = new PropertyDescriptor(GUI_Prefix + "Provider", propDisplay="Provider");
			descriptor.setAlwaysIncompatible(false);
			descriptor.setDescription("The application provider");
			list.add(descriptor);

			descriptor = new PropertyDescriptor(GUI_Prefix + "Version", propDisplay="Version");
			descriptor.setAlwaysIncompatible(false);
			descriptor.setDescription("The application version");
			list.add(descriptor);
			
			// No "GUI-" prefix, so this property is read and written through the model instead of
			// the descriptor.
			descriptor = new PropertyDescriptor("ModuleCallType", propDisplay="Call Type");
			descriptor.setAlwaysIncompatible(false);
			descriptor.setDescription("Module call type local or subdialog");
			list.add(descriptor);
		}
		else
		{
			PropertyDescriptor descriptor = new PropertyDescriptor("ModuleTypeID", "Type");
			descriptor.setAlwaysIncompatible(false);
			descriptor.setDescription("The reusable application type");
			list.add(descriptor);					
		}
	}

	/** Returns the value of the property. */
	@Override
	protected Object getItemPropertyValue(String propId)
	{
		// "GUI-" properties are only added when a descriptor exists, so the descriptor is assumed
		// non-null here.
		if (propId.startsWith("GUI-"))
		{
			IModuleDescriptor desc = getModuleDescriptor();

			if (propId.equals("GUI-ModuleType"))
				return desc.getModuleId();
			else if (propId.equals("GUI-Description"))
				return desc.getDescription();
			else if (propId.equals("GUI-EntryPoint"))
				return desc.getModuleEntryPoint();
			else if (propId.equals("GUI-Languages"))
			{
				StringBuffer sb = new StringBuffer();

				for (IModuleLanguage lang : desc.getLanguages())
				{
					// Languages are joined as "a, b"; with no languages the result is an empty
					// string.
					if (sb.length() > 0)
					{
						sb.append(',');
						sb.append(' ');
					}

					sb.append(lang.getLanguageName());
				}

				return sb.toString();
			}
			else if (propId.equals("GUI-Provider"))
				return desc.getProviderName();
			else if (propId.equals("GUI-Version"))
				return desc.getModuleVersion();
		}
		else
		{
			if (propId.equals("PrivateModule"))

			{
				Module module = (Module)getModel();
				// The private flag is exposed as 1 or 0, matching the 1 test in
				// setItemPropertyValue.
				return new Integer(module.isPrivate() ? 1 : 0);
			}		
			else if(propId.equals("ModuleTypeID"))
			{
				Module module = (Module)getModel();
				return module.getModuleID();						
			}	
			else if(propId.equals("ModuleCallType"))
			{
				Module module = (Module)getModel();
				return String.valueOf(module.getCallType());				
			}	
		}		                

		return super.getItemPropertyValue(propId);
	}

	/** Sets the property value. */
	@Override
	protected void setItemPropertyValue(String propId, Object value)
	{
		if (propId.equals("PrivateModule"))
		{
			Module module = (Module)getModel();
			module.setPrivate(((Integer)value).intValue() == 1);
		}
		else if(propId.equals("ModuleCallType"))
		{
			Module module = (Module)getModel();
			// The value must exactly match a CallType constant name, as produced by String.valueOf
			// in getItemPropertyValue.
			module.setCallType(Module.CallType.valueOf((String)value));
		}	
		else
			super.setItemPropertyValue(propId, value);
	}

	/**
	 * Initializes the model object with the relevant default values.
	 */
	@Override
	protected void initModel()
	{
		IModuleDescriptor desc = getModuleDescriptor();
		Module module = (Module)getModel();

		// Without a descriptor the model is left uninitialized, including the inherited defaults.
		if (desc != null)
		{
			// A name is generated from the module ID only when none is set, so existing names
			// survive.
			if (module.getProperty("Name").length() == 0)
				module.setProperty("Name", getUniqueItemName(module.getFlow(), new String(desc.getModuleId()), true));

			super.initModel();
			// Details are built only once; a node that already has them is not rebuilt.
			if (module.getNodeDetails() == null)
			{
				FlowNodeItemMap mapping = FlowNodeItemMap.getInstance();
				String itemClass = mapping.getItemClassName(module.getClass().getName());

				// Here we are creating root flow item used to represent details
				// of submodule call in the workflow
				if (itemClass != null)
				{
					IRootFlowItem details = null;

					try
					{
						details = (IRootFlowItem)CallflowPlugin.getDefault().newInstance(itemClass, null, null);
					}
					catch (Exception e)
					{
						Log.logException(e, CallflowUiPlugin.getPluginId());
					}

					// A failed instantiation is logged and the node is left without details.
					if (details != null)
					{
						module.setNodeDetails(details);

						// Add children nodes to the details item
						for (int i = 0; i < 2; ++i)
						{
							// Get list of either input or output params
							Collection<IModuleParam> paramList = (i == 0 ? desc.getInputParameters() : desc.getOutputParameters());
							boolean isInput = (i == 0);

							for (IModuleParam moduleParam : paramList)
							{
								ModuleParameter param = new ModuleParameter();

								param.setProperty("ModuleTypeID", desc.getModuleId());
								param.setProperty("Name", moduleParam.getName());
								param.setProperty("IsInput", String.valueOf(isInput));
								details.addChild(param);
							}
						}
						
						// Add Submit for Page Close
						details.addChild(new Submit());
					}
				}
			}
		}
	}

	/**
	 * ModuleCreateNotifyEditPolicy class extends CreateNotifyEditPolicy
	 * to provide knowledge about actives when processing copy and 
	 * paste operations.  
	 */
	private class ModuleCreateNotifyEditPolicy extends CreateNotifyEditPolicy
	{
		/**
		 * Returns a command which creates a variable for the node being created.
		 * @param request create request
		 * @return the required command(s)
		 */
		@Override
		protected Command createPostCreateCommand(Request request)
		{
			// Requests a variable only when the node has fields; otherwise the default post-create
			// command applies.
			IImplicitVariable var = (IImplicitVariable)ModuleEditPart.this.getModel();

			// If the node has fields, request a variable for them.
			if (var.getFields() != null)
				return getHost().getCommand(new ImplicitVariableRequest("add variable", (IImplicitVariable)ModuleEditPart.this.getModel()));

			return super.createPostCreateCommand(request);
		}
		
		/**
		 * Returns a command which creates a variable for the node being pasted.
		 * @param request paste request
		 * @return the required command(s)
		 */
		@Override
		protected Command createPostPasteCommand(Request request)
		{
			// If a variable already exists, then there's nothing to do.
			if (!ModuleEditPart.this.implicitVariableExists() && ModuleEditPart.this.getModuleDescriptor() != null)
			{
				IImplicitVariable var = (IImplicitVariable)ModuleEditPart.this.getModel();

				// If the node has fields, request a variable for them.
				if (var.getFields() != null){
					return getHost().getCommand(new ImplicitVariableRequest("add variable", (IImplicitVariable)ModuleEditPart.this.getModel()));
				}
			}

			return super.createPostPasteCommand(request);
		}
		
	}
}
