package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.internal.flowitem.PlatformObject;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.IMultiPageEditPart;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflow.ui.requests.RenameVariableRequest;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.Collection;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * Edit policy that handles adding, deleting and renaming implicit variables.
 */
public final class ImplicitVariableEditPolicy extends CallflowEditorEditPolicy
{

   /**
    * Role to use for installing this edit policy on a EditPart
    */
   public static final String IMPLICIT_VARIABLE_ROLE = "Implicit Variable Role";

   /*
    * (non-JavaDoc) Throws an IllegalArgumentException if the host is not a IMultiPageEditPart.
    * 
    * @see org.eclipse.gef.EditPolicy#setHost(org.eclipse.gef.EditPart)
    */
   @Override
   public void setHost(final EditPart editpart)
   {
        // Rejecting the wrong host type here makes a misplaced install fail at once, instead of
        // failing later when the editor-specific methods assume an IMultiPageEditPart host.
        if (!(editpart instanceof IMultiPageEditPart)) {
            throw new IllegalArgumentException(
                    "This edit policy is only valid for EditParts that impliment IMultiPageEditPart");
        }
        super.setHost(editpart);
   }

   /*
    * (non-JavaDoc) Handles each of the requests as methods and passes the request along to the more general getCommand.
    * 
    * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#getCommand(Request)
    */
   @Override
   public Command getCommand(final Request request)
   {
      // The type is matched by string equality, so a request whose type matches none of these
      // falls through to the superclass. The casts assume that "add" and "delete" requests are
      // always ImplicitVariableRequest and that "rename" requests are RenameVariableRequest; any
      // other class throws ClassCastException.
      final Object requestType = request.getType();
      if (requestType.equals("add variable")) {
         return createCreateVariableCommand((ImplicitVariableRequest) request);
      } else if (requestType.equals("delete variable")) {
         return createDeleteVariableCommand((ImplicitVariableRequest) request);
      }  else if (requestType.equals("rename variable")) {
         return createRenameVariableCommand((RenameVariableRequest) request);
      } else {
         return super.getCommand(request);
      }
   }

   /**
    * Handle requests to rename implicit platform variables.
    * @param request request holding the old and new variable names.
    * @return the rename command, or an unexecutable command if the new name is rejected.
    */
   public Command createRenameVariableCommand(final RenameVariableRequest request) {
        final String oldVariableName = request.getOldName();
        final String newVariableName = request.getNewName();
        Command cmd = null;
        // Validation failures are reported in a dialog right away and return UnexecutableCommand,
        // so nothing reaches the command stack. A null from this method would mean the request is
        // not handled at all.
        final Shell shell = CorePlugin.getStandardDisplay().getActiveShell();

        // make sure the newVariableName is valid
        if (newVariableName == null || newVariableName.length() == 0) {
            MessageDialog.openError(shell, "Error", "The name cannot be empty");
            return UnexecutableCommand.INSTANCE;
        }

        final StringBuffer errorMsg = new StringBuffer();
        if (!LanguageAndNaming.isValidCoreResourceName(newVariableName, errorMsg)) {
            MessageDialog.openError(shell, "Error", errorMsg.toString());
            return UnexecutableCommand.INSTANCE;
        }

        /*
         * Check to make sure the variable name does not already exist regardless of case.
         */
        final Collection<String> tableVariableNames = getCallflowEditor().getProjectVariableNames();
        // use the new variable name here
        for (String existingName : tableVariableNames) {
            // The comparison ignores case, so renaming "Count" to "count" is rejected. The names
            // searched include the old variable's own name.
            if (existingName.equalsIgnoreCase(newVariableName)) {
                String msg = "There is another variable named \"" + newVariableName + "\" in this application.  "
                        + "Please provide a unique name.";
                MessageDialog.openError(shell, "Error", msg);
                return UnexecutableCommand.INSTANCE;
            }
        }

        // The confirmation is skipped once the toggle has stored "always" under this preference
        // key. The key passed to the dialog must stay the same as the key checked above, or the
        // toggle would have no effect.
        if (request.isConfirmRename()) {
            // display a warning to the user
            final IPreferenceStore pref = CallflowUiPlugin.getDefault().getPreferenceStore();
            // check to see if we should display the warning with a dialog or
            // just go ahead and proceed
            if (!pref.getString("callflowEditor.displayRenameVariableConfirm").equals("always")) {

                final MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(shell, "Question", "Do you want to rename the variable \""
                        + oldVariableName + "\" to \"" + newVariableName + "\"?", "Do not ask me this again.", false, pref,
                        "callflowEditor.displayRenameVariableConfirm");
                // Any answer other than Yes, including closing the dialog, cancels the rename.
                if (dlg.getReturnCode() != IDialogConstants.YES_ID) {
                    return UnexecutableCommand.INSTANCE;
                }
            }
        }

        // The names are read from the request again when execute and undo run, not from the locals
        // captured earlier.
        cmd = new Command("rename implicit variable") {
            boolean renamed = false;

            public void execute() {
                try {
                    getCallflowEditor().renameVariable(request.getOldName(), request.getNewName());
                    // The flag is set only after a successful rename, so undo does nothing if
                    // execute failed. A failed undo sets it back to true so that a later undo can
                    // retry.
                    renamed = true;
                } catch (final VariablesException e) {
                    Log.logException(e, "Error", "Error renaming variable.", CallflowUiPlugin.getPluginId());
                    renamed = false;
                }
            }
            
            public void undo() {
                if (renamed) {
                    // rename variable back to original name
                    try {
                        getCallflowEditor().renameVariable(request.getNewName(), request.getOldName());
                        renamed = false;
                    } catch (final VariablesException e) {
                        Log.logException(e, "Error", "Error renaming variable.", CallflowUiPlugin.getPluginId());
                        renamed = true;
                    }
                }
            }
        };
        return cmd;
    }

