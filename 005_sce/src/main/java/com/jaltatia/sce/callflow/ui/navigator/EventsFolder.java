/*
 * Builds a synthetic "Events" node for the flow navigator whose children are ProjectElement
 * wrappers, one for each open flow project in the workspace. getInstance hands out one shared
 * instance and replaces it, with a log entry, whenever it is asked for a different parent object.
 * Children are rebuilt on every getChildren call from the workspace root captured at construction.
 * Every EventsFolder compares equal and shares one hash code, so a viewer treats any two instances
 * as the same node.
 */
package com.jaltatia.sce.callflow.ui.navigator;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.core.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * An artificial object representing an <code>Events</code> folder in the flow
 * navigator.
 *
 */
public class EventsFolder implements IWorkbenchAdapter, IAdaptable {

    /**
     * Overwritten on every getChildren call; it only holds the most recently built array.
     */
    private ProjectElement[] children;

    private final static String FOLDER_NAME = "Events";

    private static EventsFolder _instance = null;

    private final IWorkspaceRoot root;

    private final Object parent;

    public static EventsFolder getInstance(Object parent) {
        // The parent is compared by identity, not equals, so an equal but distinct parent object
        // still replaces the shared instance.
        if (_instance == null) {
            _instance = new EventsFolder(parent);
        } else if (_instance.parent != parent) {
            Log
                .log(1, "Parent object (" + parent + ") does not match singleton EventsFolder instance's parent object (" + _instance.parent + ").", null, CallflowUiPlugin.getPluginId());
            _instance = new EventsFolder(parent);
        }

        return _instance;
    }

    private EventsFolder(Object parent) {
        this.parent = parent;
        this.root = CallflowUiPlugin.getWorkspace().getRoot();
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
    public Object[] getChildren(Object o) {
        List<IProject> speechProjects = getSpeechMessagingProjects();
        // The array is sized from the already filtered list, so it has no null slots; with no open
        // flow projects the result is an empty array.
        children = new ProjectElement[speechProjects.size()];
        int count = 0;
        for (IProject p : speechProjects) {
            // Each child is given this folder as its parent.
            children[count++] = new ProjectElement(this, p);
        }

        return children;
    }

    private List<IProject> getSpeechMessagingProjects() {
        IProject[] allProjects = root.getProjects();
        List<IProject> projects = new ArrayList<IProject>(allProjects.length);
        for (IProject p : allProjects) {
            // Closed projects are skipped before isFlowProject is consulted.
            if (p.isOpen() && ProjectUtils.isFlowProject(p)) {
                projects.add(p);
            }
        }

        return projects;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
     */
    public ImageDescriptor getImageDescriptor(Object object) {
        return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
     */
    public String getLabel(Object o) {
        return FOLDER_NAME;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
     */
    public Object getParent(Object o) {
        return parent;
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
    public boolean equals(Object obj) {
        // Returns true for any EventsFolder whatever its parent, which matches the constant
        // hashCode below.
        if (obj instanceof EventsFolder) {
            return true;
        }
        return super.equals(obj);
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
    public int hashCode() {
        return FOLDER_NAME.hashCode();
    }

    /* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
    public Object getAdapter(Class adapter) {
        // Only IWorkbenchAdapter is supported; any other adapter type yields null.
        if (adapter.equals(IWorkbenchAdapter.class)) {
            return this;
        }
        return null;
    }
}
