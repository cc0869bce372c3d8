package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.sce.callflow.ui.editor.FlowElementEditPart;
import com.jaltatia.sce.callflow.ui.editpart.BookmarkEditPart;
import com.jaltatia.sce.callflow.ui.editpart.LabelEditPart;

import java.util.List;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action for changing the background or text color of a label or bookmark.
 */
public class ChangeColorAction extends SelectionAction {
	
    /**
     * The action ID for changing the note's background color.
     */
    public static final String ID_BACKGROUND = "change_note_background_color"; 
    
    /**
     * The action ID for changing the note's text color.
     */
    public static final String ID_TEXT = "change_note_text_color"; 

    /**
     * Change color application mode
     *  
     */
    public enum Type {
    	BACKGROUND,
    	TEXT
    }

    /**
     * Cached enable state, recomputed in handleSelectionChanged and only read back by
     * calculateEnabled.
     */
    private boolean enableAction = false;
    
    /**
     * Constructs a new Action instance.
     * 
     * @param part the editor part associated with this action.
     * @param type Color change mode type
     */
    public ChangeColorAction(IWorkbenchPart part, Type type) {
        super(part);
        
        // Any type other than BACKGROUND, including null, configures the action as the text-color
        // variant.
        if (type == Type.BACKGROUND)
        {
	        setId(ChangeColorAction.ID_BACKGROUND);
	        setText("Change Background Color..."); //$NON-NLS-1$	        	
        }
        else
        {
	        setId(ChangeColorAction.ID_TEXT);
	        setText("Change Text Color..."); //$NON-NLS-1$        	
        }
    }
    
    /**
     * Returns the selection enabled state.
     * 
     * @see org.eclipse.ui.actions.WorkbenchPartAction#calculateEnabled()
     */
    protected boolean calculateEnabled() {
        return enableAction;
    }
    
    /**
     * If the given selection contains only a single bookmark or label edit part,
     * this method returns that object.  Otherwise, this method returns null.
     * Note that this action only works on a single object at a time.
     * 
     * @return the selected bookmark or label edit part, if there is one.
     * Otherwise returns null.
     */
    private FlowElementEditPart getSelected()
    {
        Object part;
        ISelection selection = getSelection();
        // Non-structured selections such as text selections never enable this action.
        if (selection == null || !(selection instanceof IStructuredSelection))
        {
            return null;
        }

        List selections = ((IStructuredSelection)selection).toList();
        // Multi-selection returns null, so the action stays disabled when two or more parts are
        // selected.
        if (selections.size() != 1)
        {
            return null;
        }

        part = selections.get(0);
        if ( (part instanceof BookmarkEditPart) ||
        	 (part instanceof LabelEditPart)) 
        {
            // Both accepted types are cast to FlowElementEditPart, so each must be a subtype of
            // it.
            return (FlowElementEditPart)part;
        }
        
        return null;
    }

    /**
     * Enables the action only when a single bookmark or label edit part is
     * selected.
     */
    @Override
    protected void handleSelectionChanged() 
    {
    	// The flag is set before the super call because the superclass refreshes enablement from
    	// calculateEnabled.
    	enableAction = false;
        
    	if (getSelected() != null)
    	{
    		enableAction = true;
    	}
    	else
    	{
    		enableAction = false;    		
    	}
    	
    	// Must run after enableAction is set, otherwise the enabled state would lag one selection
    	// behind.
    	super.handleSelectionChanged();
    }
    
    /**
     * Performs the action.
     * 
     * @see Action#run
     */
    @Override
    public void run() 
    {
    	// Retrieve selected object
    	FlowElementEditPart selected = getSelected();
    	
    	// Call change color dialog for user to select new color	
        ColorDialog colorDialog = new ColorDialog(getWorkbenchPart().getSite().getShell());
        
        // Pass current color as default value
        if (this.getId() == ID_BACKGROUND)
        {
            // Compares by identity, which holds because the id was set from this same constant in
            // the constructor.
            colorDialog.setRGB(selected.getFigure().getBackgroundColor().getRGB());        	
        }
        else
        {
            colorDialog.setRGB(selected.getFigure().getForegroundColor().getRGB());        	
        }

        // Show user RGB selection
        RGB newColor = colorDialog.open();
        // A null result means the user cancelled the dialog, so the element keeps its current
        // colors.
        if (newColor == null) 
        {
            return;
        }        

        // Assign new color according to requested modification type
        
    	// Try cast object to Label and assign new color
        if (selected instanceof LabelEditPart)
        {
	        // Each change gets its own new Color built from the chosen RGB.
	        if (this.getId() == ID_BACKGROUND) 
	        {
	        	((LabelEditPart)selected).changeBackgroundColor (new Color(null, newColor));
	        } 
	        else 
	        {
	        	((LabelEditPart)selected).changeTextColor (new Color(null, newColor));
	        }        	
        }

    	// Try cast object to Bookmark and assign new color
        if (selected instanceof BookmarkEditPart)
        {
	        if (this.getId() == ID_BACKGROUND) 
	        {
	        	((BookmarkEditPart)selected).changeBackgroundColor (new Color(null, newColor));
	        } 
	        else 
	        {
	        	((BookmarkEditPart)selected).changeTextColor (new Color(null, newColor));
	        }        	
        }
        
        // Ensure focused on edited element
        selected.setFocus(true);
    }
}
