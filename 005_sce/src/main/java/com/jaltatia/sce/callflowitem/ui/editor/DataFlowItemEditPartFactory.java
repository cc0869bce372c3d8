package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.extensions.DataConnectorUIExtension;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorEditPart;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorUIExtension;
import com.jaltatia.sce.callflowitem.ui.editpart.MissingFlowItemEditPart;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.EditPart;

/**
 * Custom FlowItemEditPartFactory for data flow items, which creates edit parts
 * supplied by data connector extensions.
 * 
 */
class DataFlowItemEditPartFactory extends FlowItemEditPartFactory
{

	/**
	 * Default constructor.
	 *
	 * @param project The project that belongs to this data model.
	 */
	DataFlowItemEditPartFactory(IProject project)
	{
		super(project);
	}

	/**
	 * @return The Edit Part associated with this model
	 */
	@Override
	FlowItemTreeEditPart createFlowItemEditPart(EditPart context, Object model)
	{
		// Stays null when the extension throws, so the parent factory's default form edit part is
		// used instead.
		FlowItemTreeEditPart ep = null;
		try
		{
			ep = createExtensionEditPart(context, model);
		}
		catch (CoreException e)
		{
			//something bad happened, and we can't use the edit part from
			//the extension.  This therefore falls back to our default
			//behavior.
		}
		//Default to using the same edit part as if this model is
		//the default flow item
		return (ep != null ? ep : super.createFlowItemEditPart(context, model));
	}

	private FlowItemTreeEditPart createExtensionEditPart(EditPart context, Object model)
			throws CoreException
	{
		// The model must be an IFlowItem, or this cast throws ClassCastException, which the caller
		// does not catch.
		IFlowItem flowItem = (IFlowItem) model;
		String typeId = flowItem.getProperty("ext.type.id"); //$NON-NLS-1$
		// An empty id means the item wraps no extension model, so returning null lets the caller
		// fall back to the default edit part.
		if (typeId.length() == 0)
		{
			//If we don't have an extension type id, then this
			//flow item isn't wrapping an extension model item,
			//and therefore can't have an extension edit part
			//associated with it.
			//Fallback to default behavior.
			return null;
		}
		// Full data connector extensions are tried first, and the simple ones only when none is
		// registered under this id.
		DataConnectorUIExtension dataConnectorExtension = DataConnectorUIExtension.getDataConnectorUIExtension(typeId);
		if (dataConnectorExtension != null)
		{
			try
			{
				return dataConnectorExtension.createEditPart();
			}
			catch (CoreException e)
			{
				IStatus s = new Status(IStatus.ERROR, 
									   dataConnectorExtension.getContributorName(),
										"Error creating edit part for model : " + model, //$NON-NLS-1$
										e);
				Log.log(s);
				// A failing extension still gets a placeholder edit part, so the default factory
				// is not used for this item.
				return new MissingFlowItemEditPart(model);
			}
		}
		else
		{
			SimpleDataConnectorUIExtension simpleConnectorExtension = SimpleDataConnectorUIExtension
					.getSimpleDataConnectorExtension(typeId);
			if (simpleConnectorExtension != null)
			{
				return new SimpleDataConnectorEditPart(simpleConnectorExtension);
			}
			//if we get here, there's still some sort of problem
			IStatus s = new Status(IStatus.ERROR, CallflowUiPlugin.getPluginId(),
									"Unable to create edit part for connector type.  " +
									"Perhaps a plugin is missing.  " + 
									"Connector ID: " + typeId);
			Log.log(s);
			// With no extension of either kind for this id, a placeholder is shown and the failure
			// is logged.
			return new MissingFlowItemEditPart(model);
		}
	}

}
