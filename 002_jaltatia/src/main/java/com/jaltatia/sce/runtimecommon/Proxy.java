/*
 * Copies the configured HTTP and HTTPS proxy settings into the JVM system properties, one protocol
 * at a time, then installs the updated set.
 */
package com.jaltatia.sce.runtimecommon;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;

import java.util.Properties;
import java.util.StringTokenizer;

public class Proxy
{
	public static void setupProxy()
	{
		Properties props = System.getProperties();
		IApplicationConfiguration config = Toolkit.getConfig();
		IProxySettings proxy= config.getProxySettings();
		setupProxy( props, proxy.useProxy(), proxy.getProxyHost(), proxy.getProxyPort(), proxy.getNonProxyHosts(), "http" );
		setupProxy( props, proxy.useProxySecure(), proxy.getSecureProxyHost(), proxy.getSecureProxyPort(), proxy.getSecureNonProxyHosts(), "https" );
		System.setProperties( props );
	}

	/**
	 * Sets the proxy only when the flag is on and host, port and ignore list are all non-null;
	 * otherwise it removes host and port but leaves any existing nonProxyHosts value.
	 */
	private static void setupProxy( Properties props, boolean useProxy, String proxyHost, String proxyPort, String ignoreHosts, String protocol )
	{
		if( useProxy && proxyHost != null && proxyPort != null && ignoreHosts != null )
		{
			// Semicolons and commas both become separators. For example, "a.com; b.com,c.com"
			// becomes the tokens a.com, b.com and c.com, joined as "a.com|b.com|c.com".
			ignoreHosts = ignoreHosts.replace( ';', ' ' );
			ignoreHosts = ignoreHosts.replace( ',', ' ' );
			StringTokenizer str = new StringTokenizer( ignoreHosts, " " );
			String ignoreHostsStr = null;
			while( str.hasMoreTokens() )
			{
				if( ignoreHostsStr == null )
				{
					ignoreHostsStr = str.nextToken();
				}
				else
				{
					ignoreHostsStr += "|"+str.nextToken();
				}
			}

			// An empty or all-separator list sets no nonProxyHosts property, so any earlier value
			// remains.
			if( !ignoreHosts.equals( "" ) && ignoreHostsStr != null )
			{
				props.put( protocol+".nonProxyHosts", ignoreHostsStr );
			}
			props.put( protocol+".proxyHost", proxyHost );
			props.put( protocol+".proxyPort", proxyPort );
		}
		else
		{
			props.remove( protocol+".proxyHost" );
			props.remove( protocol+".proxyPort" );
		}
	}
}
