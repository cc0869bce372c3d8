package com.jaltatia.sce.callflow.ui.navigator;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Data model used by the navigator event filter for direct access to a project's
 * main.flow file.
 *
 */
class EventEditorNavigatorItem implements IAdaptable, IWorkbenchAdapter {
    private static final Object[] NO_CHILDREN = new Object[0];

    private static final String EVENT_EDITOR_IMG = "eventhandler.gif";
    private static final String EVENT_EDITOR_NAV_NAME = "project.events";

    private final IProject project;
    private IFile mainFlowFile = null;

    private final IFolder folder;
    /**
     * Starts at 0 because it is never initialised, while hashCode only computes when the value is
     * -1.
     */
    private int hashCode;

    /**
     * Constructs a EventEditorNavigatorItem item corresponding to the
     * specified "<i>flow</i>" folder.
     *
     * @param folder
     *            the flow folder
     */
    public EventEditorNavigatorItem(IFolder folder) {
        this.folder = folder;
        this.project = folder.getProject();
    }

    /* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
    public Object getAdapter(Class adapter) {
        // Only the workbench adapter is offered; any other type gets null.
        if (adapter.equals(IWorkbenchAdapter.class)) {
            return this;
        }
        return null;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
    public ImageDescriptor getImageDescriptor(Object object) {
        return Images.getImageDescriptor(CallflowUiPlugin.getDefault(), EVENT_EDITOR_IMG);
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
    public String getLabel(Object o) {
        return EVENT_EDITOR_NAV_NAME;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
    public Object getParent(Object o) {
        return this.folder;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
    public Object[] getChildren(Object o) {
        return NO_CHILDREN;
    }

    /**
     * Retrieves the parent project
     *
     * @return the associated project
     */
    public IProject getProject() {
        return this.project;
    }

    /**
     * Retrieves the main.flow file
     *
     * @return the main flow file
     */
    public IFile getFlowFile() {
        if (mainFlowFile == null) {
            // Looked up once and cached; while the lookup returns null it is retried on each call.
            mainFlowFile = CallflowPlugin.getDefault().getCallflowController().getProjectFlowFile(getProject(), "main");
        }

        return mainFlowFile;
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
    public boolean equals(Object obj) {
        if (obj instanceof EventEditorNavigatorItem) {
            // Equality depends on the folder only, and the project is taken from that folder.
            return this.folder.equals(((EventEditorNavigatorItem) obj).folder);
        }

        return false;
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
    public int hashCode() {
        if (this.hashCode == -1) {
            // The hash is built from the project name, which follows from the folder used in
            // equals.
            String tmp = this.project.getName() + EVENT_EDITOR_NAV_NAME;
            this.hashCode = tmp.hashCode();
        }
        return this.hashCode;
    }
}
