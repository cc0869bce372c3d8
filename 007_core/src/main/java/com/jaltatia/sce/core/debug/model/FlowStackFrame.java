/*
 * Describes one stop of a debugged call. DebugListener builds it from the project, node, item id,
 * kind and VARIABLES element of a runtime message, then hands it to FlowThread.suspended. The
 * constructor turns each VARIABLE child into a VariableItem once, so the frame's variables never
 * change afterwards. Every run-control method and query (step, resume, suspend, terminate)
 * delegates to the owning FlowThread, so the frame reports the thread's state.
 */
package com.jaltatia.sce.core.debug.model;

import com.jaltatia.sce.core.debug.DebugListener;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo.DebugConst;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The place a call stopped at: a node of a flow, or an item (id) of a data node, with the
 * variables the runtime sent.
 */
public class FlowStackFrame extends FlowDebugElement implements IStackFrame {

    private final FlowThread thread;
    private final String projectName;
    private final String servletName;
    /**
     * -1 when the stop is at a node, otherwise the id of the data node item.
     */
    private final int id;
    private final String kind;
    private final IVariable[] variables;

    /**
     * @param variablesElement the VARIABLES element of the runtime's message, may be null
     */
    public FlowStackFrame(DebugListener target, FlowThread thread, String projectName, String servletName, int id,
            String kind, Element variablesElement) {
        super(target);
        this.thread = thread;
        this.projectName = projectName;
        this.servletName = servletName;
        this.id = id;
        this.kind = kind;
        List<IVariable> vars = new ArrayList<IVariable>();
        if (variablesElement != null) {
            // Only direct children named VARIABLE become variables; text nodes and other elements
            // are skipped, and a null element leaves the array empty.
            for (Node node = variablesElement.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && DebugConst.VARIABLE.toString().equals(node.getNodeName())) {
                    vars.add(new VariableItem(this, (Element) node));
                }
            }
        }
        // Built once here; getVariables returns this same array on every call.
        variables = vars.toArray(new IVariable[vars.size()]);
    }

    public IProject getProject() {
        // Looks the project up by name on each call; the workspace returns a handle even when no
        // such project exists.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    }

    public String getProjectName() {
        return projectName;
    }

    public String getServletName() {
        return servletName;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the project path of the flow file of this frame's node: "flow/main.flow" for a
     *         node of the main flow, "flow/sub.flow" for a node "sub-Node" of sub-flow "sub"
     */
    public String getSourceName() {
        // Only the first dash counts. For example, "sub-Node" has its dash at index 3 and gives
        // "flow/sub.flow", while "Start" has no dash and gives "flow/main.flow".
        int dash = servletName.indexOf('-');
        return "flow/" + (dash == -1 ? "main" : servletName.substring(0, dash)) + ".flow";
    }

    public IThread getThread() {
        return thread;
    }

    public IVariable[] getVariables() throws DebugException {
        return variables;
    }

    public boolean hasVariables() throws DebugException {
        return variables.length > 0;
    }

    public int getLineNumber() throws DebugException {
        // Frames map to flow nodes, not text lines, so no line or character position is given.
        return -1;
    }

    public int getCharStart() throws DebugException {
        return -1;
    }

    public int getCharEnd() throws DebugException {
        return -1;
    }

    public String getName() throws DebugException {
        // A negative id means the call stopped at a node, so the name is the servlet alone.
        if (id < 0) {
            return servletName;
        }
        // For example, servlet "menu" with an empty kind and id 3 gives "menu [item #3]".
        return servletName + " [" + (kind == null || kind.length() == 0 ? "item" : kind) + " #" + id + "]";
    }

    public IRegisterGroup[] getRegisterGroups() throws DebugException {
        return new IRegisterGroup[0];
    }

    public boolean hasRegisterGroups() throws DebugException {
        return false;
    }

    /**
     * The frame has no step logic of its own; FlowThread allows only step over, and only while
     * suspended.
     */
    public boolean canStepInto() {
        return thread.canStepInto();
    }

    public boolean canStepOver() {
        return thread.canStepOver();
    }

    public boolean canStepReturn() {
        return thread.canStepReturn();
    }

    public boolean isStepping() {
        return thread.isStepping();
    }

    public void stepInto() throws DebugException {
        thread.stepInto();
    }

    public void stepOver() throws DebugException {
        thread.stepOver();
    }

    public void stepReturn() throws DebugException {
        thread.stepReturn();
    }

    public boolean canResume() {
        return thread.canResume();
    }

    public boolean canSuspend() {
        return thread.canSuspend();
    }

    public boolean isSuspended() {
        return thread.isSuspended();
    }

    public void resume() throws DebugException {
        thread.resume();
    }

    public void suspend() throws DebugException {
        thread.suspend();
    }

    public boolean canTerminate() {
        return thread.canTerminate();
    }

    public boolean isTerminated() {
        return thread.isTerminated();
    }

    public void terminate() throws DebugException {
        // Delegates to the thread, which ends the whole debug target and not just this call.
        thread.terminate();
    }
}
