package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editpolicies.CallflowEditorEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.ImplicitVariableFieldRequest;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class provides commands to add, rename (after validation)
 * and delete fields of implicit variables.
 */
public class ImplicitVariableFieldEditPolicy extends
		CallflowEditorEditPolicy {

	/**
	 * Implicit Variable Field Role constant
	 * {@value ImplicitVariableFieldEditPolicy#IMPLICIT_VARIABLE_FIELD_ROLE}.
	 */
	public static final String IMPLICIT_VARIABLE_FIELD_ROLE = "implicitVariableField";

	 /**
     * This method returns created commands based on type variable field request.
     * 
     * @param request The request.
     * 
     * @return Command for the request.
     * 
     * @see org.eclipse.gef.Request
     * @see org.eclipse.gef.commands.Command
     */
	public Command getCommand(Request request) {
		// Request types are matched by exact string. Any other request falls through to the
		// superclass.
		if (request.getType().equals("implicitVariableField.add")) {
			return createAddFieldCommand((ImplicitVariableFieldRequest) request);
		} else if (request.getType().equals(
				"implicitVariableField.rename")) {
			return createRenameFieldCommand((ImplicitVariableFieldRequest) request);
		} else if (request.getType().equals("implicitVariableField.delete")) {
			return createDeleteFieldCommand((ImplicitVariableFieldRequest) request);
		}
		
		return super.getCommand(request);
	}

	/**
     * This method creates command for adding new field for some implicit variable.
     * In general it calls CallFlowEditor addVariableField method.
     * 
     * @param request The ImplicitVariableFieldRequest with information about field.
     * 
     * @return Command.
     * 
     * @see org.eclipse.gef.commands.Command
     * @see CallFlowEditor
     * @see ImplicitVariableFieldRequest
     * 
     */
	private Command createAddFieldCommand(final ImplicitVariableFieldRequest request) {
		Command cmd = new Command("create implicit field") {
			// Records whether execute succeeded, so undo deletes only a field that this command
			// created.
			boolean created = false;

			public void execute() {
				String type = request.getVariableType();
				try {
					getCallflowEditor().addVariableField(request.getVariableName(), 
							request.getFieldName(), 
							type,
							CallflowPlugin.LOCKED_SETTABLE_VARIABLE, 
							request.getFactoryID());
					created = true;
				} catch (VariablesException e) {
					// A failure is logged and not rethrown, so the command still counts as
					// executed and undo does nothing.
					Log.logException(e, "Error", "Error creating variable.", CallflowUiPlugin.getPluginId());
					created = false;
				}
			}

			public void undo() {
				if (created) {
					VariableName varName = new VariableName(request.getVariableName(), 
							request.getFieldName());
					// Undo deletes the field by its qualified name built from the variable name
					// and the field name.
					getCallflowEditor().deleteVariable(varName.toString());
					created = false;
				}
			}
		};

		return cmd;
	}

	/**
     * This method creates command for rename field for some implicit variable.
     * It validates the new name before creating the command, which
     * calls CallFlowEditor renameVariable method.
     * 
     * @param request The ImplicitVariableFieldRequest with information about field.
     * 
     * @return Command, or UnexecutableCommand if the new name is invalid.
     * 
     * @see org.eclipse.gef.commands.Command
     * @see CallFlowEditor
     * @see CallFlowEditor#renameVariable(String, String)
     * @see ImplicitVariableFieldRequest
     * 
     */
	private Command createRenameFieldCommand(final ImplicitVariableFieldRequest request) {
		final Shell shell = CorePlugin.getStandardDisplay().getActiveShell();

		// An empty name is rejected with a dialog, and an unexecutable command stops the rename
		// before any validation runs.
		if(request.getFieldName().length() == 0) {
			String msg = "A name must be specified for the field.";
			MessageDialog.openError(shell, "Error", msg);
			return UnexecutableCommand.INSTANCE;
		}
		StringBuffer sb = new StringBuffer();
		if(!LanguageAndNaming.isValidCoreResourceName(request.getFieldName(), sb)) {
			MessageDialog.openError(shell, "Error", sb.toString());
			return UnexecutableCommand.INSTANCE;
		}
		
		//Check if another field of the resource has the same name		
		Collection projectVars = getCallflowEditor().getProjectVariables();
		Iterator iter = projectVars.iterator();
		while(iter.hasNext()) {
			IVariableInfo resource = (IVariableInfo)iter.next();
			if(resource.getName().equals(request.getVariableName()) && resource.isComplex()) {
				String[] fields = ((IComplexVariableInfo)resource).getFieldNames();
				for( int i=0; i<fields.length; i++) {
					// The duplicate check ignores case, so "Slot" clashes with "slot". The field's
					// current name also matches, which means a rename that only changes case is
					// rejected.
					if(fields[i].equalsIgnoreCase(request.getFieldName())) {
						String msg = new StringBuilder("There is another field named \"").append(request.getFieldName())
																						.append("\" for this object.  ")
																						.append("Please provide a unique name.").toString();
						MessageDialog.openError(shell, "Error", msg);
						return UnexecutableCommand.INSTANCE;
					}
				}
			}
		}
		
		Command cmd = new Command("rename implicit variable field") {
			// Undo reverses the rename only after a successful execute. If the reverse rename
			// fails, the flag stays true so that a later undo tries again.
			boolean renamed = false;

			public void execute() {
				try {
					VariableName oldName = new VariableName(request.getVariableName(), 
							request.getOldFieldName());
					VariableName newName = new VariableName(request.getVariableName(), 
							request.getFieldName());
					getCallflowEditor().renameVariable(oldName.toString(), newName.toString());
					renamed = true;
				} catch (VariablesException e) {
					Log.logException(e, "Error", "Error renaming variable.", CallflowUiPlugin.getPluginId());
					renamed = false;
				}
			}

			public void undo() {
				if (renamed) {
					try {
						VariableName oldName = new VariableName(request.getVariableName(),
								request.getOldFieldName());
						VariableName newName = new VariableName(request.getVariableName(), 
								request.getFieldName());
						getCallflowEditor().renameVariable(newName.toString(), oldName.toString());
						renamed = false;
					} catch (VariablesException e) {
						Log.logException(e, "Error", "Error renaming variable.", CallflowUiPlugin.getPluginId());
						renamed = true;
					}
				}
			}
		};

		return cmd;
	}

	/**
     * This method creates command for deleting field for some implicit variable. 
     * 
     * @param request The ImplicitVariableFieldRequest with information about field.
     * 
     * @return Command.
     * 
     * @see org.eclipse.gef.commands.Command
     * @see CallFlowEditor 
     * @see CallFlowEditor#deleteVariable(String)
     * @see ImplicitVariableFieldRequest
     * 
     */
	private Command createDeleteFieldCommand(
			final ImplicitVariableFieldRequest request) {

		//Delete request contains type, name and field of resource
		final CallFlowEditor cfEditor = getCallflowEditor();

		// The editor is captured when the command is built, not when it runs.
		Command cmd = new Command("delete implicit variable field") {
			boolean deleted = false;

			public void execute() {
				VariableName varName = new VariableName(request.getVariableName(), request.getFieldName());
				cfEditor.deleteVariable(varName.toString());
				// The delete is treated as always succeeding. Undo re-adds the field from the
				// request data, and if that fails the flag stays set so undo can be retried.
				deleted = true;
			}

			public void undo() {
				if (deleted) {
					String type = request.getVariableType();
					try {
						cfEditor.addVariableField(request.getVariableName(), 
								request.getFieldName(), 
								type, 
								CallflowPlugin.LOCKED_SETTABLE_VARIABLE, 
								request.getFactoryID());
						deleted = false;
					} catch (VariablesException e) {
						Log.logException(e, "Error", "Error undoing delete variable.", CallflowUiPlugin.getPluginId());
						deleted = true;
					}
				}
			}
		};

		return cmd;
	}
}
