package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.internal.flowitem.EventTypeReference;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/** This class controls the display of the Catch flow item tree
 * editor and the properties view.
 */
public class CatchEditPart extends FlowItemTreeEditPart
{
    /** Label provider for the event type drop down
     */
    private ComboBoxPropertySourceLabelProvider labelProvider;

    /** Create a new CatchEditPart
     */
    public CatchEditPart(Object model)
    {
        super(model);
    }
    
    /** Get the image that will be displayed in the property tab for this flow item.
     */
    protected String getImagePath() 
    {
        return "catch.gif";
    }

    /** 
     * Called to add all the properties to the property view.
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        PropertyDescriptor descriptor = null;
        String propDisplay = null;
        String[] eventTypes;
        
        // **********************************
        // Event types
        //
        // **********************************
        propDisplay = "Event";
        eventTypes = getEventTypes();
        // Unlike the other providers here, this one is given the property id as its first
        // argument.
        labelProvider = new ComboBoxPropertySourceLabelProvider("event.name", eventTypes);
        descriptor = new ComboBoxPropertyDescriptor("event.name", propDisplay, eventTypes); 
        descriptor.setLabelProvider(labelProvider);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The event type to catch.");
        list.add(descriptor);
    }

    /** Gets the value of the property displayed in the property view for a flow item
     * @param propId unique id of the property to get.
     * 
     * @return Object object value of the property
     */
    protected Object getItemPropertyValue(String propId)
    {
        if(propId.equals("event.name")) {
            String eventTypeName = getFlowItem().getProperty(propId);
            // Only event.name is exposed; any other id returns null.
            return labelProvider.propStringToInteger(eventTypeName);
        }
        else{
            return null;
        }
    }
    
    /** Sets the value of the property and the event type the flow item refers to.
     * @param propId unique id of the property to set.
     * @param newValue value of the new property
     */
    protected void setItemPropertyValue(String propId, Object newValue)
    {
        if(propId.equals("event.name")){
            String eventTypeName = labelProvider.propIntToString(((Integer)(newValue)).intValue());
            // The event type reference is updated together with the stored name, so the two stay
            // in step.
            IEventType eventType = getApplicationFlow().getEventType(eventTypeName);
            ((EventTypeReference)getFlowItem()).setReferenceObject(eventType);
            // The name is written after the reference, so the stored property follows the
            // reference just set.
            getFlowItem().setProperty(propId, eventTypeName);
        }
    }

   /** Returns the label that should be displayed in the tree editor.
     * @return String tree label
     */
    public String getText() 
    {
        StringBuffer sb = new StringBuffer("Catch <event=\"");
        String name = getFlowItem().getProperty("event.name");
        // An empty event name shows as not set in the tree label.
        if (name.length() != 0) {
            sb.append(name);
        } 
        else {
            sb.append("not set");
        }
        sb.append("\">");
        return sb.toString();
    }
}
