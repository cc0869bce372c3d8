/*
 * Runs an operation on this thread while a cancelable progress dialog polls it once a second,
 * recording whether it finished, was canceled, timed out or threw. begin() hands the dialog a
 * runnable that stores the dialog's monitor, starts this thread (whose run() calls the wrapped
 * operation with that monitor), then joins in one-second steps and ticks the monitor. The four
 * outcome fields are shared between the two threads and read through the getters after begin()
 * returns.
 */
package com.jaltatia.ade.common.core.utils;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * NOTE that once timed out, the operation this class runs is never
 * canceled - the thread will keep running even after this object finished execution.
 * So, if timedout flag is set, it's responsibilty of the caller
 * to kill the thread (e.g. with System.exit()).
 */
public class TimedCancelableOperation extends Thread {
    private String description;

    /**
     * Consumed as the countdown: the poll loop decrements it each second, so after a full wait it
     * is zero, which the timeout check relies on.
     */
    private int timeoutSeconds;

    private IRunnableWithProgress operation;

    private boolean canceled = false;

    private boolean timedout = false;

    private IProgressMonitor theMonitor;

    /**
     * Set either by run() when the operation throws or by the dialog runnable when polling itself
     * fails.
     */
    private Throwable throwable = null;

    private boolean completed = false;

    public TimedCancelableOperation(String description, int timeoutSeconds, IRunnableWithProgress operation) {
        this.description = description;
        this.timeoutSeconds = timeoutSeconds;
        this.operation = operation;
    }

    public void begin() {

        final Thread self = this;

        IRunnableWithProgress localOperation = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {

                try {
                    TimedCancelableOperation.this.theMonitor = monitor;
                    monitor.beginTask(TimedCancelableOperation.this.description, TimedCancelableOperation.this.timeoutSeconds);
                    // Must follow the assignment of theMonitor, otherwise run() would pass a null
                    // monitor to the operation.
                    self.start();

                    while (TimedCancelableOperation.this.timeoutSeconds > 0) {

                        // Waits at most a second; it returns early once the thread ends, and
                        // detecting termination this way makes throwable, written by run(),
                        // visible here.
                        self.join(1000);
                        monitor.worked(1);
                        TimedCancelableOperation.this.timeoutSeconds--;

                        // On the last second the loop ends here only if the thread is still alive
                        // and the operation was not canceled.
                        if (TimedCancelableOperation.this.timeoutSeconds <= 0 && self.isAlive() && !monitor.isCanceled()) continue;

                        if (!self.isAlive()) {
                            // With a timeout of 3 and a 1.5 second operation, the second join
                            // returns early, the counter is 1, and this branch records success
                            // unless run() stored a throwable.
                            TimedCancelableOperation.this.completed = TimedCancelableOperation.this.throwable == null;
                            break;
                        } else if (monitor.isCanceled()) {
                            TimedCancelableOperation.this.canceled = true;
                            TimedCancelableOperation.this.completed = false;
                            break;
                        }
                    }

                    // Counter at zero with the thread still alive means the loop ran out rather
                    // than breaking.
                    if (TimedCancelableOperation.this.timeoutSeconds == 0 && self.isAlive()
                            && !TimedCancelableOperation.this.canceled) {
                        TimedCancelableOperation.this.timedout = true;
                    }

                    monitor.done();
                } catch (Throwable t) {
                    TimedCancelableOperation.this.throwable = t;
                    TimedCancelableOperation.this.completed = false;
                }

            }
        };

        ProgressMonitorDialog monitorDialog;

        try {
            monitorDialog = new ProgressMonitorDialog(CorePlugin.getStandardDisplay().getActiveShell());
            // Runs the runnable in a forked thread with a cancel button, so monitor.isCanceled()
            // can become true.
            monitorDialog.run(true, true, localOperation);
        } catch (Exception ex) {
            Log.logException(ex, CorePlugin.getPluginId());
        }

    }

    @Override
    public void run() {
        try {
            this.operation.run(this.theMonitor);
        } catch (Throwable t) {
            throwable = t;
            completed = false;
        }
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public boolean isTimedout() {
        return this.timedout;
    }

    public Throwable getThrowable() {
        return throwable;
    }

}