   /**
    * Creates a command which deletes the variable.
    * 
    * @param request request for the delete command.
    * @return a <code>Command</code>
    */
   public Command createDeleteVariableCommand(final ImplicitVariableRequest request)
   {
      // Platform objects without fields are not deleted.
      if (request.getImplicitVariable() instanceof PlatformObject && request.getVariableFields() == null) {
         // Returning null tells GEF this policy contributes no command, which is not the same as
         // an unexecutable one. The create path below applies the same rule.
         return null;
      }
      // The editor is captured when the command is built, so execute and undo always act on the
      // same editor.
      final CallFlowEditor cfEditor = getCallflowEditor();
      Command cmd = new Command("delete implicit variable") {
         boolean deleted = false;

         public void execute() {
            cfEditor.deleteVariable(request.getVariableName());
            deleted = true;
         }

         public void undo() {
            if (deleted) {
               final String[] fields = request.getVariableFields();
               final String type = request.getVariableType();
               final String factoryID = request.getFactoryID();
               try {
                  // Undo recreates the variable from the request's stored fields, type and factory
                  // ID, marked LOCKED_SETTABLE_VARIABLE. It does not restore the variable's own
                  // prior state.
                  cfEditor.createVariable(request.getVariableName(), fields, type,
                        CallflowPlugin.LOCKED_SETTABLE_VARIABLE, factoryID);
                  deleted = false;
               } catch (final VariablesException e) {
                  Log.logException(e, "Error", "Error undoing delete variable.", CallflowUiPlugin.getPluginId());
                  deleted = true;
               }
            }
         }
      };
      return cmd;
   }

   /**
    * Creates a command which adds the variable.
    * 
    * @param request request for the insert command.
    * @return a <code>Command</code>, or <code>null</code> if the implicit variable is a
    *         <code>PlatformObject</code> without variable fields.
    */
   public Command createCreateVariableCommand(final ImplicitVariableRequest request)
   {
      // Platform objects without fields are not created.
      if (request.getImplicitVariable() instanceof PlatformObject && request.getVariableFields() == null) {
         return null;
      }
      Command cmd = new Command("create implicit variable") {
         boolean created = false;

         CallFlowEditor callFlowEditor = null;

         public void execute() {
            final String[] fields = request.getVariableFields();
            final String type = request.getVariableType();
            final String factoryID = request.getFactoryID();
            try {
               // The editor is captured at execute time. Undo deletes only if execute got this
               // far, so the null check covers an undo when execute never ran.
               callFlowEditor = getCallflowEditor();
               callFlowEditor.createVariable(request.getVariableName(), fields, type,
                     CallflowPlugin.LOCKED_SETTABLE_VARIABLE, factoryID);
               created = true;
            } catch (final VariablesException e) {
               Log.logException(e, "Error", "Error creating variable.", CallflowUiPlugin.getPluginId());
               created = false;
            }
         }

         public void undo() {
            if (created) {
               if (callFlowEditor != null) {
                  callFlowEditor.deleteVariable(request.getVariableName());
                  // The flag is cleared only when a delete actually took place, so a second undo
                  // does nothing.
                  created = false;
               }
            }
         }
      };
      return cmd;
   }

}
