/*
 * Presents BlindTransfer flow items in the tree editor and the property sheet. Its Name is an
 * implicit variable: implicit-variable edit policies are installed, renames go through
 * renameImplicitVariable, and addNotify makes sure a new or loaded item has a name and a
 * registered variable. The properties cover destination and AAI data as a variable, a field or a
 * constant, plus a name-binding flag. An AACC flag adds protocol, mode and UCID options only when
 * it is true.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.BlindTransfer;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class BlindTransferEditPart extends FlowItemTreeEditPart {
    /**
     * Prefix passed to getUniqueItemName when a newly added transfer has no name yet.
     */
    private final static String NEW_TRANSFER_NAME_PREFIX = "untitledBlindTransfer";
    
    /**
     * Choice lists for the enum descriptors; the AACC flag is later compared with the string true.
     */
    private final static String[] BIND_NAME_TO_NODE = {"false", "true"};
    private final static String[] TRANSFER_TO_AACC = {"false", "true"};
    private final static String[] TRANSFER_TO_AACC_PROTOCOL = {"SIP", "AML"};
    private final static String[] TRANSFER_TO_AACC_MODE = {"Shared UUI", "Service Provider"};

    public BlindTransferEditPart(Object model) {
        super(model);
    }    
    
    @Override
    protected void createEditPolicies() {
        super.createEditPolicies();
        // Installing under COMPONENT_ROLE replaces whatever policy the superclass put in that
        // role.
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new ImplicitVariableComponentEditPolicy());
        installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());  
    }

    @Override
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        /*
         * Implicit Variable Name.
         */
        addTextPropertyDescriptor(list, "Name", "Name", "The name of the variable that will store transfer result data.");
        
        /*
         * Transfer Destination Variable.
         */
        addVariablePropertyDescriptors(
                list, 
                new PropDescData( "DestinationNumberVarID", "Destination Variable",  "The name of the variable that will contain the destination number."), 
                new PropDescData( "DestinationNumberVarFieldID", "Destination Variable Field", "The name of the variable field that contains the destination number if the variable is a complex variable."), 
                new PropDescData( "DestinationNumberConst", "Destination Number", "The destination number.  If set, this overrides a variable destination."), 
                false);   
        

        /*
         * Transfer AAI Variable.
         */
        addVariablePropertyDescriptors(
                list, 
                new PropDescData("xfer.aai.var", "AAI Variable", "The name of the variable that contains the application-to-application data."), 
                new PropDescData("xfer.aai.var.field", "AAI Variable Field", "The name of the variable field that contains the application-to-application data if the variable is a complex variable."), 
                new PropDescData("xfer.aai.const", "AAI Data", "Application-to-application constant data.  If set, this overrides the AAI variable."), 
                false);
                       
        
        addEnumPropertyDescriptor(list, "name.bound", BIND_NAME_TO_NODE, "Bind Name to Node", "Binds the name of this transfer variable with the name of the node; renaming the node will rename the transfer.");
        addEnumPropertyDescriptor(list, "xfer.to.aacc", TRANSFER_TO_AACC, "Transfer to AACC", "Transfer the call to AACC");
        // The model is read while the descriptors are built, so the AACC options follow the flag's
        // value at that moment.
        IFlowItem model = (IFlowItem)getModel();
        
        // The AACC sub-options are listed only while xfer.to.aacc holds exactly true; with false
        // they are absent from the sheet.
        if(model.getProperty("xfer.to.aacc").equals(Boolean.TRUE.toString())){
            addEnumPropertyDescriptor(list, "xfer.to.aacc.protocol", TRANSFER_TO_AACC_PROTOCOL, "Transfer Protocol", "Protocol to use to transfer the call to AACC");
            addEnumPropertyDescriptor(list, "xfer.to.aacc.mode", TRANSFER_TO_AACC_MODE, "Transfer Mode", "Shared UUI and Service Provider");
            addVariablePropertyDescriptors(
                    list, 
                    new PropDescData("xfer.to.aacc.ucid.var", "UCID Variable", "The name of the variable that contains the application-to-application data."), 
                    new PropDescData("xfer.to.aacc.ucid.field", "UCID Variable Field", "The name of the variable field that contains the application-to-application data if the variable is a complex variable."), 
                    null, 
                    false);
        }
    }
    
    @Override
    protected void setItemPropertyValue(String propId, Object value) {
        // Name changes go to renameImplicitVariable instead of being stored directly, and all
        // other ids use the inherited setter.
        if(propId.equals("Name")){
            renameImplicitVariable((String)value, true);    
        }else{
            super.setItemPropertyValue(propId, value);
        }        
    }
    
    @Override
    protected String getImagePath() { 
        return "blindtransfer.gif"; 
    }

    @Override
    public String getText() {
        BlindTransfer xfer = (BlindTransfer)getModel();
        // Produces a label such as BlindTransfer <name="xfer" to="...">, with the to part filled
        // from the destination constant or variable property ids.
        StringBuilder sb = new StringBuilder("BlindTransfer <name=\""); //$NON-NLS-1$
        sb.append(xfer.getName());
        sb.append("\" to=\"");
        appendVarOrConstantToLabel(sb, "DestinationNumberConst", "DestinationNumberVarID", "DestinationNumberVarFieldID");
        sb.append("\">"); //$NON-NLS-1$
        return sb.toString();
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        IFlowItem flowItem = getFlowItem();
        // An empty name marks an unnamed item: it gets a unique name, its label is refreshed, and
        // only then is the add-variable request sent, so the request carries that name.
        if(flowItem.getProperty("Name").length() == 0){
            flowItem.setProperty("Name", getUniqueItemName(NEW_TRANSFER_NAME_PREFIX));
            refreshVisuals(); 
            performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable)getModel()));
        }else if(!implicitVariableExists()){
            performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable)getModel()));
        }
    }   
}
