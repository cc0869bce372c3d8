package com.jaltatia.sce.runtime.connectivity.ws2;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Reads and stores session variables for the web service call; the conversions are the same as
 * the first web service connector's.
 */
public class VariableAccess extends com.jaltatia.sce.runtime.connectivity.ws.VariableAccess {

	/**
	 * Reads the variable with the base class's "string" conversion and casts the result to String.
	 */
	public static String getSimple(IRuntimeSession mySession, VariableName varName) {
		return (String) getSimple(mySession, varName, "string");
	}
}
