package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ui.config.CSHelpMap;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.CreateNotifyEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.ImpVarContainerPasteNotifyEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableContainerEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.TemplateNodeEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableFieldEditPolicy;
import com.jaltatia.sce.core.IContextHelp;

import java.util.HashMap;
import java.util.Map;

/**
 * The controller for a form (e.g. data collection, transfers, mpsdev, etc.) node.
 */
public class FormEditPart extends FlowNodeEditPart {

    // The mapping of icon names to custom CSHelpIDs
    private static final Map<String, String> ICON_CSHELPID_MAP =
    new HashMap<String, String>(6);

    // Create icon name map.
    static {
        // Keys must match the "FlowNodeEditPart.WidgetIcon" property exactly. Icons with no entry
        // fall back to this class's name as the help key.
        ICON_CSHELPID_MAP.put("announce.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.announce");
        ICON_CSHELPID_MAP.put("blindtransfer.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.blindtransfer");
        ICON_CSHELPID_MAP.put("bridgedtransfer.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.bridgedtransfer");
        ICON_CSHELPID_MAP.put("consulttransfer.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.consulttransfer");
        ICON_CSHELPID_MAP.put("aaccblindtransfer.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.aaccblindtransfer");
        ICON_CSHELPID_MAP.put("aaccbridgedtransfer.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.aaccbridgedtransfer");
        ICON_CSHELPID_MAP.put("aaccconsulttransfer.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.aaccconsulttransfer");
        ICON_CSHELPID_MAP.put("aaccamlblindtransfer.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.aaccamlblindtransfer");
        ICON_CSHELPID_MAP.put("aaccamlbridgedtransfer.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.aaccamlbridgedtransfer");
        ICON_CSHELPID_MAP.put("aaccamlconsulttransfer.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.aaccamlconsulttransfer");
        ICON_CSHELPID_MAP.put("promptandcollect.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.promptandcollect");
        ICON_CSHELPID_MAP.put("record.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.record");
        ICON_CSHELPID_MAP.put("object.gif", "com.jaltatia.sce.callflow.ui.editpart.FormEditPart.mpsdevapp");
    }

    // Enables secure fetch support for forms.
    public FormEditPart() {
        // Forms support secure fetch, while the other node types shown keep the base class
        // default.
        setSupportsSecureFetch(true);
    }

    /**
     * Retrieves the custom CSHelpID for the Form subclass type.
     * This method retrieves the custom CSHelpID for the Form subclass type, which
     * represents the type of Form this specific node represents, based on the
     * node's widget icon.
     * 
     * @return the CSHelpID for the subclass type represented by this node.
     */
    public String getFormSubClassType() {
        String formIcon = ((IAppFlowNode)getModel()).getProperty("FlowNodeEditPart.WidgetIcon");
        // A null or unmapped icon returns the generic FormEditPart id instead of null.
        String csid = ICON_CSHELPID_MAP.get(formIcon);
        return (csid != null) ?
            csid : FormEditPart.class.getName();
    }

    /**
     * Creates a context help adapter for this form edit part.
     * If the requested adapter class is IContextHelp,
     * the returned adapter supports binding a form subclass specific CSHelpID
     * to the editor area containing the form node.  The subclass specific CSHelpID
     * is determined using the icon map declared in this class which
     * acts as a lookup table to map a form's icon name to a CSHelpID.
     * 
     * @param adapter the adapter class which this method should return.
     * 
     * @return the adapter for this form edit part.
     */
    public Object getAdapter(Class adapter) {
        // Only IContextHelp gets a custom adapter. Every other class is delegated to super.
        if (adapter.equals(IContextHelp.class)) {
            return new IContextHelp() {
                public void bindContextHelp() {

                    // Retrieve the CSHelpBinding structure
                    CSHelpMap bindings = 
                        CSHelpMap.getInstance();
                    // The binding is resolved on each call, so a change to the node's icon alters
                    // the help that is bound. A null result would throw at the length check below.
                    String helpContextID = bindings.getCSHelpBindings(getFormSubClassType());

                    // Ensure CSHelpID is available
                    if (helpContextID.length() != 0) {
                        // When no binding is found, the empty id leaves the viewer control's
                        // existing help in place.
                        ContextHelpSystem.setHelp(getViewer().getControl(),
                            helpContextID);
                    }
                }
            };
        }
        return super.getAdapter(adapter);
    }

    /**
     * Creates the edit policies and roles for the form edit part.
     */
    protected void createEditPolicies() {
        super.createEditPolicies();

        // Implicit variable container edit policy install
        installEditPolicy("FlowNodeRole", new ImplicitVariableContainerEditPolicy());
        installEditPolicy("Implicit Variable Role", new ImplicitVariableEditPolicy());
        installEditPolicy(TemplateNodeEditPolicy.TEMPLATE_NODE_ROLE, new TemplateNodeEditPolicy());
        installEditPolicy(CreateNotifyEditPolicy.ROLE_POST_CREATE, new ImpVarContainerPasteNotifyEditPolicy());
        // Forms add an implicit variable field policy, beyond the policies the data node installs.
        installEditPolicy("implicitVariableField", new ImplicitVariableFieldEditPolicy());
    }

    /**
     * Returns the path to the generic form icon.
     * 
     * @return the path to the generic form icon.
     */
    protected String getImagePath() {
        return "form.gif";
    }
}
