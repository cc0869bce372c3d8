package com.jaltatia.sce.pdc.oceanaservices.ui;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.internal.PluggableConnector;

import org.eclipse.core.resources.IProject;

/**
 * Utility class that contains the logic to enable this data connector on a project
 */
public final class EnablePlugin {

	private EnablePlugin() {
	}
	
	/**
	 * Call to enable this data connector on a project
	 * @param project the project to enable the data connector on
	 */
	public static void enable(IProject project) {
		try {
			PluggableConnector.PluginState state = PluggableConnector.getPluggableExtensionStateForProject(Constants.PDC_ID, project);
			// The check keeps repeated calls, for example on every paste, from re-enabling a
			// connector that is already on.
			if(state != PluggableConnector.PluginState.ENABLED) {
				PluggableConnector.enableConnectorForProjects(Constants.PDC_ID, new IProject[]{project}, true);
			}
		} catch (Exception e){
			// Errors are logged and swallowed, so callers never see a failure.
			Log.logException(e, Constants.PLUGIN_ID);
		}
	}
}
