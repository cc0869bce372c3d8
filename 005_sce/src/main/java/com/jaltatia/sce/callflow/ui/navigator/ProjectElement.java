package com.jaltatia.sce.callflow.ui.navigator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Implements the node for the project in the model. <br/>
 * This class allow to store project reference. The item label will be
 * automatically updated once project name is changed. <br/>
 * For multiple call flows, this class also delegates call to the
 * <code>EventItemCommonCache</code> to retrieve the proper node from the
 * local cache.
 */
public class ProjectElement implements IWorkbenchAdapter, IAdaptable {

	private final IProject project;
	private final Object[] children;
	private final EventsFolder parent;

	/**
	 * Builds exactly one child: the item the shared cache returns for this project. The item is
	 * also registered in the cache with this element as its parent, so a later lookup from the
	 * item can find this node.
	 */
	public ProjectElement(EventsFolder parent, IProject project) {
		this.parent = parent;
		this.project = project;
		EventEditorNavigatorItem item = FlowFolderContentProvder.EventItemCommonCache.getInstance()
				.getItem(project);
		FlowFolderContentProvder.EventItemCommonCache.getInstance().setEasyFindParent(item, this);
		// The children array is fixed at construction, so getChildren always returns the same
		// single item even if the cache changes later.
		this.children = new Object[] { item };
	}

	@Override
	public Object[] getChildren(Object o) {
		return children;
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		ISharedImages sharedImages = PlatformUI.getWorkbench()
				.getSharedImages();
		return sharedImages.getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);
	}

	@Override
	public String getLabel(Object o) {
		return getProject().getName();
	}

	@Override
	public Object getParent(Object o) {
		return this.parent;
	}

	public IProject getProject() {
		return this.project;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ProjectElement) {
			return ((ProjectElement) obj).getProject().equals(getProject());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getProject().hashCode();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter.equals(IWorkbenchAdapter.class))
			return this;
		return null;
	}

}
