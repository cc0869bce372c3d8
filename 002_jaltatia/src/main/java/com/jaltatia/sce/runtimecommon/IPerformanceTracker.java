package com.jaltatia.sce.runtimecommon;

/**
 * Provides an interface for performance tracking.
 * <p>
 * The interface is designed to allow calls to any implementing class that will
 * allow a developer to dynamically insert logging into pages for performance
 * measuring purposes.
 */
public interface IPerformanceTracker {

	/**
	 * elapsedTime is attributed to sectionName; threadId lets samples from concurrent calls be
	 * told apart.
	 */
	public void update(String sectionName, long elapsedTime, String threadId);
}
