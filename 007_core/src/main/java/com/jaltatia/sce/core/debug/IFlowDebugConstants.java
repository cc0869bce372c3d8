package com.jaltatia.sce.core.debug;

/**
 * Constants used to defined the model identifiers used.
 * 
 */
public interface IFlowDebugConstants {
	/**
	 * Breakpoints and lookups are grouped under this model identifier, so changing it hides all
	 * breakpoints already saved under the old value.
	 */
	public static final String ID_DEBUG_MODEL = "com.jaltatia.sce.sce.debug";
}
