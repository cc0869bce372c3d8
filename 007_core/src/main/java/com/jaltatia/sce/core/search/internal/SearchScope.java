package com.jaltatia.sce.core.search.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.ui.IWorkingSet;

/**
 * Holds the set of projects a search runs over; an instance built by the no-argument constructor
 * keeps an empty array, so a search over it matches nothing rather than failing on null.
 */
public class SearchScope {
	private IProject[] projects = new IProject[0];

	private SearchScope() {

	}

	/**
	 * @param projects
	 *            to include in scope
	 */
	private SearchScope(IProject[] projects) {
		this.projects = projects;
	}

	/**
	 * @return the projects contained in this search scope
	 */
	public IProject[] getProjects() {
		// Returns the internal array itself, so a caller that writes into it changes this scope.
		return this.projects;
	}

	/**
	 * @param projects
	 *            to include in scope
	 * @return the new search scope
	 */
	public final static SearchScope createSearchScope(IProject[] projects) {
		return new SearchScope(projects);
	}

	/**
	 * @return all open projects from the current workspace
	 */
	private static IProject[] getOpenProjects() {
		// Closed projects are left out because their resources cannot be read; a workspace with
		// none open gives an empty array.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		List<IProject> openProjects = new ArrayList<IProject>();
		for (IProject project : projects) {
			if (project.isOpen()) {
				openProjects.add(project);
			}
		}
		return openProjects.toArray(new IProject[] {});
	}

	/**
	 * @param container
	 *            the search page container
	 * @return the search scope based on Search dialog selection
	 */
	public final static SearchScope createSearchScope(ISearchPageContainer container) {
		
		SearchScope searchScope = null;

		// Each scope kind of the Search dialog maps to a project set; an unknown kind falls to the
		// default and yields an empty scope.
		switch (container.getSelectedScope()) {
		case ISearchPageContainer.WORKSPACE_SCOPE:
			searchScope = new SearchScope(getOpenProjects());
			break;

		case ISearchPageContainer.SELECTION_SCOPE:
			ISelection selection = container.getSelection();
			if (selection instanceof TreeSelection) {
				TreeSelection treeSelection = (TreeSelection) selection;
				// Only the first element of a tree selection counts, so a selection spanning
				// several projects searches just the project of that first element.
				Object element = treeSelection.getFirstElement();
				if (element instanceof IResource) {
					searchScope = new SearchScope(
							new IProject[] { ((IResource) element)
									.getProject() });
				}
			}
			// A selection that is not a tree selection, or whose first element is no resource,
			// still yields an empty scope, never null.
			if (searchScope == null) {
				//search selection is not a resource from a tree selection
				searchScope = new SearchScope();
			}
				
			break;

		case ISearchPageContainer.WORKING_SET_SCOPE:
			IWorkingSet[] workingSets = container.getSelectedWorkingSets();
			List<IProject> projectList = new ArrayList<IProject>();
			for (int i = 0; i < workingSets.length; i++) {
				IWorkingSet workingSet = workingSets[i];
				// if the aggregated working set contains no children
				// run search on all open projects of the workspace
				if (workingSet.isAggregateWorkingSet() && workingSet.isEmpty()) {
					searchScope = new SearchScope(getOpenProjects());
					break;
				}
				for (IAdaptable elem : workingSet.getElements()) {
					// Only elements that adapt to a project are kept; folders and files inside a
					// working set add nothing, and a project listed in two sets is added twice.
					IResource rs = elem.getAdapter(IResource.class);
					if (rs instanceof IProject) {
						projectList.add((IProject) rs);
					}
				}
			}
			if (searchScope == null) {
				searchScope = new SearchScope(projectList
						.toArray(new IProject[] {}));
			}
			break;
			
		case ISearchPageContainer.SELECTED_PROJECTS_SCOPE:
			String[] enclosingProjectName = container.getSelectedProjectNames();
			IProject[] projects = new IProject[enclosingProjectName.length];
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			for (int i = 0; i < projects.length; i++) {
				// A handle is returned even for a name with no project in the workspace, so the
				// scope may hold projects that do not exist.
				projects[i] = root.getProject(enclosingProjectName[i]); 
			}
			searchScope = new SearchScope(projects);
			break;
			
		default:
			searchScope = new SearchScope();
			break;
		}
		return searchScope;

	}
}
