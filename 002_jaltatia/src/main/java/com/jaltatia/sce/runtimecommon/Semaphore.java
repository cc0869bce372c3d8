/*
 * Counting semaphore built on the object monitor. semWait blocks until the count is positive and
 * then takes one unit; semSignal returns one unit and wakes a single waiter.
 */
package com.jaltatia.sce.runtimecommon;

public class Semaphore {

    private int count;

    public Semaphore(int count) {
        this.count = count;
    }

    public synchronized int semCount() { return count; }

    public synchronized void semWait() {
	    boolean done = false;
        while (!done) {
	        // Interrupts are ignored, and the loop checks the count again after every wakeup.
	        if (count <= 0) {
	            try { wait(); } catch (java.lang.InterruptedException e) {}
            }
    	    else {
	            count--;
	            done = true;
        	}
	    }
    }

    public synchronized void semSignal() {
	    count ++;		
	    notify();
    }

}
