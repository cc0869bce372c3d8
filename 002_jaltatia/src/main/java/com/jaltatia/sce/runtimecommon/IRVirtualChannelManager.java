/*
 * Gives access to the IR channel configuration, held in a static field shared by all manager
 * instances. The configuration is loaded from the toolkit configuration when a manager is
 * constructed. getInstance rejects any session whose platform is not IR.
 */
package com.jaltatia.sce.runtimecommon;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.IIRConfig;

/**
 * Manages the list of IR sources. 
 */
public class IRVirtualChannelManager 
{
	// List of channels
	private static IIRConfig irConfig = null;

	// Static instance
	private static IRVirtualChannelManager channelMgr = null;

	// Hidden constructor
	private IRVirtualChannelManager(SCESession mySession)
	{
		init(mySession);
	}

	public static synchronized IRVirtualChannelManager getInstance(SCESession mySession)
	throws SCERuntimeException
	{
		PlatformSettings settings = mySession.getPlatformSettings();

		if (!settings.getPlatform().equals("IR"))
		{
			throw new SCERuntimeException("IR virtual channel mapping is only supported on IR");
		}
		// When channelMgr is null, a new manager is built and returned, and its constructor
		// reloads irConfig through init.
		if (channelMgr == null)
		{
			return new IRVirtualChannelManager(mySession);
		}
		return channelMgr;
	}

	private static void init(SCESession mySession)
	{
		PlatformSettings settings = mySession.getPlatformSettings();
		String platform = settings.getPlatform();
		
		if (platform.equals("IR"))
		{
			// When no configuration is returned, irConfig keeps whatever value it already had,
			// which may be null.
			IApplicationConfiguration config = Toolkit.getConfig(null);
			if (config != null)
			{
				irConfig = config.getIIRConfig();
			}
		}
	}
	
	public IIRConfig getIRConfig()
	throws SCERuntimeException
	{
		if (irConfig == null)
		{
			throw new SCERuntimeException("No IR virtual channel mapping config available");
		}
		return irConfig;
	}

}
