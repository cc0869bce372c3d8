package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.internal.appflow.Bookmark;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.ui.editor.FlowElementEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.BaseDirectEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeEditPolicy;
import com.jaltatia.sce.callflow.ui.figure.FlagLabel;

import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The controller for bookmark nodes.
 */
public class BookmarkEditPart extends FlowElementEditPart {
    
    // Class which handles all the processing required for 
    // editing the text visible on bookmark nodes.
    static class BookmarkDirectEditPolicy
        extends BaseDirectEditPolicy {

        /**
         * The private constructor limits construction to BookmarkEditPart, which installs the
         * policy.
         */
        private BookmarkDirectEditPolicy() {
        }

        // Creates the direct edit manager used to manage
        // direct edit dialogs for the bookmark nodes.
        protected DirectEditManager createDirectEditManager() {
            // Get the edit part.
            GraphicalEditPart ep = (GraphicalEditPart) getHost();

            // Create customized cell editor locator.
            CellEditorLocator locator = 
                new DefaultCellEditorLocator(
                    getHostFigure()) {

                // Always get the text area of the bookmark node.
                protected Rectangle getFigureBounds() {
                    // The cell editor covers only the text area of the flag, not the whole figure.
                    // A copy is returned so that later changes to the rectangle leave the figure's
                    // bounds untouched.
                    Rectangle rect = 
                        ((FlagLabel)getFigure()).
                        getTextBounds().getCopy();
                    return rect;
                }
            };
            
            // Create a direct edit manager which supports
            // custom initial text.
            DirectEditManager manager = 
                new ExpandingTextCellDirectEditManager(
                    ep, locator) {

                // Returns the text currently displayed on the bookmark figure.
                protected String getInitialText() {
                    // The editor starts from the text shown on the figure, which may be the
                    // "Bookmark" fallback instead of the stored name.
                    return ((FlagLabel)getHostFigure()).getText();
                }
            };
            
            // Return the created edit manager.
            return manager;
        }

        // Called when direct editing has completed.
        protected void updateEditPartVisuals(String text) {
            // Update the text of the bookmark figure.
            ((FlagLabel)getHostFigure()).setText(text);
        }
    }

    /**
     * Creates the edit policies and roles for the bookmark edit part.
     */
    protected void createEditPolicies() {
        // Super runs first so that the replacements below take effect over the inherited roles.
        super.createEditPolicies();

        // The graphical node role is disabled.
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);

        // The direct edit role is enabled because bookmarks
        // can be interactively re-named via direct edit.
        installEditPolicy(BookmarkDirectEditPolicy.DIRECT_EDIT_ROLE, new BookmarkDirectEditPolicy());
        
