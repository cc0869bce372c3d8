/*
 * Keeps a complex project variable in step with grammar slot resources for a flow item that
 * references grammars. When a slot in one of the item's grammars is renamed, added or deleted, the
 * matching handler returns a GEF command that renames, adds or deletes a field on the variable the
 * item names. It returns null when no change is needed. Each handler reads the flow object twice:
 * as an ISlotFieldProvider for the variable name and grammar references, and as an
 * IImplicitVariable for its field list and type. It then loads the variable's current fields
 * through the variables resource provider and compares names ignoring case. Other resource types,
 * and slots of grammars the item does not reference, go to the base class. The three nested
 * commands change the project variable in execute() and reverse it in undo(). They log provider
 * failures instead of throwing them.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.ISlotFieldProvider;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * Abstract AppFlow item processor which defines basic resource event behavior
 * for slot referencing flow items.
 * <p>
 * This processor is mainly responsible for maintaining the synchronicity of
 * various aspects of the application flow, application project, and floia 
 * flow model during event processing.
 */
abstract class SlotChangePCEProcessor extends BaseFlowItemPCEProcessor {
	
	/**
	 * Returns the underlying flow object of type <code>IImplicitVariable</code> 
	 */
	protected IImplicitVariable getImplicitVariable() {
		// The flow object must implement IImplicitVariable, or this cast throws
		// ClassCastException.
		return (IImplicitVariable)getFlowObject();
	}
	
	/**
	 * Returns the host object for this processor of type <code>ISlotFieldProvider</code>
	 */
	protected ISlotFieldProvider getSlotFieldProvider() {
		// This casts the same flow object as getImplicitVariable, so every handler below needs an
		// object that implements both interfaces.
		return (ISlotFieldProvider)getFlowObject();
	}
	
	/**
	 * Overridden to process slot rename events
	 */
	@Override
	protected Command resourceRenamed(ProjectChangeEventEx event) {
		// Only grammar slot resources are handled here; any other resource type goes straight to
		// the base class at the end of the method.
		if (event.isResourceType(false, "com.jaltatia.sce.grammars.slot")) {
			IJaltatiaResource oldSlot = event.getRemoved();
			IJaltatiaResource newSlot = event.getAdded();
			
			String grammarName = CallflowPlugin.extractGrammarName(oldSlot);
			// A rename must keep the slot in the same grammar; otherwise an
			// IllegalArgumentException leaves this handler instead of a command being returned.
			if (!grammarName.equals(CallflowPlugin.extractGrammarName(newSlot))) {
				throw new IllegalArgumentException("Slot resources reference different grammars");
			}
			
			String oldName = CallflowPlugin.extractSlotName(oldSlot);
			String newName = CallflowPlugin.extractSlotName(newSlot);
			
			ISlotFieldProvider slotProvider = getSlotFieldProvider();
			IImplicitVariable implicitVariable = getImplicitVariable();
			
			String variableName = slotProvider.getVariableName();
			
			Collection<String> grammarReferences = slotProvider.getGrammarReferences();
			// A slot in a grammar the item does not reference changes nothing here and falls
			// through to the base class.
			if (grammarReferences.contains(grammarName)) {
				
				String[] fields = implicitVariable.getFields();
				IProject project = ((ApplicationFlow)getFlowObject().getFlow()).getProject();
				
				IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
				IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
				
				// If the variable already has a field with the new name, ignoring case, nothing is
				// done. For example, renaming slot city to town when the variable has Town returns
				// null. The lookup throws IllegalStateException if the variable is missing or
				// simple.
				if (fieldExists(newName, getProjectVariableFields(varProvider, project, variableName))) {
					LOGGER.debug("Field \"" + newName + "\" already exists on varaible " + variableName + ". Ignoring grammar slot rename event");
					return null;
				}
				
				// While the item's own field list still contains the old name, the old variable
				// field is kept and the new name is added beside it. Only when the item no longer
				// lists the old name is the existing field renamed in place.
				if (fieldExists(oldName, fields)) {
					// Every command here is built with a null progress monitor, which is passed
					// unchanged to the provider calls.
					return new AddVariableFieldCommand(varProvider, project, variableName, newName, implicitVariable, null);
				} else {
					return new RenameVariableFieldCommand(varProvider, project, variableName, oldName, newName, null);
				}
			}
		}
		return super.resourceRenamed(event);
	}

