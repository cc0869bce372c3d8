package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.IProjectContribution;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ProjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Declares which members of a flow project and of its WEB-INF folder belong to this contribution;
 * other containers get no contribution.
 */
public class CoreSpeechProjectContribution implements IProjectContribution {

	/**
	 * Linear scan; returns false for an empty array. A null element in the array throws on the
	 * comparison.
	 */
	static boolean contains(String[] array, String val, boolean ignoreCase) {
		for (String s : array) {
			if (ignoreCase) {
				if (s.equalsIgnoreCase(val)) {
					return true;
				}
			} else {
				if (s.equals(val)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fixed top-level names that always count as project members in a flow project, whatever the
	 * project type.
	 */
	private final static String[] PROJECT_MEMBERS = new String[] {
			"data", "flow", "icons", "WEB-INF", "connectivity",
			".settings", ".speechplugin", ".callcontrolplugin",
			".messageflowplugin", ".dataplugin", ".webplugin", ".classpath",
			".project", ".tomcatplugin"
	};

	/**
	 * Matched only when the project is also a web project.
	 */
	private final static String[] WEB_ONLY_PROJECT_MEMBERS = new String[] { "css", "jsp", "html", "js" };


	/*
	 * This method handles contribution for a given container.
	 * We have declared contributions only for projects and WEB-INF folder 
	 * so we first of all determine that the passed container is one of these.
	 */
	public Collection<IResource> getContributions(IContainer parent) throws CoreException {
		if (parent.getType() == IResource.PROJECT) {
			return getProjectContributions((IProject) parent);
		} else if (parent.getType() == IResource.FOLDER && parent.getName().equals("WEB-INF")) {
			return getProjectWebInfContributions((IFolder) parent);
		}
		// Null, not an empty collection, marks a container this class does not contribute to.
		return null;
	}

	public boolean isContribution(IResource resource) {
		// Always false, so no single resource is ever reported as a contribution on its own.
		return false;
	}
	/*
	 * This method handles contributions for flow projects.
	 * For each project the returned contribution set may consist of 
	 * languages and generated folders depending upon the type of project.
	 */
	private Collection<IResource> getProjectContributions(IProject project) throws CoreException {

		// Non-flow projects contribute nothing, signalled by null as in getContributions.
		if (!ProjectUtils.isFlowProject(project)) return null;

		IWorkspaceController workspaceController = CorePlugin.getDefault().getWorkspaceController();
		Collection<String> languages = workspaceController.getProjectLanguageNames(project);

		// The capacity is only a size hint; the list may end up shorter or longer.
		List<IResource> members = new ArrayList<IResource>(languages.size()
				+ PROJECT_MEMBERS.length);

		for (IResource member : project.members()) {
			// Language folders match on exact case, while the fixed member names below ignore
			// case.
			if (languages.contains(member.getName())) {
				members.add(member);
			} else if (contains(PROJECT_MEMBERS, member.getName(), true)) {
				members.add(member);
			} else if (ProjectUtils.isWebProject(project) && contains(WEB_ONLY_PROJECT_MEMBERS, member.getName(), true)) {
				members.add(member);
			}
		}

		return members;
	}


	/**
	 * Get all the content contributions for the WEB-INF folder.
	 * 
	 * @param parent
	 *            The Web-Inf folder to get the contributions for
	 * @return the contributed folders and files of WEB-INF
	 */
	private Collection<IResource> getProjectWebInfContributions(IFolder parent) {
		IProject project = parent.getProject();
		// These handles are added whether or not the resources exist, so callers may receive
		// resources that are not present.
		Collection<IResource> members = new ArrayList<IResource>(4);
		members.add(project.getFolder("WEB-INF/src"));
		members.add(project.getFolder("WEB-INF/classes"));
		members.add(project.getFolder("WEB-INF/lib"));
		members.add(project.getFile("WEB-INF/web.xml"));
		members.add(project.getFile("WEB-INF/.cvsignore"));
		return members;
	}
}
