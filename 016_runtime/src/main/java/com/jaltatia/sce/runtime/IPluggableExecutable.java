package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IDebugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * A data node action of a pluggable connector, run by Data.evaluateActions.
 */
public interface IPluggableExecutable extends IDebugging
{
	/**
	 * Called from Data.evaluateActions with the session the action works on.
	 */
	public void execute(IRuntimeSession session);

	public String getId();

	public String getTraceMessage();
}
