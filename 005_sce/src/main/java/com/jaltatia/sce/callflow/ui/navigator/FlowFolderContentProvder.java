package com.jaltatia.sce.callflow.ui.navigator;

import com.jaltatia.sce.core.ProjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.IPipelinedTreeContentProvider;
import org.eclipse.ui.navigator.PipelinedShapeModification;
import org.eclipse.ui.navigator.PipelinedViewerUpdate;

/**
 * Provides direct access to the main.flow file from a flow project
 *
 */
public class FlowFolderContentProvder extends WorkbenchContentProvider implements IPipelinedTreeContentProvider {

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedChildren(java.lang.Object, java.util.Set)
	 */
    public void getPipelinedChildren(Object parent, Set theCurrentChildren) {
        // Only folders inside flow projects gain the event item. The item is added to every such
        // folder the navigator expands, not only to the flow folder.
        if (parent instanceof IFolder) {
            IFolder folder = (IFolder) parent;
            if (ProjectUtils.isFlowProject(folder.getProject())) {
                // The set is copied, extended and refilled in place because the pipeline keeps the
                // caller's Set.
                List tmp = new ArrayList(theCurrentChildren.size() + 1);
                tmp.addAll(theCurrentChildren);
                // The item comes from a shared cache, so every view shows the same instance for a
                // project.
                tmp.add(EventItemCommonCache.getInstance().getItem(folder.getProject()));                
                theCurrentChildren.clear();
                theCurrentChildren.addAll(tmp);
            }
        }
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedElements(java.lang.Object, java.util.Set)
	 */
    public void getPipelinedElements(Object anInput, Set theCurrentElements) {
        // EMPTY: Do nothing
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedParent(java.lang.Object, java.lang.Object)
	 */
    public Object getPipelinedParent(Object anObject, Object suggestedParent) {
        return suggestedParent;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptAdd(org.eclipse.ui.navigator.PipelinedShapeModification)
	 */
    public PipelinedShapeModification interceptAdd(PipelinedShapeModification anAddModification) {
        return anAddModification;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptRefresh(org.eclipse.ui.navigator.PipelinedViewerUpdate)
	 */
    public boolean interceptRefresh(PipelinedViewerUpdate refreshSynchronization) {
        return false;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptRemove(org.eclipse.ui.navigator.PipelinedShapeModification)
	 */
    public PipelinedShapeModification interceptRemove(PipelinedShapeModification removeModification) {
        return removeModification;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptUpdate(org.eclipse.ui.navigator.PipelinedViewerUpdate)
	 */
    public boolean interceptUpdate(PipelinedViewerUpdate anUpdateSynchronization) {
        return false;
    }

    // Implementation Note:
    // An equivalent of the following *init*, *restore* and *save* methods does
    // not exist in the org.eclipse.ui.model.WorkbenchContentProvider class.

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#init(org.eclipse.ui.navigator.ICommonContentExtensionSite)
	 */
    public void init(ICommonContentExtensionSite config) {
        // EMPTY: Do nothing
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#restoreState(org.eclipse.ui.IMemento)
	 */
    public void restoreState(IMemento memento) {
        // EMPTY: Do nothing
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#saveState(org.eclipse.ui.IMemento)
	 */
    public void saveState(IMemento memento) {
        // EMPTY: Do nothing
    }
    
    /**
     * Implemented Singleton pattern for Event Item common cache,
     * used as cache to create and store same EventEditorNavitatorItem in various parent folder.
     *
     */
    public static class EventItemCommonCache {
    	private static EventItemCommonCache instance;

    	/**
    	 * Static maps that are never cleared, so items and parents for deleted projects stay in
    	 * memory. No synchronization guards them.
    	 */
    	private static HashMap<IProject, EventEditorNavigatorItem> sharedEventItem = new HashMap<IProject, EventEditorNavigatorItem>();
    	private static HashMap<EventEditorNavigatorItem,ProjectElement> easyFindParents = new HashMap<EventEditorNavigatorItem,ProjectElement>();
    	   
    	public static EventItemCommonCache getInstance() {
            // Lazy creation without a lock; it is meant for use on one thread.
            if(instance == null) {
               instance = new EventItemCommonCache();
            }
         return instance;
      }
    	
    	/**
    	 * Return EventEditorNavigatorItem for given flow project
    	 * @param project the flow project
    	 * @return the cached item for the project's flow folder
    	 */
    	public EventEditorNavigatorItem getItem(IProject project) {
    		EventEditorNavigatorItem item = sharedEventItem.get(project);
    		if (item == null) {
    			// The item always points at the project's "flow" folder, whichever folder asked
    			// for it.
    			item = new EventEditorNavigatorItem(project.getFolder("flow"));
    			sharedEventItem.put(project, item);
    		}
    		return item;    		
    	}
    	
    	/**
    	 * set Parent of EventsEasyFind item with ProjectElement
    	 * @param item the event item
    	 * @param parent the parent project element
    	 */
    	public void setEasyFindParent(EventEditorNavigatorItem item, ProjectElement parent) {
    		// A later call for the same item replaces the earlier parent.
    		easyFindParents.put(item,parent);
    	}
    	
    	/**
    	 * Get registered parent in the TreeView
    	 * @param item the event item
    	 * @return the registered parent, or null if none
    	 */

    	public ProjectElement getEasyFindParent(EventEditorNavigatorItem item) {
    		return easyFindParents.get(item);
    	}
    	
    }
}
