package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.core.PluggableConnectorConfig;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The configuration of the CTI and IC connectors (com.jaltatia.sce.core.pluggableConnector, class
 * "ConnectorVariables:cti" or ":ic"): enabling one in a project creates the project variables its runtime reads,
 * disabling it deletes them. CTI: cticallinfo, the call information of the initial call (CTIConnectorInit); IC: vdu
 * and vdu_cache, the call's VDU and its cached copy (ICConnectorInit, the VDU items), made by the runtime's VDU
 * variable factories; the VDU fields are added to them in the project.
 */
public class ConnectorVariables extends PluggableConnectorConfig implements IExecutableExtension {

	private static final String[] CALL_FIELDS = { "callid", "ani", "dnis", "stationextension", "state", "ucid", "uui" };

	private static final String[] VDU_FIELDS = { "id" };

	private static final String VDU_TYPE = "com.jaltatia.sce.ic.ui.icConnector";

	private boolean ic;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// Any data other than "ic", null included, selects the CTI connector.
		ic = "ic".equals(data);
	}

	@Override
	public void connectorEnabled(IProject project) {
		try {
			IVariableResourceProvider p = provider();
			// All changes run in one transaction under the callflow owner and are committed
			// together at the end.
			p.beginTransaction(project, CallflowPlugin.CALLFLOW_VARIABLE_OWNER);
			if (ic) {
				// The two VDU variables differ only in name and runtime factory; both use the
				// appendable policy so VDU fields can be added.
				create(p, project, "vdu", VDU_FIELDS, VDU_TYPE, VariableEditPolicy.LOCKED_APPENDABLE_VARIABLE,
						"com.jaltatia.sce.runtime.connectivity.ic.pdc.VDUVariableFactory");
				create(p, project, "vdu_cache", VDU_FIELDS, VDU_TYPE, VariableEditPolicy.LOCKED_APPENDABLE_VARIABLE,
						"com.jaltatia.sce.runtime.connectivity.ic.pdc.VDUCacheVariableFactory");
			} else {
				// The call information variable has no factory and is fully locked.
				create(p, project, "cticallinfo", CALL_FIELDS, "com.jaltatia.sce.callflow.ui.ctiCallInfo",
						VariableEditPolicy.LOCKED_VARIABLE, null);
			}
			p.commit(project, new NullProgressMonitor());
		} catch (Exception e) {
			// Any failure, a missing variables provider included, is logged and not rethrown, so
			// enabling never fails for the caller.
			Log.logException(e, CallflowPlugin.getPluginId());
		}
	}

	@Override
	public void connectorDisabled(IProject project) {
		try {
			IVariableResourceProvider p = provider();
			p.beginTransaction(project, CallflowPlugin.CALLFLOW_VARIABLE_OWNER);
			for (String name : ic ? new String[] { "vdu", "vdu_cache" } : new String[] { "cticallinfo" }) {
				// Deleting only names that exist lets disabling run on a project that never had
				// them.
				if (p.getSortedResourceNames(project).contains(name)) {
					p.deleteVariable(project, name, CallflowPlugin.CALLFLOW_VARIABLE_OWNER, new NullProgressMonitor());
				}
			}
			p.commit(project, new NullProgressMonitor());
		} catch (Exception e) {
			// Failures are logged and not rethrown, as in connectorEnabled.
			Log.logException(e, CallflowPlugin.getPluginId());
		}
	}

	private static IVariableResourceProvider provider() {
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables"); //$NON-NLS-1$
		return provider.getAdapter(IVariableResourceProvider.class);
	}

	/** Creates the variable unless the project has one of that name (a project whose connector was enabled before). */
	private static void create(IVariableResourceProvider p, IProject project, String name, String[] fields, String type,
			VariableEditPolicy[] policies, String factory) throws Exception {
		// Checking first makes enabling repeatable without duplicating a variable or dropping
		// fields added to it.
		if (!p.getSortedResourceNames(project).contains(name)) {
			p.createComplexVariable(project, name, fields, CallflowPlugin.CALLFLOW_VARIABLE_OWNER, type, null, policies,
					factory, new NullProgressMonitor());
		}
	}
}
