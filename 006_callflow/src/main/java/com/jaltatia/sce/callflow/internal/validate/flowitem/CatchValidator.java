/*
 * Validates a Catch flow item, adding its own checks to those inherited from
 * EventHandlerValidator, which validate runs first. It then requires an event type and rejects a
 * child Throw that throws that same event type. For disconnect handlers, it also rejects any GoTo
 * child that refers to a Disconnect node. Each problem adds an error marker. The checks read the
 * item's event.name property and its child items but change nothing.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.appflow.Disconnect;
import com.jaltatia.sce.callflow.internal.flowitem.Catch;
import com.jaltatia.sce.callflow.internal.flowitem.GoTo;
import com.jaltatia.sce.callflow.internal.flowitem.Throw;

import java.util.Iterator;

/**
 * Validator that checks that Catch items are valid.
 */
class CatchValidator extends EventHandlerValidator {
    
    /**
     * Property value that indicates a disconnect event handler.
     */
    private static final String VXML_DISCONNECT_START =
        "connection.disconnect";

    public void validate() {
        super.validate();
        validateEventTypeSet();
        validateNoCircularEvents();
        validateLegalNextNode();
    }

    /**
     * Disconnect event handlers may not go to a Disconnect node.
     */
    private void validateLegalNextNode() {
        String eventName = getFlowObject().getProperty("event.name");
        // This is a prefix match, so connection.disconnect itself and any longer name beginning
        // with it are both treated as disconnect handlers.
        if (eventName.startsWith(VXML_DISCONNECT_START)) {
            Iterator<IFlowItem> it = ((IFlowItem) getFlowObject())
                    .childIterator();
            while (it.hasNext()) {
                IFlowItem child = it.next();
                // Only GoTo children are inspected, through the object they refer to. A GoTo with
                // no target is skipped, and each offending GoTo adds its own marker.
                if (child instanceof GoTo) {
                    IFlowObject next =
                        ((IFlowObjectReference) child).getReferenceObject();
                    if (next != null && next instanceof Disconnect ) {
                        // This check uses the bare node Name as its location, not
                        // getLocationString.
                        String location = 
                            ((IFlowItem) getFlowObject()).getRoot().getFlowNode().
                            getProperty("Name");
                        String problemMsg = new StringBuilder()
                            .append("Illegal next node: Disconnect event handlers ")
                            .append("cannot connect to a Disconnect node. ")
                            .append("Connect instead to data nodes for post-hangup ")
                            .append("processing or the End/Return node.")
                            .toString();
                        createMarkerForFlowObject(
                            "com.jaltatia.sce.core.validmarker",
                            location, problemMsg, getFlowObject());
                    }
                }
            }
        }      
    }
    
    /**
     * Checks that a Catch has an event type set.
     */
    private void validateEventTypeSet() {
        String eventName = getFlowObject().getProperty("event.name");
        if (eventName.length() == 0) {
            String prob = "The event type has not been set";
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",
                    getLocationString(), prob, getFlowObject());
        }
    }


    /**
     * Checks to insure that the Catch does not have a Throw
     * item as a child which throws the same event type.
     */
    private void validateNoCircularEvents() {
        // The cast requires the validated object to be a Catch.
        Catch catchItem = (Catch)getFlowObject();
        String eventName = catchItem.getProperty("event.name");
        // With no event type there is nothing to compare, and validateEventTypeSet has already
        // reported that case.
        if (eventName.length() == 0) {
            return;
        }
        for (Iterator iter = catchItem.childIterator(); iter.hasNext();) {
            IFlowItem child = (IFlowItem)iter.next();
            // Names are compared exactly and only direct children are examined. For example, a
            // Catch for myevent with two child Throws of myevent gets two markers.
            if(child instanceof Throw &&
                    child.getProperty("event.name").equals(eventName)) {
                String prob =
                    "Catch cannot have a child Throw item that throws " +
                    "the same event type.  ";
                    createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",
                        getLocationString(), prob, getFlowObject());
            }
        }
        
    }
}
