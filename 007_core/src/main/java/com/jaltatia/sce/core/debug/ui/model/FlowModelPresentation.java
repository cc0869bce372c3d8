/*
 * Supplies the labels, icons, value details and editor inputs that the debug views show for the
 * flow debug model. getImage and getText pick a result by the element's type: stack frame, thread,
 * the DebugListener acting as debug target, variable, collection or field item, or breakpoint.
 * Exceptions are logged and swallowed, so a failed lookup gives null or a fallback icon. Variable
 * icons come from IconManager's providers. Breakpoint state is read from the DebugListener
 * singleton. For a breakpoint, getEditorInput posts a SHOW execution event through the workspace
 * controller rather than returning an input.
 */
package com.jaltatia.sce.core.debug.ui.model;

import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.debug.DebugListener;
import com.jaltatia.sce.core.debug.model.ComplexCollectionItem;
import com.jaltatia.sce.core.debug.model.FieldItem;
import com.jaltatia.sce.core.debug.model.FlowBreakpoint;
import com.jaltatia.sce.core.debug.model.FlowStackFrame;
import com.jaltatia.sce.core.debug.model.FlowThread;
import com.jaltatia.sce.core.debug.model.FlowVariable;
import com.jaltatia.sce.core.debug.model.SimpleCollectionItem;

