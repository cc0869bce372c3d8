package com.jaltatia.sce.runtimecommon;

/**
 * Defines the debugger identification integer.
 * <p>
 * When the environment is set to debug mode, each node is assigned an integer
 * identifier used by the debugger. This identifier uniquely identifies the
 * node within a page, and something like this can be used: 
 * <code><pre>
 * if (currentNodeId == getDebugId())
 * {
 *     // If the node is currently executing or being evaluated
 * }
 * </pre></code>
 */
public interface IDebugging {

	/**
	 * The id only has to be unique within a page, not across the application.
	 */
	public int getDebugId ();
	
	public Object setDebugId (int id );
}
