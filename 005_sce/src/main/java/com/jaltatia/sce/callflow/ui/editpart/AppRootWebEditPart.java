package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * The controller for the web/dual mode node (app start web/dual mode).
 */
public class AppRootWebEditPart extends AppRootEditPart {

    // Set of "Yes" or "No" allowed values for the "Show Web Content" property
    private static final String [] SHOW_WEB_CONTENT =
    {"No", "Yes"};
        
    /**
     * Returns the path to the web/dual mode node icon.
     * 
     * @return The path to the web/dual mode node icon.
     */
    protected String getImagePath() {
        // Only the icon and the extra property below set this node apart from the generic app
        // start node.
        return "appstartweb.gif";
    }

    /**
     * Adds the property descriptors for the web/dual mode node.
     * 
     * List of property descriptors to add the show web content property to.
     */
    protected void addPropertyDescriptors(List <IPropertyDescriptor>list) {
        super.addPropertyDescriptors(list);
        
        // The combo box stores an index into SHOW_WEB_CONTENT, so index 0 is "No" and index 1 is
        // "Yes". Reordering the array would invert the stored values.
        ComboBoxPropertyDescriptor descriptor = new ComboBoxPropertyDescriptor("showwebcontent", "Show Web Content", SHOW_WEB_CONTENT);
        descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(SHOW_WEB_CONTENT));
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Do you have any web content to show at runtime?");
        // The descriptor is appended, so it appears after the name descriptor that the base class
        // put in the first slot.
        list.add(descriptor);
    }

    /**
     * Returns an integer value of the show web content property (0 = "No", 1 = "Yes").
     */
    protected Object getItemPropertyValue(String propId) {

        IAppFlowNode node = (IAppFlowNode)getModel();

        if (propId.equals("showwebcontent")) {
            // Any stored value other than exactly "Yes" maps to index 0 ("No"). A null property
            // throws here.
            return new Integer((node.getProperty(propId).equals("Yes") ? 1 : 0));
        }

        return super.getItemPropertyValue(propId);
    }

    /**
     * Sets the value of the show web content property accordingly (0 = "No", 1 = "Yes").
     */
    protected void setItemPropertyValue(String propId, Object value) {
        IAppFlowNode node = (IAppFlowNode)getModel();

        if (propId.equals("showwebcontent")) {
            // The combo index is converted back to the stored string. Any index other than 1 is
            // written as "No".
            node.setProperty(propId, (((Integer)value).intValue() == 1) ? "Yes" : "No");
        }
        else {
            super.setItemPropertyValue(propId, value);
        }
    }
}
