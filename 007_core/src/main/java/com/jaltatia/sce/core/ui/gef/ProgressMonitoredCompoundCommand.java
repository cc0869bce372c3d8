package com.jaltatia.sce.core.ui.gef;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A {@link org.eclipse.gef.commands.CompoundCommand} which executes and undoes its
 * commands inside a progress monitor dialog.
 * <p>
 * Commands that are {@link ProgressMonitorCommand}s receive the dialog's
 * {@link IProgressMonitor}; all others are executed normally.
 * </p>
 * <p> 
 * {@link IProgressMonitor#beginTask(String, int)} and related commands will be used internally.
 * </p> 
 * 
 * @see IProgressMonitor
 */
public class ProgressMonitoredCompoundCommand extends CompoundCommand {

	/**
	 * Creates a ProgressMonitoredCompoundCommand with the given label.
	 * @param label the label
	 */
	public ProgressMonitoredCompoundCommand(String label){
		super(label);
	}
	
	/**
	 * Executes the given runnable using a progress monitor
	 * @param runnable
	 */
	protected void executeRunnable(IRunnableWithProgress runnable){
		try{
			ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell());
			// Runs in the UI thread and cannot be cancelled, so a command can never be left
			// half-run by a cancel.
			monitorDialog.run(false, false, runnable);
		} catch(final Exception e){
			//something went wrong
			Log.logException(e, "Error", e.getMessage(), CorePlugin.getPluginId());
		}
	}

	/*
	 * @see CompoundCommand#execute()
	 */
	@Override
	public void execute() {
		IRunnableWithProgress runnable = new IRunnableWithProgress(){
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				List commands = getCommands();
				
				// One unit of work per command, so the progress bar fills as each command ends.
				monitor.beginTask(getLabel(), commands.size());
				Iterator it = commands.iterator();
				while (it.hasNext()) {
					Command cmd = (Command) it.next();
	
					monitor.setTaskName(cmd.getLabel());
					
					if(cmd instanceof ProgressMonitorCommand){
						ProgressMonitorCommand theCmd = (ProgressMonitorCommand)cmd;
						theCmd.execute(monitor);
					}
					else{
						cmd.execute();
					}
					monitor.worked(1);
				}
			}
		};
		executeRunnable(runnable);
	}	
	
	/*
	 * @see CompoundCommand#undo()
	 */
	@Override
	public void undo() {
		IRunnableWithProgress runnable = new IRunnableWithProgress(){
			public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			
			List commands = getCommands();
			
			monitor.beginTask(getLabel(), commands.size());
			// Commands are undone in reverse of execution order, so a later command is undone
			// before any command it depends on.
			ListIterator it = commands.listIterator(commands.size());
			while (it.hasPrevious()) {
				Command cmd = (Command) it.previous();
				monitor.setTaskName(cmd.getLabel());
				if(cmd instanceof ProgressMonitorCommand){
					ProgressMonitorCommand theCmd = (ProgressMonitorCommand)cmd;
					theCmd.undo(monitor);
				}
				else{
					cmd.undo();
				}
				monitor.worked(1);
			}
		}};
		executeRunnable(runnable);		
	}
}
