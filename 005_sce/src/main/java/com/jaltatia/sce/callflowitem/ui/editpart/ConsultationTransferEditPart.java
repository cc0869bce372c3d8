/*
 * Tree edit part for a consultation transfer item, which also owns an implicit variable named
 * after the item. It lists the transfer settings in the property sheet. Because the list is
 * rebuilt from the current model, the AACC protocol, mode and UCID entries appear only while
 * xfer.to.aacc is "true". Renaming goes through renameImplicitVariable, the connect timeout is
 * normalised to carry a unit, and all other properties fall through to the superclass. When the
 * part is added to the tree, it makes sure the item has a name and, through an
 * ImplicitVariableRequest, asks for the implicit variable to be added when needed.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.ConsultationTransfer;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class ConsultationTransferEditPart extends FlowItemTreeEditPart {
    /**
     * Prefix used to generate names for new transfers
     */
    private static final String NEW_TRANSFER_NAME_PREFIX = "untitledConsultationTransfer";
    /**
     * These arrays supply the choices for the enum entries below; the two-valued ones list "false"
     * before "true".
     */
    private static final String [] BIND_NAME_TO_NODE = new String [] {"false", "true"};
    private static final String [] CONVERT_ERRORS = new String [] {"false", "true"};
    private static final String [] TRANSFER_TO_AACC = new String [] {"false", "true"};
    /**
     * The protocol and mode choices are offered only while the AACC transfer flag is on.
     */
    private static final String [] TRANSFER_TO_AACC_PROTOCOL = new String [] {"SIP", "AML"};
    private static final String [] TRANSFER_TO_AACC_MODE = new String [] {"Shared UUI", "Service Provider"};
    
    public ConsultationTransferEditPart(Object model) {
        super(model);
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
     */
    protected void createEditPolicies() {
        super.createEditPolicies();
        // These two policies are installed after the inherited ones, and GEF replaces any policy
        // already registered under the same role.
        installEditPolicy("ComponentEditPolicy", new ImplicitVariableComponentEditPolicy());
        installEditPolicy("Implicit Variable Role", 
            new ImplicitVariableEditPolicy());
    }

    protected void addPropertyDescriptors(List<IPropertyDescriptor> propertyDescriptors) {
        addTextPropertyDescriptor(propertyDescriptors,"Name","Name",
            "The name of the variable that will store transfer result data.");

        // The audio choices are read from getAudioPrompts each time the sheet is built.
        addEnumPropertyDescriptor(propertyDescriptors, "TransferAudio", getAudioPrompts(),
            "Transfer Audio", "The audio prompt to be played while transferring.");

        // Each variable group lets the value come from a variable, from a complex-variable field
        // or from a constant.
        addVariablePropertyDescriptors(propertyDescriptors, new PropDescData("TimeoutConnect.var",
            "Connect Timeout Variable", "Variable that contains the time in seconds/milliseconds (s/ms) " +
            		"to wait for the transfer to connect."), 
            new PropDescData("TimeoutConnect.field", "Connect Timeout Field", 
                "Complex variable field that contains the timeout value."),
            new PropDescData("TimeoutConnect", "Connect Timeout", "The time in seconds(s) or milliseconds(ms) to wait while a connect is in progress before returning no answer"),false);

        addVariablePropertyDescriptors(propertyDescriptors, new PropDescData(
            "DestinationNumberVarID", "Destination Variable",
            "The name of the variable that will contain the destination number."), 
            new PropDescData("DestinationNumberVarFieldID","Destination Variable Field",
            "The name of the variable field that contains the destination number if the variable is a complex variable."), 

            new PropDescData("DestinationNumberConst","Destination Number",
            "The destination number.  If set, this overrides a variable destination."), false);

        addVariablePropertyDescriptors(propertyDescriptors, new PropDescData(
            "xfer.aai.var", "AAI Variable",
            "The name of the variable that contains the application-to-application data."), 
            new PropDescData("xfer.aai.var.field","AAI Variable Field",
            "The name of the variable field that contains the application-to-application data if the variable is a complex variable."), 

            new PropDescData("xfer.aai.const","AAI Data",
            "Application-to-application constant data.  If set, this overrides the AAI variable."), false);


        addEnumPropertyDescriptor(propertyDescriptors, "name.bound", BIND_NAME_TO_NODE,
            "Bind Name to Node", "Binds the name of this transfer variable with the name of the node; " +
            		"renaming the node will rename the transfer.");

        addEnumPropertyDescriptor(propertyDescriptors, "xfer.convert.errors", CONVERT_ERRORS,
            "Convert Errors", "Converts error events into values that are stored" +
            " into the transfer item name value variable field");

        addEnumPropertyDescriptor(propertyDescriptors, "xfer.to.aacc", TRANSFER_TO_AACC,
           "Transfer to AACC", "Transfer the call to AACC");
        
        IFlowItem model = (IFlowItem) getModel();
        // The AACC entries are included only when the stored flag reads exactly "true"; any other
        // value, including an empty one, leaves them out.
        if (model.getProperty("xfer.to.aacc").equals("true")) {
            addEnumPropertyDescriptor(propertyDescriptors, "xfer.to.aacc.protocol", TRANSFER_TO_AACC_PROTOCOL,
                "Transfer Protocol", "Protocol to use to transfer the call to AACC");
            addEnumPropertyDescriptor(propertyDescriptors, "xfer.to.aacc.mode", TRANSFER_TO_AACC_MODE,
                "Transfer Mode", "Shared UUI and Service Provider");             
            // The UCID group passes null where the other groups pass a constant entry.
            addVariablePropertyDescriptors(propertyDescriptors, new PropDescData(
                "xfer.to.aacc.ucid.var", "UCID Variable",
                "The name of the variable that contains the application-to-application data."), 
                new PropDescData("xfer.to.aacc.ucid.field","UCID Variable Field",
                    "The name of the variable field that contains the application-to-application data if the variable is a complex variable."), 
                null, false);
        }
    }

    protected void setItemPropertyValue(String id, Object value) {
        if (id.equals("Name")) {
            // The rename goes through the implicit-variable helper instead of writing the property
            // directly, and the method returns so the superclass does not store it a second time.
            this.renameImplicitVariable((String) value, true);
            return;
        } else if (id.equals("TimeoutConnect")) {
            String time = (String) value;
            // A non-empty timeout without a unit gets seconds appended: "30" is stored as "30s",
            // while "500ms" and "5s" are kept as they are; an empty value is stored empty.
            if (time.length() != 0) {
                if (!time.endsWith("s") && !time.endsWith("ms"))
                    time += "s";
            }
            ConsultationTransfer xfer = (ConsultationTransfer) getModel();
            xfer.setProperty(id, time);
            return;
        }
        // All other ids, including the enum and variable entries, use the inherited handling.
        super.setItemPropertyValue(id, value);
    }

    protected String getImagePath() {
        return "consulttransfer.gif";
    }

    public String getText() {
        ConsultationTransfer xfer = (ConsultationTransfer) getModel();
        StringBuffer sb = new StringBuffer("Consultation Transfer <name=\"");
        sb.append(xfer.getName());
        sb.append("\" to=\"");
        // A constant destination takes precedence over the variable; with no constant, variable
        // "caller" with field "phone" shows as to="caller:phone", and with neither the label reads
        // to="not set".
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
        sb.append("\">");
        return sb.toString();
    }
    
    public void addNotify() {
        super.addNotify();

        // Auto set default property value for this creation tool
        IFlowItem flowItem = this.getFlowItem();
        // A freshly created item first gets a unique name from the prefix, so the implicit
        // variable is requested under that name.
        if (flowItem.getProperty("Name").length() == 0) {
            // Automatically set the name of the item to the
            // name retrieved from the name generator
            String uniqueName = getUniqueItemName(NEW_TRANSFER_NAME_PREFIX);
            flowItem.setProperty("Name", uniqueName);
            this.refreshVisuals();
            performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable) getModel()));
        }
        else if (!implicitVariableExists()) {
            // An item that already has a name requests the implicit variable only when
            // implicitVariableExists reports none, so the variable is not added twice.
            performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable) getModel()));
        }
    }
}
