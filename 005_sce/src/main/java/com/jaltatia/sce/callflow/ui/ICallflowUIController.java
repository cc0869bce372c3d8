/*
 * Gives project-level lookups for the callflow UI: a project change listener, name collections for
 * grammars, prompts, operations, subflows and event types, the node names of a flow, and unique
 * item names. The second getUniqueItemName takes an explicit collection of existing names to check
 * against.
 */
package com.jaltatia.sce.callflow.ui;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.sce.callflow.IApplicationFlow;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public interface ICallflowUIController {

	public IProjectChangeListener getProjectChangeListener();

	public Collection<String> getProjectGrammars(IProject project);

	public Collection<String> getProjectPrompts(IProject project);

	public Collection<String> getProjectWebServiceOperations(IProject project);

	public Collection<String> getProjectDatabaseOperations(IProject project);

	public Collection<String> getProjectSubFlows(IProject project);

	public Collection<String> getProjectEventTypes(IProject project) ;

	public abstract Set<String> getAppFlowNodeNames(IApplicationFlow aFlow,
			boolean includeSymbolicReferences);

	public String getUniqueItemName(IApplicationFlow aFlow, String name);

	public String getUniqueItemName(IApplicationFlow aFlow, String name,
			Collection<String> itemNames);

}
