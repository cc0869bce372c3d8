/*
 * Keeps a flow item's own properties in step when a variable or variable field that it names is
 * renamed or deleted. Subclass constructors register which properties hold a variable name and
 * which hold that variable's field name, and the two lists are matched by index. resourceDeleted
 * and resourceRenamed send variable and field events to the two builder methods, which return
 * SetPropertyCommands, and pass other events to the superclass. Deletions also raise a validation
 * marker.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.internal.projectevent.AbstractFlowObjectEventProcessor;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * Base class for the components which manage the updates to the model when document objects are updated or deleted,
 * for example when a variable is renamed or deleted.
 */
public abstract class BaseFlowItemPCEProcessor extends AbstractFlowObjectEventProcessor
{	
	/**
	 * Stays false until a subclass calls enableVariableProcessing, and while it is false every
	 * event falls through to the superclass.
	 */
	private boolean handleVariables = false;
	/**
	 * Property ids that hold variable names, where entry i pairs with entry i of
	 * varFieldPropertyIds when that array exists.
	 */
	private String[] variablePropertyIds = null;
	private String[] varFieldPropertyIds = null;
	
	/**
	 * Replaces any ids registered earlier. A null field array means field events are not handled
	 * by this class.
	 */
	protected final void enableVariableProcessing(String[] varPropIds, String[] varFieldPropIds)
	{
		if (varFieldPropIds != null && varPropIds.length != varFieldPropIds.length)
		{
			throw new IllegalArgumentException("Variable/Field property name arrays must be the same size");
		}
		
		handleVariables = true;
		varFieldPropertyIds = varFieldPropIds;
		variablePropertyIds = varPropIds;
	}
	
	/**
	 * Copies cur into an array one longer with newValue last, so {"a"} plus "b" gives {"a","b"}.
	 */
	private String[] append(String[] cur, String newValue)
	{
		String[] result = new String[cur.length + 1];
		for (int i = 0; i < cur.length; ++i)
		{
			result[i] = cur[i];
		}
		result[result.length - 1] = newValue;
		return result;
	}
	
	/**
	 * Enables variable processing for the specified properties of the flow item managed by this component.
	 * 
	 * @param varPropId the variable property id
	 * @param fieldPropId the variable field property id, may be null
	 */
	protected final void enableVariableProcessing(String varPropId,
			String fieldPropId)
	{
		handleVariables = true;
		
		// The first call creates the array, and each later call grows it by one through append.
		if (variablePropertyIds == null)
			variablePropertyIds = new String[] { varPropId };
		else
			variablePropertyIds = append(variablePropertyIds, varPropId);
		
		// A null field id leaves the field array unchanged, so this array can end up shorter than
		// the variable array.
		if (fieldPropId != null)
		{		
			if (varFieldPropertyIds == null)
				varFieldPropertyIds = new String[] { fieldPropId };			
			else
				varFieldPropertyIds = append(varFieldPropertyIds, fieldPropId);
		}
	}


	/**
	 * Handles deletion of document objects that are referenced by this flow item.
	 */
	protected Command resourceDeleted(ProjectChangeEventEx event)
	{		
		if (handleVariables)
		{		
			// A handled variable or field event returns here even when the result is null, so the
			// superclass only sees other resource types.
			if (event.isResourceType(false, "com.jaltatia.sce.variables"))
			{
				Command commands = createVarUpdateCommands(event, variablePropertyIds, varFieldPropertyIds);
				// A marker is raised only when some property referenced the variable, which makes
				// the commands non-null, and the old name contains no "(L)".
				if (commands != null && event.getOldVariableName().indexOf("(L)") < 0)
					createMarker("Variable \"" +event.getOldVariableName()+ "\" has been deleted.");
				return commands;
			}
			else if (event.isResourceType(false, "com.jaltatia.sce.variable.field") && varFieldPropertyIds != null)
			{
				// The marker test here checks the old variable name, while the message shows the
				// old field name.
				Command commands = createVarFieldUpdateCommands(event, variablePropertyIds, varFieldPropertyIds);
				if (commands != null && event.getOldVariableName().indexOf("(L)") < 0)
					createMarker("Variable field \"" + event.getOldVariableFieldName()+ "\" has been deleted.");
				return commands;
			}
		}
				
		return super.resourceDeleted(event);
	}

