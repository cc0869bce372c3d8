package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Helpers of module invocation. An entry point is the path of a module's entry node, for
 * example /MyModule/Start, whose first part is the module's web application.
 */
public class InvokeCommon
{
	/**
	 * Lets the invoking node replace the entry point; keeps the given one when it gives null.
	 */
	public static String checkEntryPoint(String entryPoint, SCESession session, IInvoker invoker)
	{
		// Passes the session's application, the module's application taken from the entry point,
		// and the old entry point.
		String updated = invoker.updateWebAppEntryPoint(session, session.getAppName(),
				entryPointToAppName(entryPoint), entryPoint);
		return updated != null ? updated : entryPoint;
	}

	/**
	 * @return the web application of an entry point, named as SCESession.getAppName names it (its
	 *         context path): /MyModule for MyModule/Start or /MyModule/Start
	 */
	public static String entryPointToAppName(String entryPoint)
	{
		// Strips one leading slash, so "/MyModule/Start" and "MyModule/Start" both give
		// "/MyModule".
		String name = entryPoint.startsWith("/") ? entryPoint.substring(1) : entryPoint;
		int index = name.indexOf('/');
		// With no slash left, the whole name is used: "MyModule" gives "/MyModule".
		return "/" + (index != -1 ? name.substring(0, index) : name);
	}
}
