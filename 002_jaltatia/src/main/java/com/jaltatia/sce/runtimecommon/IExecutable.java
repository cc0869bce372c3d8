package com.jaltatia.sce.runtimecommon;

/**
 * The prototype for classes that support execution.
 * <p>
 * The interface defines an execute method which is called by the generated
 * code. The IExecutable interface also extends {@link IDebugging}, so each
 * node has a unique identifier used by the debugger.
 * 
 */
public interface IExecutable extends IDebugging {

	/**
	 * Takes no arguments, so any context the node needs must be supplied when it is built.
	 */
	public void execute();
}
