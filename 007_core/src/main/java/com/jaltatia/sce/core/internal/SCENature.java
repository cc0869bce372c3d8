package com.jaltatia.sce.core.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

/**
 * Base class of the designer's project natures. A nature brings its builders with it: adding the
 * nature to a project also adds its builders to the build spec, and removing it removes them.
 */
public abstract class SCENature implements IProjectNature {

	private IProject project;

	public SCENature() {
	}

	/**
	 * Returns the id of the nature this class implements.
	 */
	public abstract String getInstanceNatureID();

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * Adds the nature id (when missing) and each of the builders (when missing, in list order) to
	 * the project description. The builders generate Java, so they run before the Java builder,
	 * which then compiles what they wrote in the same build: a missing builder goes in before the
	 * Java builder (after the existing ones when there is none), and one found after the Java
	 * builder moves before it.
	 */
	public static void addNatureToProject(IProject project, String natureId, ArrayList<String> builderIds)
			throws CoreException {
		IProjectDescription description = project.getDescription();
		boolean changed = false;

		// Copied into an ArrayList because the list from Arrays.asList cannot grow.
		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (!natures.contains(natureId)) {
			natures.add(natureId);
			description.setNatureIds(natures.toArray(new String[natures.size()]));
			changed = true;
		}

		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (String builderId : builderIds) {
			int index = indexOfBuilder(commands, builderId);
			// Looked up again on each pass, because inserting or moving a builder shifts the Java
			// builder.
			int javaBuilder = indexOfBuilder(commands, JavaCore.BUILDER_ID);
			if (index < 0 || (javaBuilder >= 0 && index > javaBuilder)) {
				ICommand command;
				if (index < 0) {
					command = description.newCommand();
					command.setBuilderName(builderId);
				} else {
					// The builder sits after the Java builder, so removing it leaves the Java
					// builder's index unchanged.
					command = commands.remove(index);
				}
				// Inserting at the Java builder's index puts the builder just before it. Later
				// builders land after earlier ones, so list order is kept: [java] with A then B
				// gives [A, java], then [A, B, java].
				commands.add(javaBuilder < 0 ? commands.size() : javaBuilder, command);
				changed = true;
			}
		}
		// The description is written only when something changed, so a project already set up is
		// left untouched.
		if (changed) {
			description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			project.setDescription(description, null);
		}
	}

	/**
	 * Removes the builders and the nature id from the project description.
	 */
	public static void removeNatureFromProject(IProject project, String natureId, ArrayList<String> builderIds)
			throws CoreException {
		IProjectDescription description = project.getDescription();
		boolean changed = false;

		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (String builderId : builderIds) {
			int index = indexOfBuilder(commands, builderId);
			if (index >= 0) {
				// Only the first entry of each builder is removed.
				commands.remove(index);
				changed = true;
			}
		}

		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (natures.remove(natureId)) {
			description.setNatureIds(natures.toArray(new String[natures.size()]));
			changed = true;
		}
		if (changed) {
			// The build spec is written back even when only the nature changed; it is then
			// unchanged.
			description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			project.setDescription(description, null);
		}
	}

	private static int indexOfBuilder(List<ICommand> commands, String builderId) {
		for (int i = 0; i < commands.size(); i++) {
			// Returns the first match, or -1 when the builder is absent.
			if (builderId.equals(commands.get(i).getBuilderName())) {
				return i;
			}
		}
		return -1;
	}
}
