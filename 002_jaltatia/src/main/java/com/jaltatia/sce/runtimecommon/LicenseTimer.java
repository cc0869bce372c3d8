/*
 * Runs a TimerAction once on its own named thread after a fixed delay, and starts itself from the
 * constructor. The constants give durations in milliseconds for callers such as License.
 */
package com.jaltatia.sce.runtimecommon;

class LicenseTimer extends Thread {
 	public final static long ONE_SECOND = 1000;
 	public final static long ONE_MINUTE = 60*ONE_SECOND;
 	public final static long ONE_HOUR   = 60*ONE_MINUTE;
 	public final static long ONE_DAY    = 24*ONE_HOUR;
 	public final static long ONE_WEEK   = 7*ONE_DAY;

 	private boolean done = false;	
 	private long duration;
 	private TimerAction action;
 	
 	LicenseTimer( long duration, TimerAction action, String tag) {
 		super( "LicenseTimer-"+tag );
 		this.duration = duration;
 		this.action = action;
 		start(); 
 	}
 	
 	public void exit() 
 	{ 
 		done = true; 
 	}
 	/**
 	 * If the sleep or the action throws, done stays false, so the thread sleeps the full duration
 	 * again and retries.
 	 */
 	public void run() 
 	{
 		while ( !done ) {
 			try {
 				// Sleep for duration and then execute action
 				Thread.sleep( duration );
				
 				action.execute();
 				done = true; // Only execute once
 			}
 			catch ( Exception e ) {
 				/* Don't care! */ 
 			}
 		}
 	} 
}
