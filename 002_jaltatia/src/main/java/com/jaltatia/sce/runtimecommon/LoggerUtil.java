/*
 * Writes a trace line only when the session exists and has tracing enabled.
 */
package com.jaltatia.sce.runtimecommon;

public class LoggerUtil
{
	public static void writeTrace( IRuntimeSession session, int level, String msg ) 
	{
		if( session == null )
		{
			return;
		}

		if( session.isTraceEnabled() )
		{
			session.getTraceOutput().writeln( level, msg ) ;
		}	
	}
}
