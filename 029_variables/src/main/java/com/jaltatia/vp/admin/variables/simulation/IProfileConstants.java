/*
 * Shared string constants naming the admin variables namespace, the info name and a variable
 * entry.
 */
package com.jaltatia.vp.admin.variables.simulation;

public interface IProfileConstants {
	
	public static final String NAMESPACE = "com.jaltatia.vp.admin.variables";
	public static final String NAME = "adminvariableinfo";
	public static final String VARIABLE = "variable";

}
