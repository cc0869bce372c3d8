/*
 * Makes sure the admin variables connector is enabled on the target project when a variable is
 * copied into it, and reports the outcome as the copy status. The variable is not written here.
 * copyVariable returns the requested name unchanged with an OK, WARNING or ERROR status.
 */
package com.jaltatia.vp.admin.variables;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.internal.PluggableConnector;
import com.jaltatia.sce.core.variables.IVariableCopyHelper;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Implementation of {@link IVariableCopyHelper} that enables admin variable
 * connector when copying variables from one project to another.
 * 
 */
public class AdminVarCopyHelper implements IVariableCopyHelper {

    /**
     * Answers true for any variable and target.
     */
    public boolean promptForUserConflictResolution(IVariableInfo variableInfo, IProject target) {
        return true;
    }

    public CopyStatus copyVariable(IProject source, IProject target, IVariableInfo origVar, String newName,
            IVariableResourceProvider provider) {
        IStatus copyStatus = Status.OK_STATUS;
        String variableName = newName;

        // Enabling is attempted only when the target's connector state is not ENABLED; otherwise
        // the status stays OK_STATUS. The boolean returned by enableConnectorForProjects chooses
        // between OK with a success message and WARNING.
        PluggableConnector.PluginState connectorState = PluggableConnector.getPluggableExtensionStateForProject(
                "com.jaltatia.vp.adminVariables", target);
        if (!connectorState.equals(PluggableConnector.PluginState.ENABLED)) {
            try {
                if (PluggableConnector.enableConnectorForProjects("com.jaltatia.vp.adminVariables",
                        new IProject[] { target },
                        true)) {

                    copyStatus = new Status(IStatus.OK, "admin_variable_connector",
                            "Successfully enabled Configurable Variables on project: " + target.getName());

                } else {
                    copyStatus = new Status(IStatus.WARNING, "admin_variable_connector",
                            "Unable to enable Configurable Variables on project: " + target.getName());
                }

            } catch (Exception ex) {
                // The exception is logged and also returned as the ERROR status, so the caller
                // sees the failure; the returned name is still newName.
                IStatus status = null;
                status = new Status(IStatus.ERROR, "admin_variable_connector",
                        "Error enabling Configurable Variables on project: " + target.getName(), ex);
                Log.log(status);
                copyStatus = status;
                variableName = newName;
            }
        }

        return new CopyStatus(copyStatus, variableName);
    }

}
