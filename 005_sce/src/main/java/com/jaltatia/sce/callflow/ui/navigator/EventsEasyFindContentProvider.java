package com.jaltatia.sce.callflow.ui.navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.IPipelinedTreeContentProvider;
import org.eclipse.ui.navigator.PipelinedShapeModification;
import org.eclipse.ui.navigator.PipelinedViewerUpdate;

/**
 * Easy finder simple case implementation to allow users to retrieve all the
 * project main.flow files.
 *
 */
public class EventsEasyFindContentProvider extends WorkbenchContentProvider implements IPipelinedTreeContentProvider {

    /**
     * Recorded so getParent can tell the workspace-root view apart from other inputs.
     */
    private Object currentInput;

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedChildren(java.lang.Object, java.util.Set)
	 */
    public void getPipelinedChildren(Object aParent, Set theCurrentChildren) {
        /* Do nothing */
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        super.inputChanged(viewer, oldInput, newInput);
        this.currentInput = newInput;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedElements(java.lang.Object, java.util.Set)
	 */
    public void getPipelinedElements(Object anInput, Set theCurrentElements) {        
        // The events folder is appended after the existing elements; the set is rebuilt in place
        // because callers keep the same Set reference.
        List l = new ArrayList(theCurrentElements.size() + 1);
        l.addAll(theCurrentElements);
        // The folder is obtained for this input; a different input replaces the shared instance.
        l.add(EventsFolder.getInstance(anInput));
        theCurrentElements.clear();
        theCurrentElements.addAll(l);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {
    	//Overriding getParent to set parent as EasyFind parent project
    	Object projectViewInput = ResourcesPlugin.getWorkspace().getRoot();
    	// Reference comparison: when the input is not the workspace root, the parent is the
    	// project element registered in the shared cache, which may be null.
    	if (element instanceof EventEditorNavigatorItem && currentInput != projectViewInput) {
    		return FlowFolderContentProvder.EventItemCommonCache.getInstance().getEasyFindParent((EventEditorNavigatorItem)element);
    	}
    	return super.getParent(element);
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
        // Returning false leaves refreshes and updates unchanged.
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
        /* Do nothing */
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#restoreState(org.eclipse.ui.IMemento)
	 */
    public void restoreState(IMemento memento) {
        /* Do nothing */
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#saveState(org.eclipse.ui.IMemento)
	 */
    public void saveState(IMemento memento) {
        /* Do nothing */
    }
}
