package com.jaltatia.sce.core.debug.model;

import com.jaltatia.sce.core.debug.DebugListener;

import java.net.SocketAddress;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * A call (runtime session) being debugged. It is suspended while the runtime waits for the
 * designer's answer; resuming or stepping sends that answer.
 */
public class FlowThread extends FlowDebugElement implements IThread {

    /**
     * Shown as the thread name, "Call " followed by this id.
     */
    private final String sessionId;
    private FlowStackFrame frame;
    private IBreakpoint[] breakpoints = new IBreakpoint[0];
    private SocketAddress replyAddress;
    private boolean stepping = false;
    private boolean terminated = false;

    public FlowThread(DebugListener target, String sessionId) {
        super(target);
        this.sessionId = sessionId;
    }

    /**
     * Suspends the thread on the given frame; the runtime is waiting at replyAddress.
     */
    public synchronized void suspended(FlowStackFrame frame, IBreakpoint breakpoint, SocketAddress replyAddress) {
        this.frame = frame;
        // A stop with no breakpoint, such as the end of a step, reports an empty array. A fresh
        // array is made each time, so a caller never gets the array of an earlier stop.
        this.breakpoints = breakpoint == null ? new IBreakpoint[0] : new IBreakpoint[] { breakpoint };
        this.replyAddress = replyAddress;
        // The stop is reported as a step end only when stepOver came before it. The flag is then
        // cleared, so the next stop after a plain resume counts as a breakpoint.
        int detail = stepping ? DebugEvent.STEP_END : DebugEvent.BREAKPOINT;
        stepping = false;
        fireSuspendEvent(detail);
    }

    /**
     * @return where the runtime waits for the answer, or null when the thread is not suspended
     */
    public synchronized SocketAddress getReplyAddress() {
        return replyAddress;
    }

    /**
     * Whether the next event of this call stops it, whatever the breakpoints.
     */
    public boolean isStepping() {
        return stepping;
    }

    public String getName() throws DebugException {
        return "Call " + sessionId;
    }

    public IStackFrame[] getStackFrames() throws DebugException {
        // Read once into a local so the null check and the returned element are the same frame.
        FlowStackFrame current = frame;
        return (current == null || !isSuspended()) ? new IStackFrame[0] : new IStackFrame[] { current };
    }

    public boolean hasStackFrames() throws DebugException {
        return isSuspended() && frame != null;
    }

    public int getPriority() throws DebugException {
        return 0;
    }

    public IStackFrame getTopStackFrame() throws DebugException {
        return isSuspended() ? frame : null;
    }

    public IBreakpoint[] getBreakpoints() {
        return isSuspended() ? breakpoints : new IBreakpoint[0];
    }

    public boolean canResume() {
        return isSuspended();
    }

    public boolean canSuspend() {
        return false;
    }

    public synchronized boolean isSuspended() {
        // Suspended means holding a reply address. Once terminated, the thread never counts as
        // suspended, even if an address is still held.
        return replyAddress != null && !terminated;
    }

    public void resume() throws DebugException {
        answer(DebugEvent.CLIENT_REQUEST);
    }

    /**
     * Never offered, because canSuspend is false. The thread stops only when the runtime reports a
     * stop.
     */
    public void suspend() throws DebugException {
    }

    public boolean canStepInto() {
        return false;
    }

    public boolean canStepOver() {
        return isSuspended();
    }

    public boolean canStepReturn() {
        return false;
    }

    public void stepInto() throws DebugException {
    }

    /**
     * Lets the call run to its next node or data item, and stops it there.
     */
    public void stepOver() throws DebugException {
        // Set before the answer is sent, so the call's next event already sees that it must stop.
        stepping = true;
        answer(DebugEvent.STEP_OVER);
    }

    public void stepReturn() throws DebugException {
    }

    private void answer(int detail) {
        SocketAddress address;
        FlowStackFrame stoppedAt;
        // The address is taken and cleared under the lock, so only one of several concurrent
        // resume, step or terminate calls sends the answer. The others find null and do nothing.
        synchronized (this) {
            address = replyAddress;
            stoppedAt = frame;
            replyAddress = null;
            breakpoints = new IBreakpoint[0];
        }
        // The runtime is called outside the lock.
        if (address != null) {
            target.resumeCall(stoppedAt, address);
            fireResumeEvent(detail);
        }
    }

    public boolean canTerminate() {
        return !terminated;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void terminate() throws DebugException {
        target.terminate();
    }

    /**
     * Lets a suspended call go on and ends the thread (the debug target is terminating).
     */
    public void terminated() {
        // The waiting call is released first, so its resume event comes before the terminate
        // event. If nothing waits, this does nothing.
        answer(DebugEvent.CLIENT_REQUEST);
        terminated = true;
        fireTerminateEvent();
    }
}
