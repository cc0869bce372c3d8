/*
 * A node that invokes a module: it gives the module's input and output parameters, the next node,
 * and the web application entry point, which InvokeCommon.checkEntryPoint lets
 * updateWebAppEntryPoint replace.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collection;

/**
 * A node that invokes a module.
 */
public interface IInvoker
{
	public Collection getInputParams(SCESession session);

	public Collection getOutputParams(SCESession session);

	public String getNext();

	public String getWebAppEntryPoint(SCESession session);

	public String updateWebAppEntryPoint(SCESession session, String appName, String moduleName, String oldEntryPoint);

	public String checkEntryPoint(String name, SCESession session);
}
