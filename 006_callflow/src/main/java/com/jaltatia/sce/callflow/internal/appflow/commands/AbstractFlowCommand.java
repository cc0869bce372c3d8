/*
 * Base GEF command holding the application flow a subclass edits.
 */
package com.jaltatia.sce.callflow.internal.appflow.commands;

import com.jaltatia.sce.callflow.IApplicationFlow;

import org.eclipse.gef.commands.Command;

public class AbstractFlowCommand extends Command {

	/**
	 * Null until setFlow is called; the connection subclasses shown report they cannot execute
	 * while it is null.
	 */
	protected IApplicationFlow flow = null;
	
	public AbstractFlowCommand(String label) {
		super(label);
	}

	/** @return Returns the applicationFlow. */
	public IApplicationFlow getFlow() {
		return flow;
	}
	
	/** Sets the associated flow object */
	public void setFlow(IApplicationFlow applicationFlow) {
		this.flow = applicationFlow;
	}
	
	
}
