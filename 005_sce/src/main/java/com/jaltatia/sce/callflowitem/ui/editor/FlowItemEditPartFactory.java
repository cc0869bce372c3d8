package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Data;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editpart.FormEditPart;
import com.jaltatia.sce.core.ui.gef.DynamicEditPartFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * The Edit Part factory for flow items.
 *
 */
abstract class FlowItemEditPartFactory implements EditPartFactory
{
    private final IProject project;
    
	/**
	 * Returns the appropriate edit part factory
	 * for the edit part that the given flow item editor
	 * is using.  This may be a default factory, or one 
	 * for data flow items.
	 * 
	 * @param editor The flow item editor using this edit part
	 * 	factory.
	 * @return An edit part factory for the given flow item
	 * 	editor.
	 */
	public static FlowItemEditPartFactory getEditPartFactory(FlowItemEditor editor)
	{
		//The flow item model object and project come from the requesting editor
		IFlowItem m = (IFlowItem)editor.getAdapter(IFlowItem.class);
		IProject project = (IProject) editor.getAdapter(IProject.class);
		
		// Only Data flow items get the factory that looks up connector extensions, and every other
		// model uses the default forms.
		if (m instanceof Data)
		{
			return new DataFlowItemEditPartFactory(project);
		}
		return new DefaultFlowItemEPFactory(project);
	}
	
	/**
	 * Shared by all subclasses, and it only builds FormEditPart types.
	 */
	private final EditPartFactory theFactory;
	
	/**
	 * Default constructor
	 */
	FlowItemEditPartFactory(IProject project)
	{
		this.project = project;
	    //we only dynamically create forms
		theFactory =
			new DynamicEditPartFactory(FormEditPart.class,CallflowUiPlugin.getDefault());
	}
	
	/**
	 * Returns the project for which this flow item
	 * is configured.
	 * 
	 * @return The project for which this flow item
	 * 	is configured.
	 */
	IProject getProject()
	{
	    return this.project;
	}
	
	/**
	 * @return The Edit Part associated with this model
	 */
	FlowItemTreeEditPart createFlowItemEditPart(EditPart context, Object model)
	{
		// The cast fails when the dynamic factory returns an edit part that is not a
		// FlowItemTreeEditPart.
		return (FlowItemTreeEditPart) theFactory.createEditPart(context, model);
	}

	/**
	 * Creates the edit part for the model and configures it
	 * with the model and this factory's project.
	 */
	@Override
	public final EditPart createEditPart(EditPart context, Object model)
	{
		// A subclass may return null, and then null goes straight back to the caller without any
		// configuration.
		FlowItemTreeEditPart ep = createFlowItemEditPart(context, model);
		if (ep != null)
		{
			// Model and project are set here, after creation, so that extension-supplied and
			// placeholder edit parts are configured the same way as default ones.
			ep.setModel(model);
			ep.setProject(this.getProject());
		}

		return ep;
	}
	
	/**
	 * A simple default edit part factory that does no extra 
	 * configuration.
	 *
	 */
	private static class DefaultFlowItemEPFactory extends FlowItemEditPartFactory
	{

		/**
		 * Default constructor.
		 *
		 * @param project The project that belongs to this flow item.
		 */
		DefaultFlowItemEPFactory(IProject project)
		{
			super(project);
		}
		
	}

}
