/*
 * Adapts a text-area input flow item to the property sheet and tree label. It adds textset label,
 * required, rows and cols properties to the implicit-variable input field properties of the
 * superclass. The required flag is stored in the model as "No" or "Yes", but the property sheet
 * sees it as an index into REQUIRED, so getItemPropertyValue and setItemPropertyValue convert in
 * opposite directions. Rows and cols entries go through validateNumProp before they reach the
 * superclass. A rejected entry leaves the model unchanged and shows one error dialog.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.TextAreaInputField;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class TextAreaInputFieldEditPart extends WebInputFieldImplicitVariableEditPart {

    /**
     * Order matters: each string's position is the combo index the property sheet uses, so "No" is
     * 0 and "Yes" is 1.
     */
    private static final String[] REQUIRED = {
        "No", "Yes"
    };

    /**
     * Required attribute. Defaults to No.
     * @param model The model.
     */
    public TextAreaInputFieldEditPart(Object model) {
        super(model);

        // Fills an empty required property with "No", so after construction the model holds one of
        // the REQUIRED strings.
        IFlowItem flowitem = (IFlowItem) model;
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

        addEnumPropertyDescriptor(
                list,
                "required", REQUIRED, "Required",
                "Indicate if the field requires input");
        addTextPropertyDescriptor(list, "rows",
                "Number of Rows", "Indicate how high the text area should be");
        addTextPropertyDescriptor(list, "cols",
                "Number of COLS", "Indicate how wide the text area should be");
    }

    protected Object getItemPropertyValue(String propId) {
        IFlowItem flowitem = (IFlowItem) getModel();
        Object result = null;

        // Converts the stored string to its REQUIRED index, e.g. "Yes" gives 1; any string not in
        // REQUIRED reads as 0, that is "No".
        if (propId.equals("required")) {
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
        } else {
            result = super.getItemPropertyValue(propId);
        }

        return result;
    }

    protected void setItemPropertyValue(String propId, Object value) {
        IFlowItem flowitem = (IFlowItem) getModel();

        if (propId.equals("required")) {
            // Expects an Integer index of 0 or 1 and stores the matching string, e.g. 1 stores
            // "Yes".
            flowitem.setProperty(propId, REQUIRED[((Integer) value).intValue()]);
        } else if (propId.equals("rows")) {
            if (validateNumProp(value)) {
                super.setItemPropertyValue(propId, value);
            } else {
                // While an error dialog is open, further invalid rows or cols entries are dropped
                // without opening a second dialog; the flag is cleared once the modal dialog
                // returns.
                if (!dialogOpened) {
                    dialogOpened = true;
                    MessageDialog.openError(
                            getViewer().getControl().getShell(),
                            "Illegal value",
                            "Number of rows must be a positive number");
                    dialogOpened = false;
                }

                // Returning here keeps the previous rows value, because the superclass setter is
                // never reached.
                return;
            }
        } else if (propId.equals("cols")) {
            if (validateNumProp(value)) {
                super.setItemPropertyValue(propId, value);
            } else {
                if (!dialogOpened) {
                    dialogOpened = true;
                    MessageDialog.openError(
                            getViewer().getControl().getShell(),
                            "Illegal value",
                            "Number of cols must be a positive number");
                    dialogOpened = false;
                }

                return;
            }
        } else {
            super.setItemPropertyValue(propId, value);
        }
    }

    /**
     * Shared by the rows and cols branches of setItemPropertyValue; it is true only while an error
     * dialog is showing.
     */
    boolean dialogOpened;

    /**
     * Accepts an empty entry and any non-negative integer: "", "0" and "12" pass, while "-3" fails
     * the sign check and "abc" fails parsing.
     */
    private boolean validateNumProp(Object value) {
        try {
            if (!value.toString().equals("")) {
                int num = Integer.parseInt(value.toString());
                if (num < 0) {
                    return false;
                }
            }

            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getText() {
        // Builds the tree label, e.g. name "comments", rows 4 and cols 40 give TextArea Input
        // <name="comments" rows="4" cols="40">; an empty name shows as "not set".
        StringBuffer sb = new StringBuffer("TextArea Input <name=\"");

        TextAreaInputField flow = (TextAreaInputField) getModel();
        if (flow.getName().length() != 0) {
            sb.append(flow.getName());
        } else {
            sb.append("not set");
        }
        sb.append("\" rows=\"");
        sb.append(flow.getNumRows());
        sb.append("\" cols=\"");
        sb.append(flow.getNumCols());
        sb.append("\">");

        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    protected String getImagePath() {
        return "multiline.png";
    }
}
