package com.jaltatia.sce.core.ui.gef;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;

/**
 * A command which supports an execute and undo operation that use an
 * {@link IProgressMonitor}.
 */
public class ProgressMonitorCommand extends Command {

	public ProgressMonitorCommand() {
		super();
	}

	/**
	 * @param label
	 */
	public ProgressMonitorCommand(String label) {
		super(label);
	}

	/**
	 * Performs the command using the given progress monitor.
	 * @param monitor The monitor to use
	 */
	public void execute(IProgressMonitor monitor) {
		execute();
	}

	/**
	 * Undoes the command using the given progress monitor.
	 * @param monitor The monitor to use
	 */
	public void undo(IProgressMonitor monitor) {
		undo();
	}
}
