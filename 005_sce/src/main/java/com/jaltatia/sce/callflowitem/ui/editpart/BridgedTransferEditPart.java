/*
 * Shows a bridged transfer flow item whose Name is also the name of an implicit variable that
 * holds the transfer result. It installs policies for implicit variables and their grammar slot
 * fields. It builds the property sheet from text, enum and variable/field/constant descriptor
 * groups, and adds the AACC options only while xfer.to.aacc is "true". addNotify makes sure a
 * newly added item gets a unique name and a matching implicit variable. setItemPropertyValue
 * renames that variable, normalises time units and passes other properties to the superclass.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.BridgedTransfer;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.GrammarSlotsEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * EditPart for BridgedTransfer.
 */
public class BridgedTransferEditPart extends FlowItemTreeEditPart {

    private static final String NEW_TRANSFER_NAME_PREFIX = "untitledBridgedTransfer";
    /**
     * In these enum tables the array position is the combo index, so "false" is index 0 and "true"
     * is index 1.
     */
    private static final String[] BIND_NAME_TO_NODE = new String[]{"false", "true"};
    private static final String[] CONVERT_ERRORS = new String[]{"false", "true"};
    private static final String[] TRANSFER_TO_AACC = new String[]{"false", "true"};
    private static final String[] TRANSFER_TO_AACC_PROTOCOL = new String[]{"SIP", "AML"};
    private static final String[] TRANSFER_TO_AACC_MODE = new String[]{"Shared UUI", "Service Provider"};

    public BridgedTransferEditPart(Object model) {
        super(model);
    }

