package com.jaltatia.ade.common.core.ui.simulation;

/**
 * Class for running Stoppable Tasks
 */ 
public abstract class StoppableTask extends Thread {

	/**
	 * Not volatile, so another thread may see changes late; run loops should also check
	 * interruption.
	 */
	boolean done = false;

	/**
	 * Sets the task to complete and interrupts the thread
	 */
	public void stopThread() {
		done = true;
		// Interrupt wakes the thread if it is blocked or sleeping so it can see the flag.
		interrupt();
	}

	public boolean stopped() {
		return done;
	}

	public void setComplete() {
		done = true;
	}
}
