package com.jaltatia.sce.runtimecommon;

/**
 * Provides a synchronization flag for runtime session state changes.
 *
 */
public class StateMutex {
    private static Semaphore sem = null;
    /**
     * The lazy creation is not synchronized, so two threads racing on the first call may each
     * build a separate semaphore. Calling semSignal before any semWait throws
     * NullPointerException.
     */
    public static void semWait() {
		if( sem == null ) {
			sem = new Semaphore(1);
		}
		sem.semWait();
    }
    public static void semSignal() {
    	sem.semSignal();
    }
}