    @Override
    protected void createEditPolicies() {
        super.createEditPolicies();
        installEditPolicy("ComponentEditPolicy", new ImplicitVariableComponentEditPolicy());
        installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());
        // The grammar slot policy is bound to the bridged transfer item type, given here as a
        // string id.
        installEditPolicy("implicitVariableField", new GrammarSlotsEditPolicy("com.jaltatia.sce.callflow.bridgedTransfer"));
    }

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

        addTextPropertyDescriptor(list, "Name", "Name",
                "The name of the variable that will store transfer result data.");
        addEnumPropertyDescriptor(list, "TransferAudio", getAudioPrompts(),
                "Transfer Audio", "The audio prompt to be played while transferring.");
        // Each group gives a variable, a field within that variable and a constant alternative for
        // the same setting.
        addVariablePropertyDescriptors(list,
                new FlowItemTreeEditPart.PropDescData("TimeoutConnect.var", "Connect Timeout Variable",
                "Variable that contains the time in seconds/milliseconds (s/ms) to wait for the transfer to connect."),
                new FlowItemTreeEditPart.PropDescData("TimeoutConnect.field", "Connect Timeout Field",
                "Complex variable field that contains the timeout value."),
                new FlowItemTreeEditPart.PropDescData("TimeoutConnect", "Connect Timeout",
                "The time in seconds(s) or milliseconds(ms) to wait while a connect is in progress before returning no answer"),
                false);
        addTextPropertyDescriptor(list, "MaxTime", "Maximum Time",
                "The maximum time in seconds(s) or milliseconds(ms) that the call is allowed to last.  Default is no limit (0s)");
        addVariablePropertyDescriptors(list,
                new FlowItemTreeEditPart.PropDescData("DestinationNumberVarID", "Destination Variable",
                "The name of the variable that will contain the destination number."),
                new FlowItemTreeEditPart.PropDescData("DestinationNumberVarFieldID", "Destination Variable Field",
                "The name of the variable field that contains the destination number if the variable is a complex variable."),
                new FlowItemTreeEditPart.PropDescData("DestinationNumberConst", "Destination Number",
                "The destination number.  If set, this overrides a variable destination."), false);
        addVariablePropertyDescriptors(list,
                new FlowItemTreeEditPart.PropDescData("xfer.aai.var", "AAI Variable",
                "The name of the variable that contains the application-to-application data."),
                new FlowItemTreeEditPart.PropDescData("xfer.aai.var.field", "AAI Variable Field",
                "The name of the variable field that contains the application-to-application data if the variable is a complex variable."),
                new FlowItemTreeEditPart.PropDescData("xfer.aai.const", "AAI Data",
                "Application-to-application constant data.  If set, this overrides the AAI variable."), false);
        addEnumPropertyDescriptor(list, "name.bound", BIND_NAME_TO_NODE,
                "Bind Name to Node", "Binds the name of this transfer variable with the name of the node; renaming the node will rename the transfer.");
        addEnumPropertyDescriptor(list, "xfer.convert.errors", CONVERT_ERRORS,
                "Convert Errors", "Converts error events into values that are stored into the transfer item name value variable field");
        addEnumPropertyDescriptor(list, "xfer.to.aacc", TRANSFER_TO_AACC, "Transfer to AACC",
                "Transfer the call to AACC");
        // The AACC properties appear only when the stored value is exactly "true". The sheet must
        // be rebuilt after toggling before they show or hide.
        IFlowItem model = (IFlowItem) getModel();
        if (model.getProperty("xfer.to.aacc").equals("true")) {
            addEnumPropertyDescriptor(list, "xfer.to.aacc.protocol", TRANSFER_TO_AACC_PROTOCOL, "Transfer Protocol",
                    "Protocol to use to transfer the call to AACC");
            addEnumPropertyDescriptor(list, "xfer.to.aacc.mode", TRANSFER_TO_AACC_MODE, "Transfer Mode",
                    "Shared UUI and Service Provider");
            // The UCID group passes null for the constant, so it offers only a variable and a
            // field.
            addVariablePropertyDescriptors(list,
                    new FlowItemTreeEditPart.PropDescData("xfer.to.aacc.ucid.var", "UCID Variable",
                    "The name of the variable that contains the application-to-application data."),
                    new FlowItemTreeEditPart.PropDescData("xfer.to.aacc.ucid.field", "UCID Variable Field",
                    "The name of the variable field that contains the application-to-application data if the variable is a complex variable."), null, false);
        }
    }

    @Override
    protected void setItemPropertyValue(String propId, Object value) {

        BridgedTransfer transfer = (BridgedTransfer) getModel();

        // The name is not stored directly. It goes through renameImplicitVariable so the implicit
        // variable tied to this item is renamed along with it.
        if (propId.equals("Name")) {
            // the property is the transfer result variable (aka transfer name)
            renameImplicitVariable((String) value, true);

        } else if (propId.equals("TimeoutConnect") || propId.equals("MaxTime")) {

            String time = (String) value;
            // A missing unit defaults to seconds: "30" becomes "30s", while "500ms" and "2s" stay
            // as they are. An empty string is stored empty, with no unit added.
            if (time.length() != 0) {
                // if no time unit specified, then assume 's'
                if (!time.endsWith("s") && !time.endsWith("ms")) {
                    time += "s";
                }
            }
            transfer.setProperty(propId, time);
        } else {
            // Every other property, including the enum and variable groups, is handled by the
            // superclass.
            super.setItemPropertyValue(propId, value);
        }
    }

    @Override
    protected String getImagePath() {
        return "bridgedtransfer.gif";
    }

    @Override
    public String getText() {

        BridgedTransfer xfer = (BridgedTransfer) getModel();
        StringBuffer sb = new StringBuffer("BridgedTransfer <name=\"");
        sb.append(xfer.getName());
        sb.append("\" to=\"");
        // A non-empty constant destination takes precedence over the variable destination.
        if (xfer.getProperty("DestinationNumberConst").length() != 0) {
            sb.append(xfer.getProperty("DestinationNumberConst"));
        } else {
            String name = xfer.getProperty("DestinationNumberVarID");
            if (name.length() != 0) {
                sb.append(name);
                String fieldName = xfer.getProperty("DestinationNumberVarFieldID");
                if (fieldName.length() != 0) {
                    sb.append(':');
                    sb.append(fieldName);
                }
            } else {
                sb.append("not set");
            }
        }
        // Example: name "xfer1", no constant, variable "dest", field "num" gives `BridgedTransfer
        // <name="xfer1" to="dest:num">`. With no destination at all, it gives `to="not set"`.
        sb.append("\">");
        return sb.toString();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        IFlowItem flowItem = getFlowItem();
        // An empty Name marks a newly added item. It gets a unique name built from the prefix
        // before the add-variable request is made, so the request carries a model that already has
        // its name.
        if (flowItem.getProperty("Name").length() == 0) {
            flowItem.setProperty("Name", getUniqueItemName(NEW_TRANSFER_NAME_PREFIX));
            refreshVisuals();
            // If the name is already set but its implicit variable does not exist, only the
            // variable is recreated and the name is kept.
            performRequest(new ImplicitVariableRequest("add variable",
                    (IImplicitVariable) getModel()));
        } else if (!implicitVariableExists()) {
            // recreate the implicit variable when it is missing
            performRequest(new ImplicitVariableRequest("add variable",
                    (IImplicitVariable) getModel()));
        }
    }
}
