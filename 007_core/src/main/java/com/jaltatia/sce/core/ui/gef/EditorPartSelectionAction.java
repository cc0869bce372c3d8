package com.jaltatia.sce.core.ui.gef;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This abstract class defines a subclass of {@link SelectionAction}
 * that is tied to a workbench part especially an <code>IEditorPart</code>
 * providing the {@link #getActiveProject()} and {@link #getActiveFile()}  
 * helper methods.  In most cases, the {@link #getActiveProject()} and
 * {@link #getActiveFile()} should be used to access the project and 
 * file the editor is tied to rather than directly accessing the workbench
 * part.
 * <br/>
 * <br/>
 * <b>CLIENT USE WARNING:<b/> in most cases, clients should use the {@link #getActiveProject()} and
 * {@link #getActiveFile()} to access the project and file the editor is tied to rather than directly 
 * accessing the workbench part.
 */
public abstract class EditorPartSelectionAction extends SelectionAction {

    /**
     * Constructs a new <code>EditorPartSelectionAction</code> associated with the given <code>IEditorPart</code>.
     *
     * @param editorPart the editor part displaying the content to be acted upon
     */
    public EditorPartSelectionAction(IWorkbenchPart editorPart) {
        // The check runs after super, so the parent constructor has already used the part before a
        // wrong type is rejected.
        super(editorPart);
        assertIsEditorPart(editorPart);
    }

    /**
     * Constructs a new <code>EditorPartSelectionAction</code> associated with the given
     * <code>IEditorPart</code> in the given style.
     */
    public EditorPartSelectionAction(IWorkbenchPart editorPart, int style) {
        super(editorPart, style);
        assertIsEditorPart(editorPart);
    }

    /**
     * Enforces that every instance wraps an IEditorPart, which lets getActiveFile cast without
     * checking.
     */
    private void assertIsEditorPart(IWorkbenchPart editorPart)
            throws IllegalArgumentException {
        if (!(editorPart instanceof IEditorPart)) {
            throw new IllegalArgumentException(
                    "Workbench part must be IEditorPart");
        }
    }

    /**
     * Gets the project the editor part is associated with.
     *
     * @return the project the editor part is associated with
     */
    protected IProject getActiveProject() {
        // Fails with NullPointerException when the editor input does not adapt to IFile, for
        // example a file outside the workspace.
        return getActiveFile().getProject();
    }

    /**
     * Returns the file the editor part is associated with.
     *
     * @return the file the editor part is associated with
     */
    protected IFile getActiveFile() {
        IEditorPart editorPart = (IEditorPart) getWorkbenchPart();
        IAdaptable editorInput = editorPart.getEditorInput();
        // Returns null when the input cannot adapt to IFile.
        return editorInput.getAdapter(IFile.class);
    }
}