	/**
	 * Handles renaming of document objects that are referenced by this flow item.
	 */
	protected Command resourceRenamed(ProjectChangeEventEx event)
	{
		if (handleVariables)
		{
			if (event.isResourceType(false, "com.jaltatia.sce.variables"))
			{
				return createVarUpdateCommands(event, variablePropertyIds, varFieldPropertyIds);
			}
			else if (event.isResourceType(false, "com.jaltatia.sce.variable.field") && varFieldPropertyIds != null)
			{
				return createVarFieldUpdateCommands(event, variablePropertyIds, varFieldPropertyIds);
			}
		}
	
		return super.resourceRenamed(event);
	}

	
	/**
	 * For each id whose property equals the old variable name, this sets that property to the new
	 * name. It returns null when nothing matches. It returns the bare command when only one id is
	 * registered, and otherwise a CompoundCommand. For example, ids {"a","b"} that both hold "x",
	 * renamed to "y", give two commands in one compound.
	 */
	protected Command createVarUpdateCommands(ProjectChangeEventEx event, String[] propIds, String[] fieldIds)
	{
		if (fieldIds != null && propIds.length != fieldIds.length)
		{
			throw new IllegalArgumentException("Variable/Field property name arrays must be the same size");
		}
		
		IFlowObject flowObject = getFlowObject();
		String oldName = event.getOldVariableName();
		String newName = event.getNewVariableName();
		
		CompoundCommand cmd = null;
		int size = propIds.length;
		for (int i = 0; i < size; ++i)
		{		
			if (flowObject.getProperty(propIds[i]).equals(oldName))
			{
				// If the value was deleted, the name in the new reference will be null
				Command setPropCmd = new SetPropertyCommand(flowObject, propIds[i], newName);
	
				// A deletion reports a null new name, so the paired field property is cleared as
				// well. On a rename the field property is left as it is.
				if (newName == null && fieldIds != null)
				{
					// Clear the field variable IFF the variable is deleted
					setPropCmd = setPropCmd.chain(new SetPropertyCommand(flowObject, fieldIds[i], null));
				}
				
				// With one registered property, the command is returned without a CompoundCommand
				// wrapper.
				if (size == 1) return setPropCmd;
				
				if (cmd == null)
					cmd = new CompoundCommand();
				
				cmd.add(setPropCmd);
			}		
		}
	
		return cmd;
	}
	
	protected Command createVarUpdateCommands(ProjectChangeEventEx event, String propId, String fieldId)
	{
		return createVarUpdateCommands(event, new String[] {propId}, new String[] {fieldId});
	}
	
	/**
	 * Changes a field property only where its paired variable property names the event's variable
	 * and the field property holds the old field name. Null is returned when nothing matches.
	 */
	protected Command createVarFieldUpdateCommands(ProjectChangeEventEx event, String[] varPropIds, String[] fieldPropIds)
	{
		if (varPropIds.length != fieldPropIds.length)
		{
			throw new IllegalArgumentException("Variable/Field property name arrays must be the same size");
		}
		
		IFlowObject flowObject = getFlowObject();		
		String varName = event.getOldVariableName();
		String oldField = event.getOldVariableFieldName();
		String newField = event.getNewVariableFieldName();		
		
		CompoundCommand cmd = null;
		int size = varPropIds.length;
		for (int i = 0; i < size; ++i)
		{
			if (flowObject.getProperty(varPropIds[i]).equals(varName))
			{
				if (flowObject.getProperty(fieldPropIds[i]).equals(oldField))				
				{
					Command setPropCommand = new SetPropertyCommand(flowObject, fieldPropIds[i], newField);
					
					if (size == 1) return setPropCommand;
					
					if (cmd == null)
						cmd = new CompoundCommand();
					
					cmd.add(setPropCommand);
				} else {
					// find the AppRoot
					IAppFlowNode node = flowObject.getFlow().findFlowNodeByName("AppRoot");
					// If this item is in the main flow and has input variable fields,
					//		flag the flow's core resources as changed
					if (node.findFlowItem(flowObject.getFlowObjectId()) != null) {
						// When the variable matches but the field does not, and the item is found
						// under the AppRoot node and has a non-empty InputVariableFieldsID, the
						// flow's core_resource_changed property is set directly and no command is
						// added.
						String fieldsID = flowObject.getProperty("InputVariableFieldsID");
						if (fieldsID != null && fieldsID.length() > 0) {
							node.getFlow().setProperty("core_resource_changed", null);
						}
					}
				}
			}
		}

		return cmd;
	}
	
	protected Command createVarFieldUpdateCommands(ProjectChangeEventEx event, String varPropId, String fieldPropId)
	{
		return createVarFieldUpdateCommands(event, new String[] {varPropId}, new String[] {fieldPropId});		
	}
	
	protected void createMarker(String message)
	{
		// The marker location is the Name property of the flow node that owns this item's root.
		String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		
		createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, message, getFlowObject());				
	}
}
