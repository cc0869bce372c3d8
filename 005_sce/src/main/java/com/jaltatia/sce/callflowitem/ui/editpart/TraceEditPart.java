package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Trace;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * TraceEditPart is the GUI part of the TraceFlowItem.
 * 
 * TraceEditPart is an implementation of the EditPart that controls a GUI
 * representation of a Trace flow Item.
 */
public class TraceEditPart extends FlowItemTreeEditPart {

    /**
     * Display names; their positions must match Trace.TRACE_PRIORITIES, because an index found in
     * one array is used to read the other.
     */
    private static final String[] PRIORITIES = { "Fatal", "Error", "Warning",
            "Info", "Debug" };

    /**
     * Constructor for TraceEditPart
     * 
     * @param model
     *            Trace flow item.
     */
    public TraceEditPart(Object model) {
        super(model);
    }

    /**
     * Gets the image path and name for this editpart.
     * 
     * @return the image.
     */
    protected String getImagePath() {
        return "trace.gif";
    }

    /**
     * Populate the properties tab.
     * 
     * @param list
     *            property list.
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        addEnumPropertyDescriptor(list, "trace.priority", PRIORITIES,
                "Priority", "The priority of the log item.");
        addTextPropertyDescriptor(list, "trace.text", "Text",
                "The text for the debug trace");
        // Passing null adds only the variable and field descriptors, with no constant alternative.
        addVariablePropertyDescriptors(list, new PropDescData(
                "trace.varId",
                "Variable",
                "The name of the varable for the debug trace"), new PropDescData(
                "trace.fieldId", "Variable Field",
                "The name of the complex varable field for the debug trace"),
                null);
    }

    /**
     * Update the properties tab.
     * 
     * @param propId
     *            property to be updated.
     * @return the value of the property.
     */
    protected Object getItemPropertyValue(String propId) {
        IFlowItem flowitem = (IFlowItem) getModel();

        if (propId.equals("trace.priority")) {
            Integer result = null;
            String val = flowitem.getProperty(propId);
            for (int i = 0; i < Trace.TRACE_PRIORITIES.length; i++) {
                if (val.equals(Trace.TRACE_PRIORITIES[i])) {
                    result = new Integer(i);
                    break;
                }
            }
            if (result == null) {
                // An unknown or empty priority shows as index 4, Debug, matching the default in
                // getText.
                result = new Integer(4);
            }

            return result;
        } else {
            return super.getItemPropertyValue(propId);
        }
    }

    /**
     * Update the properties tab.
     * 
     * @param propId
     *            property to be updated.
     * @param value
     *            the updated property.
     */
    protected void setItemPropertyValue(String propId, Object value) {
        IFlowItem flowitem = (IFlowItem) getModel();

        if (propId.equals("trace.priority")) {
            // The combo index is mapped back through Trace.TRACE_PRIORITIES, so the stored values
            // follow that array and not PRIORITIES.
            flowitem.setProperty(propId, Trace.TRACE_PRIORITIES[((Integer) value)
                    .intValue()]);
        } else {
            super.setItemPropertyValue(propId, value);
        }
    }

    /**
     * The text to display on the box.
     * 
     * @return the string to be displayed.
     */
    public String getText() {
        IFlowItem flow = (IFlowItem) getModel();
        StringBuffer sb = new StringBuffer("Trace <text=\"");
        sb.append(flow.getProperty("trace.text"));
        sb.append("\" variable=\"");
        sb.append(flow.getProperty("trace.varId"));
        // The field is added as variable:field only when one is set, for example "caller:name".
        if (flow.getProperty("trace.fieldId").length() != 0) {
            sb.append(':');
            sb.append(flow.getProperty("trace.fieldId"));
        }
        sb.append("\" priority=\"");
        String pri = PRIORITIES[4]; // Debug, which is the default.
        String tmp = flow.getProperty("trace.priority");
        // There is no break, so if stored values repeated, the last match would win.
        for (int i = 0; i < Trace.TRACE_PRIORITIES.length; i++) {
            if (Trace.TRACE_PRIORITIES[i].equals(tmp)) {
                pri = PRIORITIES[i];
            }
        }
        sb.append(pri);
        sb.append("\">");
        return sb.toString();
    }
}