	/**
	 * Overridden to process slot add events
	 */
	@Override
	protected Command resourceAdded(ProjectChangeEventEx event) {
		// This handles slot add events; the call passes true where the rename and delete checks
		// pass false.
		if (event.isResourceType(true, "com.jaltatia.sce.grammars.slot")) {
			IJaltatiaResource newSlot = event.getAdded();
			
			String grammarName = CallflowPlugin.extractGrammarName(newSlot);
			
			ISlotFieldProvider slotProvider = getSlotFieldProvider();
			IImplicitVariable implicitVariable = getImplicitVariable();
			
			String variableName = slotProvider.getVariableName();
			
			Collection<String> grammarReferences = slotProvider.getGrammarReferences();
			if (grammarReferences.contains(grammarName)) {
				
				String[] fields = implicitVariable.getFields();
				IProject project = ((ApplicationFlow)getFlowObject().getFlow()).getProject();
				
				IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
				IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
				
				// The variable's fields are read once, before the loop. Each item field missing
				// from them, compared ignoring case, gets its own add command. For example, item
				// fields {city, state} against variable fields {City} yield one command, for
				// state.
				String[] varFields = getProjectVariableFields(varProvider, project, variableName);
				CompoundCommand cmd = new CompoundCommand();
				
				// This loop covers all of the item's fields, not just the added slot, so any
				// earlier gap between the item and the variable is filled as well.
				for (String field : fields) {
					if (!fieldExists(field, varFields)) {
						cmd.add(new AddVariableFieldCommand(varProvider, project, variableName, field, implicitVariable, null));
					}
				}
				
				// An empty compound means the variable already has every field. The event then
				// goes to the base class instead of returning an empty command.
				if (!cmd.isEmpty()) {
					return cmd;
				}
			}
		}
		
		return super.resourceAdded(event);
	}

	/**
	 * Overridden to process slot delete events
	 */
	@Override
	protected Command resourceDeleted(ProjectChangeEventEx event) {
		if (event.isResourceType(false, "com.jaltatia.sce.grammars.slot")) {
			IJaltatiaResource slot = event.getRemoved();
			String grammarName = CallflowPlugin.extractGrammarName(slot);
			String slotName = CallflowPlugin.extractSlotName(slot);
			
			ISlotFieldProvider slotProvider = getSlotFieldProvider();
			IImplicitVariable implicitVariable = getImplicitVariable();
			
			String variableName = slotProvider.getVariableName();
			
			Collection<String> grammarReferences = slotProvider.getGrammarReferences();
			if (grammarReferences.contains(grammarName)) {
				
				String[] fields = implicitVariable.getFields();
				// The variable field is kept for as long as the item still lists the deleted slot
				// name among its own fields.
				if (fieldExists(slotName, fields)) {
					
					LOGGER.debug("Field \"" + slotName + "\" still exists on variable.  Ignoring slot delete event");
					return null;
				}
				
				IProject project = ((ApplicationFlow)getFlowObject().getFlow()).getProject();
				
				IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
				IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
				
				String[] varFields = getProjectVariableFields(varProvider, project, variableName);
				// If the field is already gone from the variable, the handler returns null, so no
				// second delete is issued for the same field.
				if (!fieldExists(slotName, varFields)) {
					
					LOGGER.info("Field \"" + slotName + "\" appears to already have been removed from the variable. Ignoring slot delete event.");
					return null;
				}
				
				// This is reached only when the item has dropped the field and the variable still
				// holds it.
				return new DeleteVariableFieldCommand(varProvider, project, variableName, slotName, implicitVariable, null);
			}
		}
		
		return super.resourceDeleted(event);
	}
	
