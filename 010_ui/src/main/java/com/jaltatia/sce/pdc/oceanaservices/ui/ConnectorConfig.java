/*
 * Sets up a project when this connector is enabled and cleans up when it is removed. Enabling
 * makes sure the admin variables connector is on, then creates the Constants.SECURE_VAR variable
 * with default "true" and sets its properties, all in one transaction. Removal is two steps:
 * canDisable asks the user and stores the answer in a field, and connectorDisabled deletes the
 * variable only if that stored answer is true. canDisable therefore has to run before
 * connectorDisabled for the same removal. Every failure is logged and never rethrown.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.PluggableConnectorConfig;
import com.jaltatia.sce.core.internal.PluggableConnector;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;
import com.jaltatia.vp.admin.variables.IAdminVariable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ConnectorConfig extends PluggableConnectorConfig {

	/**
	 * Index into IAdminVariable.VAR_TYPES that picks the value written to the variable's VarType
	 * property.
	 */
	public static final int PROP_VAR_TYPE_NUMBER = 7;
	
	/**
	 * Last answer from canDisable. It starts false, so connectorDisabled deletes nothing until a
	 * confirmation has been given.
	 */
	private boolean disableResult = false;
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.PluggableConnectorConfig#connectorEnabled(org.eclipse.core.resources.IProject)
	 */
	@Override
	public void connectorEnabled(IProject project) {
		configureProject(project);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.PluggableConnectorConfig#connectorDisabled(org.eclipse.core.resources.IProject)
	 */
	@Override
	public void connectorDisabled(IProject project) {
		// The variable is removed only when the user answered yes in canDisable.
		if (disableResult) {
			try {
				//delete the variable
				IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables"); //$NON-NLS-1$
				IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
				// The delete runs inside a transaction under the same owner id used to create the
				// variable. Nothing is applied until commit.
				varProvider.beginTransaction(project, "com.jaltatia.sce.core");
				varProvider.deleteVariable(project, Constants.SECURE_VAR, "com.jaltatia.sce.core", new NullProgressMonitor());
				varProvider.commit(project, new NullProgressMonitor());
			} catch (Exception e) {
				// A failed delete is logged, and disabling the connector goes on without the
				// variable being removed.
				Log.logException(e, Constants.PLUGIN_ID);
			}
		}
	}

	private void configureProject(IProject project) {

		try {
			IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables"); //$NON-NLS-1$
			IVariableResourceProvider p = provider.getAdapter(IVariableResourceProvider.class);

			// Runs before the transaction starts, so the admin variables connector is already
			// enabled when the admin-type variable is created.
			addVPAdminVarsConnector(project);
			
			p.beginTransaction(project, "com.jaltatia.sce.core");
			
			//create base variable property
			p.createSimpleVariable(project, Constants.SECURE_VAR, "com.jaltatia.sce.core", "com.jaltatia.vp.adminVar", Constants.DEFAULT_VALUE,
					VariableEditPolicy.LOCKED_SETTABLE_VARIABLE, "com.jaltatia.vp.admin.variables.runtime.AdminVariableFactory", new NullProgressMonitor());

			//configure resource properties
			p.setVariableProperty(project, Constants.SECURE_VAR, "VarType", IAdminVariable.VAR_TYPES[PROP_VAR_TYPE_NUMBER], "com.jaltatia.sce.core", null);
			p.setVariableProperty(project, Constants.SECURE_VAR, "DisplayName", "Use Secure Connection", "com.jaltatia.sce.core", null);
			p.setVariableProperty(project, Constants.SECURE_VAR, "DefaltValue", Constants.DEFAULT_VALUE, "com.jaltatia.sce.core", null);
			p.setVariableProperty(project, Constants.SECURE_VAR, "Description", "Use a secure connection (https) is the value is true", "com.jaltatia.sce.core", null);
			// One commit applies the variable and its four properties together. An exception
			// before this line skips the commit and is only logged.
			p.commit(project, new NullProgressMonitor());

		} catch (Exception e) {
			Log.logException(e, Constants.PLUGIN_ID);
		}
	}

	private void addVPAdminVarsConnector(IProject project) {
		PluggableConnector.PluginState state = PluggableConnector.getPluggableExtensionStateForProject("com.jaltatia.vp.adminVariables", project);
		// Enables the connector only when it is not already ENABLED. The enable call takes an
		// array, and here it holds just this project.
		if(state != PluggableConnector.PluginState.ENABLED){
			//the admin variables connector is required, so enable it for the project
			try {
				PluggableConnector.enableConnectorForProjects("com.jaltatia.vp.adminVariables", new IProject[]{project}, true);

			} catch (Exception e) {
				// This failure is logged under the core plugin id with a title and message.
				// configureProject still goes on to create the variable.
				Log.logException(e, "Error Enabling connector", "There was an error enabling the com.jaltatia.vp.adminVariables connector.", CorePlugin.getPluginId());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.PluggableConnectorConfig#canDisable(org.eclipse.core.resources.IProject, org.eclipse.swt.widgets.Shell)
	 */
	@Override
	public boolean canDisable(IProject project, Shell shell) {
		// Returns true when the user picks yes. The result is kept for the later connectorDisabled
		// call.
		disableResult = MessageDialog.openQuestion(shell, "Question", "Are you sure you want to remove the Oceana Services connector? ");
		
		return disableResult;
	}

}
