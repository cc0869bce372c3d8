/*
 * Adapts a throw flow item to the property sheet and tree label. The thrown event is chosen from a
 * combo of the application's event types, and the optional threshold and message can each come
 * from a constant or a variable field. addPropertyDescriptors creates the label provider that the
 * getter and setter use to convert between event names and combo indexes, so it must run before
 * either of them handles "event.name". The threshold is hidden in both the property sheet and the
 * label when the item's parent is a Link or a ReturnEvent.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.EventTypeReference;
import com.jaltatia.sce.callflow.internal.flowitem.Link;
import com.jaltatia.sce.callflow.internal.flowitem.ReturnEvent;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Throw EditPart
 *
 */
public class ThrowEditPart extends FlowItemTreeEditPart {

    /**
     * Set only in addPropertyDescriptors, from the current event type names; the getter and setter
     * read it for the event property.
     */
    private ComboBoxPropertySourceLabelProvider eventLabelProvider;

    /**
     * Constructs a new instance.
     * @param model the model.
     * */
    public ThrowEditPart(Object model) {
        super(model);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    @Override
    protected String getImagePath() {
        return "throw.gif";
    }

    @Override
    /**
     * @param list
     *            The list of property descriptors to be displayed in the UI.
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        final String[] eventTypes = getEventTypes();
        eventLabelProvider = new ComboBoxPropertySourceLabelProvider(
                eventTypes);

        PropertyDescriptor eventList = new ComboBoxPropertyDescriptor(
                "event.name", "Event", eventTypes);
        eventList.setLabelProvider(eventLabelProvider);
        // Keeps the event property out of the property sheet when several elements are selected
        // together.
        eventList.setAlwaysIncompatible(true);
        eventList.setDescription("The event type to throw.");
        list.add(eventList);

        boolean showThreshold = true;
        // The same parent test is repeated in getText, so a change here needs the matching change
        // there.
        IFlowItem parent = getFlowItem().getParent();
        if( parent instanceof Link || 
                parent instanceof ReturnEvent){
            // don't show thresholds in these two cases
            showThreshold = false;
        }
        
        if( showThreshold ){
            addVariablePropertyDescriptors(
                    list,
                    new PropDescData(
                            "threshold.var", "Threshold Variable",
                            "The name of the variable that contains the threshold value."),
                    new PropDescData(
                            "threshold.field",
                            "Threshold Variable Field",
                            "The name of the variable field that contains the threshold value if the variable is a complex variable."),
                    new PropDescData(
                            "ActivateIteration",
                            "Threshold",
                            "The number of times to handle the event regularily before throwing the event."),
                    false);
        }
        
        addVariablePropertyDescriptors(list,
                new PropDescData(
                        "message.var", "Message Variable",
                        "The variable containing the message about the event being thrown."),
                new PropDescData(
                        "message.field",
                        "Message Field",
                        "The variable field containing the message about the event being thrown."),
                new PropDescData(
                        "message",
                        "Message",
                        "A message providing additional context about the event being thrown."),
                false);
    }

    @Override
    /**
     * Returns the integer index of the eventy type name.
     *
     * @param propId
     *            the id of the updated property.
     */
    protected Object getItemPropertyValue(final String propId) {
        if (propId.equals("event.name")) {
            String eventTypeName = getFlowItem()
                    .getProperty(propId);
            // Returns the combo index that the label provider gives for the stored event name.
            return eventLabelProvider.propStringToInteger(eventTypeName);
        }
        return super.getItemPropertyValue(propId);
    }

    @Override
    /**
     * Sets the event type from the integer index of the event type name.
     *
     * @param propId
     *            the id of the updated property.
     * @param value
     *            the index of the event type name.
     */
    protected void setItemPropertyValue(String propId, Object value) {
        if (propId.equals("event.name")) {
            // Turns the combo index back into an event type name, looks up the matching event type
            // in the application flow, and stores both the reference and the name on the item.
            String eventTypeName = eventLabelProvider
                    .propIntToString((Integer) value);
            IEventType eventType = getApplicationFlow().getEventType(
                    eventTypeName);

            ((EventTypeReference) getFlowItem())
                    .setReferenceObject(eventType);
            ((EventTypeReference) getFlowItem()).setProperty(propId, eventTypeName);
        }
        // Runs for every property, including the event property after it has been stored above,
        // and passes the value as received.
        super.setItemPropertyValue(propId, value);
    }

    @Override
    /** returns the string to display in the editor graph. */
    public String getText() {
        // Example: event "timeout" with no threshold constant or variable and no message gives
        // Throw <event="timeout", threshold="0">; an empty event name shows as "not set".
        StringBuilder sb = new StringBuilder("Throw <event=\"");
        String tmp = getFlowItem().getProperty(
                "event.name");
        if (tmp.length() != 0) {
            sb.append(tmp);
        } else {
            sb.append("not set");
        }
        
        boolean showThreshold = true;
        IFlowItem parent = getFlowItem().getParent();
        if( parent instanceof Link || 
                parent instanceof ReturnEvent){
            // don't show thresholds in these two cases
            showThreshold = false;
        }
        if( showThreshold ){
            sb.append("\", threshold=\"");
            // When neither a threshold constant nor a threshold variable is set, the threshold
            // shows as 0.
            if (getFlowItem().getProperty("ActivateIteration").length() == 0
                    && getFlowItem().getProperty(
                            "threshold.var").length() == 0) {
                sb.append(0);
            } else {
                appendVarOrConstantToLabel(sb, "ActivateIteration",
                        "threshold.var",
                        "threshold.field");
            }
        }

        // Append the message, one way or another
        tmp = getFlowItem().getProperty("message");
        // A message constant takes precedence over a message variable; a constant of 60 characters
        // is shown as its first 50 characters followed by "...".
        if (tmp.length() != 0) {
            sb.append("\", message=\"");
            if (tmp.length() <= 50) {
                sb.append(tmp);
            } else {
                sb.append(tmp.substring(0, 50));
                sb.append("...");
            }
        } else {
            // Without a constant, the message part appears only when a message variable is set;
            // otherwise it is left out entirely.
            tmp = getFlowItem().getProperty(
                    "message.var");
            if (tmp.length() != 0) {
                sb.append("\", message=\"");
                appendVarOrConstantToLabel(sb, "message",
                        "message.var",
                        "message.field");
            }
        }
        // Closes the quote of whichever part was written last.
        sb.append("\">");
        return sb.toString();
    }
}