        // The default flow node edit policy is used (rather than
        // a flow item specific one).
        installEditPolicy("FlowNodeRole", new FlowNodeEditPolicy());
    }

    /**
     * Creates the figure used to represent the bookmark (a flag with text on it).
     * 
     * @return A FlagLabel figure representing the bookmark node.
     * 
     * @see FlagLabel
     */
    protected IFigure createFigure() {
        // Create empty figure (the text name of the bookmark is set via
        // the refreshVisuals method!)
        FlagLabel flagLabel = new FlagLabel("");
        
        // Colors are stored as "r,g,b" strings, for example "255,0,0", written by
        // changeBackgroundColor and changeTextColor. An empty string means the figure keeps its
        // default color.
        Bookmark bookMark = (Bookmark)getModel();
        if(bookMark.getBackgroundColor().length() > 0) {
            String rgbString = bookMark.getBackgroundColor();
            StringTokenizer st = new StringTokenizer(rgbString, ",");
            // The stored string must have three numeric tokens, each from 0 to 255. Fewer tokens,
            // non-numbers, or out-of-range values throw here and the figure is not created.
            int r = Integer.parseInt(st.nextToken());
            int g = Integer.parseInt(st.nextToken());
            int b = Integer.parseInt(st.nextToken());
            // This creates a new SWT Color on every call, and the code shown never disposes it.
            flagLabel.setLabelColor(new Color(null, new RGB(r, g, b)));    
        }
        if(bookMark.getTextColor().length() > 0) {
            String rgbString = bookMark.getTextColor();
            StringTokenizer st = new StringTokenizer(rgbString, ",");
            int r = Integer.parseInt(st.nextToken());
            int g = Integer.parseInt(st.nextToken());
            int b = Integer.parseInt(st.nextToken());
            flagLabel.setTextColor(new Color(null, new RGB(r, g, b)));    
        }
        
        return flagLabel;
    }
    /**
     * Refreshes the visuals of the bookmark.
     */
    protected void refreshVisuals() {
        FlagLabel flagLabel = ((FlagLabel)getFigure());
        
        // Set the text to the name of the bookmark (this is what it is called)
        flagLabel.setText((String)getItemPropertyValue("Name"));
        // The text is set before super so that the base refresh works on the updated label.
        super.refreshVisuals();
    }


    /**
     * Adds property descriptors for the bookmark node
     * (adds a descriptor for the name property only).
     * @param list A list of property descriptors.
     */
    protected void addPropertyDescriptors(
            List<IPropertyDescriptor> list) {
        super.addPropertyDescriptors(list);
        PropertyDescriptor descriptor = null;

        String strId = "Name";
        String propDisplay = "Name";
        descriptor = new TextPropertyDescriptor(strId, propDisplay);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The bookmark name.");
        // The name descriptor is appended to the list, unlike the app start node, which overwrites
        // the first entry.
        list.add(descriptor);
    }

    /**
     * Returns the value of the specified property for 
     * the bookmark node (the name property).
     * @param propId The id of the property.
     * @return The current value of the specified property.
     */
    protected Object getItemPropertyValue(String propId) {
        IAppFlowNode node = (IAppFlowNode)getModel();
        if (propId.equals("Name")) {

            String name = node.getProperty(propId);
            // An unnamed bookmark is shown as "Bookmark". This value is only for display and is
            // not written back to the model. A null property throws here.
            return (name.length() != 0) ? name : "Bookmark";

        } else {
            return super.getItemPropertyValue(propId);
        }
    }

    /**
     * Sets the value of the specified property for 
     * the bookmark node (the name property). A change of
     * the name is performed as a rename request.
     * 
     * @param propId The id of the property.
     * @param value The value to assign to the specified property.
     */
    protected void setItemPropertyValue(String propId, Object value) {
        IAppFlowNode node = (IAppFlowNode)getModel();

        if (propId.equals("Name")) {

            // Get old and new bookmark names.
            String oldName = node.getProperty("Name");
            // The name is not set directly. It goes through a rename request so that the installed
            // policies can build the command, for example an undoable one.
            String newName = (String)value;
            
            // Perform the rename.
            performRequest(new RenameRequest(oldName, newName));
        } else {
            super.setItemPropertyValue(propId, value);
        }
    }
    
    /**
     * The color is stored as "r,g,b", for example red 12, green 34, blue 56 becomes "12,34,56".
     * This is the same format that createFigure parses.
     */
    public void changeBackgroundColor(Color color) {
        Bookmark bookMark = (Bookmark)getModel();   
        
        // The model and the figure are updated together, so the next figure recreation shows the
        // same color.
        String rgbString = String.format("%d,%d,%d", color.getRed(), color.getGreen(), color.getBlue());
    
        bookMark.setBackgroundColor(rgbString);
        ((FlagLabel)getFigure()).setLabelColor(color);
    }
    
    public void changeTextColor(Color color) {
        Bookmark bookMark = (Bookmark)getModel();   
        // The text color uses the same "r,g,b" format as the background color.
        String rgbString = String.format("%d,%d,%d", color.getRed(), color.getGreen(), color.getBlue());
        
        bookMark.setTextColor(rgbString);
        ((FlagLabel)getFigure()).setTextColor(color);
    }  
    
}
