/*
 * Adapts a single-line text input flow item to the property sheet and tree label. It adds textset
 * label, input type, required, minimum length and additional-properties entries to those of the
 * implicit-variable input field superclass. Type and required are stored as strings, but the
 * property sheet sees them as indexes into INPUT_TYPES and REQUIRED, so the getter and setter
 * convert in opposite directions. The minimum length is checked before it reaches the superclass.
 * A rejected entry leaves the model unchanged and shows one error dialog.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.TextInputField;
import com.jaltatia.sce.textsets.internal.TextsetController;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class TextInputFieldEditPart extends WebInputFieldImplicitVariableEditPart {
    
    /**
     * Static, so every instance shares it; it is non-empty only while the minimum-length error
     * dialog is open, and then holds the rejected text.
     */
    private static String invalid = "";
    /**
     * Array positions are the combo indexes, so "text" is 0 and, for example, "email" is 9.
     */
    private static final String[] INPUT_TYPES = {
        "text", "number", "date", "month", "week", "time", "datetime", "datetime-local", "range", "email", "tel", "url", "file", "password", "color"
    };

    private static final String[] REQUIRED = {
        "No", "Yes"
    };

    TextsetController tsetController;

    /**
     * @param model The model.
     */
    public TextInputFieldEditPart(Object model) {
        super(model);

        // Fills empty type and required properties with "text" and "No", the entries at index 0 of
        // their arrays.
        IFlowItem flowitem = (IFlowItem) model;
        if (flowitem.getProperty("type").length() == 0) {
            flowitem.setProperty("type", "text");
        }
        if (flowitem.getProperty("required").length() == 0) {
            flowitem.setProperty("required", "No");
        }

    }

    /**
     * @param list the list to add the properties to
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        super.addPropertyDescriptors(list);

        // Property descriptor for textsets
        addTextsetPropertyDescriptors(list, new PropDescData(
                "textset", "Textset for Label",
                "The name of the textset for the Label"),
                new PropDescData(
                        "textsettext", "Label ID",
                        "The name of the text in the textset for the Label"));

        addEnumPropertyDescriptor(list, "type", INPUT_TYPES,
                "Type", "The type of the input field");
        addEnumPropertyDescriptor(
                list,
                "required", REQUIRED, "Required",
                "Indicate if the field requires input");
        addTextPropertyDescriptor(list, "minlength",
                "Min Length", "Minimum length required");
        
        addTextPropertyDescriptor(list, "addition",
                "Additional Properties ( name=value separated by ',' )", "Add additional property pairs separated by ','");

    }

    protected Object getItemPropertyValue(String propId) {
        IFlowItem flowitem = (IFlowItem) getModel();

        Object result = null;

        // Maps the stored type string to its INPUT_TYPES index, e.g. "email" gives 9; an unknown
        // string reads as 0, "text".
        if (propId.equals("type")) {
            String val = flowitem.getProperty(propId);
            for (int i = 0; i < INPUT_TYPES.length; i++) {
                if (val.equals(INPUT_TYPES[i])) {
                    result = new Integer(i);
                    break;
                }
            }
            if (result == null) {
                result = new Integer(0);
            }
        } else if (propId.equals("required")) {
            // Same lookup for the required flag: "Yes" gives 1, and anything else, including "No",
            // gives 0.
            String val = flowitem.getProperty(propId);
            for (int i = 0; i < REQUIRED.length; i++) {
                if (val.equals(REQUIRED[i])) {
                    result = new Integer(i);
                    break;
                }
            }
            if (result == null) {
                result = new Integer(0);
            }
        } else  {
            result = super.getItemPropertyValue(propId);
        }

        return result;

    }

    protected void setItemPropertyValue(String propId, Object value) {
        IFlowItem flowitem = (IFlowItem) getModel();
        
        if (propId.equals("type")) {
            // Expects an in-range Integer index and stores the string at that position, e.g. 9
            // stores "email".
            flowitem.setProperty(propId, INPUT_TYPES[((Integer) value).intValue()]);
        } else if (propId.equals("required")) {
            flowitem.setProperty(propId, REQUIRED[((Integer) value).intValue()]);
        } else if (propId.equals("minlength")) {
            try {
                // An empty entry passes unchecked; a negative number is turned into a
                // NumberFormatException so it takes the same error path as non-numeric text such
                // as "abc".
                if (!value.toString().equals("")) {
                    int num = Integer.parseInt(value.toString());
                    if (num < 0) {
                        throw new NumberFormatException();
                    }
                }
                super.setItemPropertyValue(propId, value);
            } catch (NumberFormatException e) {
                // Opens the dialog only when no other rejection is in progress, so an invalid
                // entry made while the dialog is shown is dropped silently; the rejected value is
                // never stored.
                if (invalid.length()==0) {
                    invalid = value.toString();
                    MessageDialog.openError(getViewer().getControl().getShell(),
                                   "Illegal value", "Minimum length must be a positive number");
                    invalid = "";
                }
            }
        } else {
            super.setItemPropertyValue(propId, value);
        }
    }

    public String getText() {
        // Builds the tree label, e.g. name "q1" with type "email" gives Text Input <name="q1"
        // type="email">; an empty name shows as "not set".
        StringBuffer sb = new StringBuffer("Text Input <name=\"");
        TextInputField flow = (TextInputField) getModel();
        if (flow.getName().length() != 0) {
            sb.append(flow.getName());
        } else {
            sb.append("not set");
        }
        sb.append("\" type=\"");
        sb.append(flow.getType());
        sb.append("\">");
        return sb.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    protected String getImagePath() {
        return "htmlinput.ico";
        
    }

}