	/**
	 * Returns true if the specified field name is among the given field names.  The
	 * comparison is made only by name, ignoring case.
	 */
	private boolean fieldExists(String test, String[] varFields) {
		
		// This is a linear scan comparing names ignoring case. An empty array, or a null test
		// value, gives false.
		for (String tmp : varFields) {
			if (tmp.equalsIgnoreCase(test)) {
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Returns the fields on a variable based on variable name
	 */
	private String[] getProjectVariableFields(IVariableResourceProvider provider, IProject project, String variableName) {
		LOGGER.debug("Slot resource changed. Loading project variables for project " + project.getName());
		// Every call reloads the project's variables from the provider; nothing is cached between
		// events.
		Collection<IJaltatiaResource> variables = provider.getSortedResources(project);
		for (IJaltatiaResource res : variables) {
			IVariableInfo var = (IVariableInfo)res;
			// The variable name must match exactly, case included, unlike the case-insensitive
			// field comparison in fieldExists.
			if (var.getName().equals(variableName)) {
				if (var.isSimple()) {
					// Only complex variables have fields, so a simple variable with this name is
					// treated as an error rather than as having no fields.
					throw new IllegalStateException("Expecting complex variable for " + variableName);
				}
				return ((IComplexVariableInfo)var).getFieldNames();
			}
		}
		// A missing variable throws instead of returning an empty array. The rename, add and
		// delete handlers therefore fail whenever the item names a variable that does not exist.
		throw new IllegalStateException("No variable defined for " + variableName);
	}

	/**
	 * Defines a command object used for adding variable fields
	 */
	private static class AddVariableFieldCommand extends Command {
		/**
		 * The constructor captures all this state so that execute and undo act on the same
		 * project, variable and field.
		 */
		private IVariableResourceProvider varProvider;
		private IProject project;
		private String variableName;
		private String fieldName;
		private IImplicitVariable implicitVariable;
		private IProgressMonitor monitor;
		
		/**
		 * Constructor
		 * @param varProvider underlying variable provider
		 * @param project project context in which to operate
		 * @param variableName name of variable to operate on
		 * @param fieldName name of field to add to variable
		 * @param implicitVariable flow object implementing <code>IImplicitVariable</code>
		 * @param monitor progress monitor
		 */
		public AddVariableFieldCommand(
				IVariableResourceProvider varProvider, IProject project,
				String variableName, String fieldName,
				IImplicitVariable implicitVariable, IProgressMonitor monitor) 
		{
			super();
			this.varProvider = varProvider;
			this.project = project;
			this.variableName = variableName;
			this.fieldName = fieldName;
			this.implicitVariable = implicitVariable;
			this.monitor = monitor;
		}		
		
		@Override
		public void execute() {
			try {
				// The new field takes the implicit variable's type and CallflowPlugin's
				// locked-settable flag, and is registered under the callflow plugin id. The null
				// arguments are passed to the provider unchanged.
				this.varProvider.addVariableField(
					project, 
					variableName, 
					fieldName, 
					"com.jaltatia.sce.callflow", 
					implicitVariable.getVariableType(),
					null, 
					CallflowPlugin.LOCKED_SETTABLE_VARIABLE, 
					null, 
					monitor);
				
			} catch (VariablesException e) {
				// The failure is written to both the logger and the platform log and then
				// swallowed, so execute returns normally even when the provider fails.
				String msg = "Error adding slot \"" + fieldName + "\" to variable: " + variableName;
				LOGGER.error(msg, e);
				Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
			}
		}
		
		@Override
		public void undo() {
			try {
				// Undo removes the field by the qualified name that VariableName builds from the
				// variable and field names.
				this.varProvider.deleteVariable(
					project, 
					new VariableName(variableName, fieldName).toString(), 
					"com.jaltatia.sce.callflow", 
					monitor);
				
			} catch (VariablesException e) {
				String msg = "Error removing slot \"" + fieldName + "\" from variable: " + variableName;
				LOGGER.error(msg, e);
				Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
			}
		}
	}
	
	/**
	 * Defines a command object used for removing variable fields
	 */
	private static class DeleteVariableFieldCommand extends Command {
		/**
		 * implicitVariable is kept only so undo can re-create the deleted field with its type.
		 */
		private IVariableResourceProvider varProvider;
		private IProject project;
		private String variableName;
		private String fieldName;
		private IImplicitVariable implicitVariable;
		private IProgressMonitor monitor;
		
		/**
		 * Constructor
		 * @param varProvider underlying variable provider
		 * @param project project context in which to operate
		 * @param variableName name of variable to operate on
		 * @param fieldName name of field to delete from variable
		 * @param implicitVariable flow object implementing <code>IImplicitVariable</code>
		 * @param monitor progress monitor
		 */
		public DeleteVariableFieldCommand(
				IVariableResourceProvider varProvider, IProject project,
				String variableName, String fieldName,
				IImplicitVariable implicitVariable, IProgressMonitor monitor) 
		{
			super();
			this.varProvider = varProvider;
			this.project = project;
			this.variableName = variableName;
			this.fieldName = fieldName;
			this.implicitVariable = implicitVariable;
			this.monitor = monitor;
		}		
		
		@Override
		public void execute() {
			try {
				// The field is addressed by the qualified name VariableName builds from the
				// variable and field names, the same form the add command's undo uses.
				VariableName field = new VariableName(variableName, fieldName);
				this.varProvider.deleteVariable(
					project, 
					field.toString(), 
					"com.jaltatia.sce.callflow", 
					monitor);
				
			} catch (VariablesException e) {
				String msg = "Error removing slot \"" + fieldName + "\" from variable: " + variableName;
				LOGGER.error(msg, e);
				Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
			}
		}
		
		@Override
		public void undo() {
			try {
				// Undo re-adds the field with the same owner id, type source and locked-settable
				// flag that the add command uses.
				this.varProvider.addVariableField(
					project, 
					variableName, 
					fieldName, 
					"com.jaltatia.sce.callflow", 
					implicitVariable.getVariableType(), 
					null, 
					CallflowPlugin.LOCKED_SETTABLE_VARIABLE, 
					null, 
					monitor);
				
			} catch (VariablesException e) {
				String msg = "Error adding slot \"" + fieldName + "\" to variable: " + variableName;
				LOGGER.error(msg, e);
				Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
			}
		}
	}
	
	/**
	 * Defines a command object for renaming variable fields
	 */
	private static class RenameVariableFieldCommand extends Command {
		/**
		 * A rename keeps the field's type, so unlike the other commands this one holds no implicit
		 * variable.
		 */
		private IVariableResourceProvider varProvider;
		private IProject project;
		private String variableName;
		private String oldName;
		private String newName;
		private IProgressMonitor monitor;
		
		/**
		 * Constructor
		 * @param varProvider underlying variable provider
		 * @param project project context in which to operate
		 * @param variableName name of variable to operate on
		 * @param oldName old field name
		 * @param newName new field name
		 * @param monitor progress monitor
		 */
		public RenameVariableFieldCommand(
				IVariableResourceProvider varProvider, IProject project,
				String variableName, String oldName, String newName, 
				IProgressMonitor monitor) 
		{
			super();
			this.varProvider = varProvider;
			this.project = project;
			this.variableName = variableName;
			this.oldName = oldName;
			this.newName = newName;
			this.monitor = monitor;
		}		
		
		@Override
		public void execute() {
			try {
				// Both names are qualified with the same variable name, so only the field part
				// changes.
				VariableName oldvar = new VariableName(variableName, oldName);
				VariableName newvar = new VariableName(variableName, newName);
				this.varProvider.renameVariable(
					project, 
					oldvar.toString(), 
					newvar.toString(),
					"com.jaltatia.sce.callflow", 
					monitor);
				
			} catch (VariablesException e) {
				String msg = "Error renaming slot \"" + oldName + "\"-->\"" + newName + "\" on variable: " + variableName;
				LOGGER.error(msg, e);
				Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
			}
		}
		
		@Override
		public void undo() {
			try {
				VariableName oldvar = new VariableName(variableName, oldName);
				VariableName newvar = new VariableName(variableName, newName);
				// Undo uses the same call as execute with the two names swapped, renaming the new
				// field back to the old one.
				this.varProvider.renameVariable(
					project, 
					newvar.toString(),
					oldvar.toString(),					
					"com.jaltatia.sce.callflow", 
					monitor);
				
			} catch (VariablesException e) {
				String msg = "Error renaming slot \"" + newName + "\"-->\"" + oldName + "\" on variable: " + variableName;
				LOGGER.error(msg, e);
				Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
			}
		}
	}

}
