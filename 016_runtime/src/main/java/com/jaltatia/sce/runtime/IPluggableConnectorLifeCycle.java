package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Life cycle notifications for pluggable connectors. The class names come from
 * Entry.getPluggableLifeCycle(); each class needs a public no-argument constructor.
 */
public interface IPluggableConnectorLifeCycle
{
	/**
	 * Called with the runtime session. The flag is passed through as the caller gives it.
	 */
	public void applicationStarted(IRuntimeSession session, boolean isInitialApp);

	public void initialVariablesPosted(IRuntimeSession session, boolean isRootApplication);

	public void applicationReentered(IRuntimeSession session);

	public void sentApplicationExit(IRuntimeSession session);
}
