/*
 * Handles opened data projects by running the base opening steps and then refreshing the plugin's
 * module manager, logging any refresh failure instead of passing it on.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ProjectUtils;

import org.eclipse.core.resources.IProject;

public class DataProjectOpened extends BaseProjectOpened {
	@Override
	protected boolean shouldProcess(IProject project) {
		return ProjectUtils.isDataProject(project);
	}

	@Override
	protected void processOpenedProjects(IProject[] projects) {
		super.processOpenedProjects(projects);
		// The refresh does not use the array; it refreshes all modules at once.
		refreshWorkspaceModules(projects);
	}

	private void refreshWorkspaceModules(IProject[] projects) {
		try {
			CorePlugin.getDefault().getModuleManager().refreshModules();
		} catch (Exception e1) {
			Log.logException(e1, CorePlugin.getPluginId());
		}
	}
}
