package com.jaltatia.sce.runtimecommon;

/**
 * Default implementation that holds the debugger identification integer.
 * <p>
 * The default behaviour is to associate an integer id with some structure,
 * normally a node. The id uniquely identifies the object (within a page) for
 * the debugger.
 */
public class Debugging implements IDebugging {
	private int debugId;

	public int getDebugId() {
		return debugId;
	}

	/**
	 * Returns this, so the call can be chained where the node is built.
	 */
	public Object setDebugId(int id) {
		this.debugId = id;
		return this;
	}
}