import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class FlowModelPresentation extends LabelProvider implements
        IDebugModelPresentation {
    public FlowModelPresentation() {
    }

    public void setAttribute(String attribute, Object value) {
        // Only logs the attribute; no presentation setting is stored or used by the label methods.
        DebugListener.getInstance().getLog().debug(
                "debug setAttribute " + attribute + " value:" + value.toString());

    }

    /**
     * IconManager asks its registered providers in order and returns the first non-null image, or
     * null when none claims the name.
     */
    private Image getIconForVar(String varName, boolean isSettable,
            IProject project) {
        // TODO check with local variables
        return IconManager.getInstance().getImage(varName, isSettable, project);
    }

    public Image getImage(Object element) {

        // Stack frames and threads get no icon. For the DebugListener element, its terminated flag
        // picks between the terminated and running application icons.
        if (element instanceof FlowStackFrame) {
            return null;
        } else if (element instanceof DebugListener) {
            DebugListener listener = (DebugListener) element;
            if (listener.isTerminated()) {
                return Images.getImage(CorePlugin.getDefault(), "appterm.gif");
            }
            return Images.getImage(CorePlugin.getDefault(), "apprun.gif");
        } else if (element instanceof FlowVariable) {
            FlowVariable flowVar = (FlowVariable) element;
            try {
                // Any exception from the variable's accessors or from a provider is logged, and
                // the variable is drawn without an icon.
                return getIconForVar(flowVar.getQualifiedName(), flowVar
                        .isSettable(), flowVar.getProject());
            } catch (Exception e) {
                Log.logException(e, CorePlugin.getPluginId());
            }
            return null;
        } else if (element instanceof FlowThread) {
            return null;
        } else if (element instanceof FieldItem) {
            return Images.getImage(CorePlugin.getDefault(), "variablefield.gif");
        } else if (element instanceof ComplexCollectionItem) {
            return Images.getImage(CorePlugin.getDefault(), "item.gif");
        } else if (element instanceof SimpleCollectionItem) {
            return Images.getImage(CorePlugin.getDefault(), "item.gif");
        } else if (element instanceof FlowBreakpoint) {
            // Check if we are terminated
            if (DebugListener.getInstance().isTerminated()) {
                return null;
            }

            try {
                // If the top stack frame's breakpoint is the
                // current breakpoint, use BreakpointHit
                FlowBreakpoint bk = (FlowBreakpoint) element;
                IThread[] threads = DebugListener.getInstance().getThreads();
                if (threads != null) {
                    // Only the first thread's first reported breakpoint is compared with this one,
                    // by identity. A match means execution is suspended on this breakpoint.
                    IBreakpoint[] bkpts = threads[0].getBreakpoints();
                    if (bkpts != null && bkpts.length > 0) {
                        if (bkpts[0] == bk) {
                            return Images.getImage(CorePlugin.getDefault(),
                                    "breakpointhit.gif");
                        }
                    }
                }

                // Otherwise check if we are enabled or disabled
                if (!bk.isEnabled()) {
                    return Images.getImage(CorePlugin.getDefault(),
                            "breakpointdisabled.gif");
                }
            } catch (Exception e) {
                Log.logException(e, CorePlugin.getPluginId());
            }

            // Reached for an enabled breakpoint that is not hit, and also when the checks above
            // threw.
            return Images
                    .getImage(CorePlugin.getDefault(), "breakpoint.gif");
        }

        // Unrecognised element types are logged at debug level and get no image.
        DebugListener.getInstance().getLog().debug(
                "debug getImage " + element.getClass().getName());
        return null;
    }

    public String getText(Object element) {

        if (element instanceof FlowBreakpoint) {
            try {
                FlowBreakpoint bkpt = (FlowBreakpoint) element;
                // If any branch throws, the exception is logged and control falls through to
                // return null.
                return bkpt.getMessage();
            } catch (Exception e) {
                Log.logException(e, CorePlugin.getPluginId());
            }
        } else if (element instanceof FlowStackFrame) {
            try {
                FlowStackFrame frame = (FlowStackFrame) element;
                return frame.getName();
            } catch (Exception e) {
                Log.logException(e, CorePlugin.getPluginId());
            }
        } else if (element instanceof FlowThread) {
            try {
                FlowThread thread = (FlowThread) element;
                // The order of checks decides the label: terminated beats stepping, and stepping
                // beats running. For example, a thread that is stepping and not suspended shows
                // "name (Stepping)", not "name (Running)".
                if (thread.isTerminated()) {
                    return "<terminated>" + thread.getName();
                } else if (thread.isStepping()) {
                    return thread.getName() + " (Stepping)";
                } else if (!thread.isSuspended()) {
                    return thread.getName() + " (Running)";
                }
                return thread.getName() + " (Suspended)";
            } catch (Exception e) {
                Log.logException(e, CorePlugin.getPluginId());
            }
        } else if (element instanceof DebugListener) {
            try {
                DebugListener listener = (DebugListener) element;
                if (listener.isTerminated()) {
                    // The prefix is joined to the name with no space, e.g. "<disconnected>name".
                    return "<disconnected>" + listener.getName();
                }
                return listener.getName();
            } catch (Exception e) {
                Log.logException(e, CorePlugin.getPluginId());
            }

        } else {
            DebugListener.getInstance().getLog().debug(
                    "debug getText " + element.getClass().getName());
        }

        return null;
    }

    public void computeDetail(IValue value, IValueDetailListener listener) {
        // If getValueString throws, the listener is still called, with an empty detail, so it is
        // notified exactly once in both cases.
        String detail = "";
        try {
            detail = value.getValueString();
        } catch (DebugException e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
        listener.detailComputed(value, detail);
    }

    public IEditorInput getEditorInput(Object element) {

        if (element instanceof FlowBreakpoint) {
            FlowBreakpoint bk = (FlowBreakpoint) element;
            String breakpointId = bk.getId();
            String projectName;
            String className;
            String servletName = null;
            int id = -1;
            // The id is split on ':' or '#' into project, class and an optional numeric id. For
            // example, "proj:com.x.subflow.a.b#7" gives project "proj", class "com.x.subflow.a.b"
            // and id 7. A non-numeric third token throws NumberFormatException out of this method.
            // Without a third token, id stays -1.
            StringTokenizer tokenizer = new StringTokenizer(breakpointId, ":#");
            projectName = tokenizer.nextToken();
            className = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens()) {
                id = Integer.parseInt(tokenizer.nextToken());
            }

            // The servlet name is the part after ".subflow." with dots turned into dashes:
            // "com.x.subflow.a.b" gives "a-b". Otherwise it is the simple class name: "com.x.Main"
            // gives "Main". A class name with no dot is used whole, since lastIndexOf returns -1.
            String packageName = ".subflow.";
            int index = className.indexOf(packageName);
            if (index != -1) {
                servletName = className.substring(index + packageName.length());
                servletName = servletName.replace(".", "-");
            } else {
                index = className.lastIndexOf('.');
                servletName = className.substring(index + 1);
            }

            IWorkspaceController wsController = CorePlugin.getDefault()
                    .getWorkspaceController();
            ExecutionEvent lastBreak = new ExecutionEvent(projectName,
                    servletName, className, id,
                    ExecutionEvent.ExecutionState.SHOW, breakpointId);
            // The breakpoint's location is announced as a SHOW event, and the method then returns
            // null for breakpoints.
            wsController.postExecutionStateChangedEvent(lastBreak);

        } else if (element instanceof IFile) {
            // Workspace files are wrapped in a standard FileEditorInput.
            return new FileEditorInput((IFile) element);
        }
        return null;
    }

    public String getEditorId(IEditorInput input, Object element) {
        // No editor id is supplied for any input or element.
        return null;
    }

}
