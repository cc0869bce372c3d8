/*
 * Presents a module input parameter in the call-flow tree and keeps its name in step with an
 * implicit variable. An input either has a name, and owns an implicit variable of that name, or
 * has an empty name and is bound to an existing project variable and field.
 * ImplicitVariableRequest objects and the rename and delete helpers create, rename or remove the
 * owned variable. addNotify gives a fresh input a unique name and its variable,
 * setItemPropertyValue switches between the two modes and refuses names already used by a project
 * variable, and getText shows whichever mode is active.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.ui.editpolicies.ImplicitVariableEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableComponentEditPolicy;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * The edit part (View + controller) part for the "Module Input" flow item
 */
public class InputParameterEditPart extends FlowItemTreeEditPart {
    /**
     * Prefix passed to getUniqueItemName for inputs created with neither a name nor a variable.
     */
    private static final String NEW_INPUT_NAME_PREFIX = "untitledInput"; //$NON-NLS-1$

    /**
     * Constructor
     *
     * @param input data model associated with this EditPart
     */
    public InputParameterEditPart(Object input) {
        super(input);
    }

    /**
     * Gets the path for image representing this EditPart.
     *
     * @return the path for image representing this EditPart.
     */
    @Override
    protected String getImagePath() {
        return "moduleinput.gif"; //$NON-NLS-1$
    }

    /**
     * Installs the component and implicit variable edit policies
     */
    @Override
    protected void createEditPolicies() {
        super.createEditPolicies();

        installEditPolicy("ComponentEditPolicy", //$NON-NLS-1$
                          new ImplicitVariableComponentEditPolicy());

        installEditPolicy("Implicit Variable Role", //$NON-NLS-1$
                          new ImplicitVariableEditPolicy());
    }

    /**
     * Adds property descriptors to the passed in list.
     *
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#addPropertyDescriptors(List)
     */
    @SuppressWarnings("unchecked")
    protected void addPropertyDescriptors(List<IPropertyDescriptor> propertyDescriptors) {
        addTextPropertyDescriptor(propertyDescriptors, "Name", //$NON-NLS-1$
                                  "Name", "The name of the input parameter");
        addTextPropertyDescriptor(propertyDescriptors, "Description", //$NON-NLS-1$
                                  "Description", "The description of the parameter");
        // The default value entry is offered only while no variable-fields CSV is stored.
        if (getFlowItem().getProperty("InputVariableFieldsID").length() == 0) //$NON-NLS-1$
            addTextPropertyDescriptor(propertyDescriptors, "Default value", //$NON-NLS-1$
                                      "Default Value", "The default value of the parameter");
        addVariablePropertyDescriptors(propertyDescriptors,
                                       new PropDescData("InputVariableID", "Variable", "The name of the variable that will be used to accept the input value"), //$NON-NLS-1$
                                       new PropDescData("InputVariableFieldID", "Variable Field", "The name of the variable field used to accept the input value"), //$NON-NLS-1$
                                       null);
    }

    /**
     * Sets an item's property value.
     */
    @Override
    protected void setItemPropertyValue(String propId, Object value) {
        if (propId.equals("Description")) { //$NON-NLS-1$
            getFlowItem().setProperty(propId, (String)value);
        } else if (propId.equals("Default value")) { //$NON-NLS-1$
            getFlowItem().setProperty(propId, (String)value);
        } else if (propId.equals("Name")) { //$NON-NLS-1$
            // The current name decides the path. A non-empty name means an implicit variable
            // already exists and is renamed; an empty name means the input was bound to a
            // variable, so a new implicit variable is created.
            String name = getFlowItem().getProperty("Name"); //$NON-NLS-1$
            if (!name.equals("")) { //$NON-NLS-1$
                if (isExistingVariableName((String)value)) {
                    final String finalValue = (String)value;
                    // The error dialog is posted to the UI thread with asyncExec, so this method
                    // returns first and the stored name is left unchanged.
                    CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openError(getViewer().getControl().getShell(),
                                                    "Rename Error",
                                                    "A variable named " + finalValue + " already exists in this project.");
                        }
                    });

                    return;
                } else {
                    renameImplicitVariable((String)value, true);
                }
            } else {
                //create the implicit variable
                boolean isExisting = isExistingVariableName((String)value);
                if (isExisting) {
                    final String finalValue = (String)value;
                    CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openError(getViewer().getControl().getShell(),
                                                    "Rename Error",
                                                    "A variable named " + finalValue + " already exists in this project.");
                        }
                    });
                    return;
                }
                
                // Reaching here means the name is free, so the binding to an existing variable and
                // its captured fields is dropped and the input now owns its own variable.
                boolean clearFields = !isExisting; //if implicit variable is new, clear value fields
                // The request is given the new name explicitly because the Name property is
                // written only after it.
                ImplicitVariableRequest i = new ImplicitVariableRequest("add variable", (IImplicitVariable)getModel()); //$NON-NLS-1$
                i.setVariableName((String)value);
                performRequest(i);
                if (clearFields) {
                    getFlowItem().setProperty("InputVariableFieldsID", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    getFlowItem().setProperty("InputVariableFieldID", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    getFlowItem().setProperty("InputVariableID", ""); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            // Written last, after a rename or creation; both error paths return before this point.
            getFlowItem().setProperty(propId, (String)value);
        } else if (propId.equals("InputVariableID")) { //$NON-NLS-1$
            // Binding to a variable replaces the implicit variable: it is deleted under its
            // current name, and Name is cleared before the new variable is stored.
            String name = getFlowItem().getProperty("Name"); //$NON-NLS-1$
            //delete the implicit variable
            deleteImplicitVariable(name, true);
            getFlowItem().setProperty("Name", ""); //$NON-NLS-1$ //$NON-NLS-2$
            super.setItemPropertyValue(propId, value);
            String fields = ""; //$NON-NLS-1$
            // The fields CSV is captured only when the input had a name before this change;
            // selecting a variable again on an already bound input stores an empty list.
            if (name.length() > 0)
                fields = getVariableFieldsAsCSV(getFlowItem().getProperty("InputVariableID")); //$NON-NLS-1$
            getFlowItem().setProperty("InputVariableFieldsID", fields); //$NON-NLS-1$
        } else if (propId.equals("InputVariableFieldID")) { //$NON-NLS-1$
            // Choosing a field discards the captured fields list, which also brings back the
            // default value entry.
            getFlowItem().setProperty("InputVariableFieldsID", ""); //$NON-NLS-1$ //$NON-NLS-2$
            super.setItemPropertyValue(propId, value);
        } else {
            super.setItemPropertyValue(propId, value);
        }
    }

    /**
     * Gets the label for this EditPart. 
     */
    @Override
    public String getText() {

        StringBuffer sb = new StringBuffer("Input <"); //$NON-NLS-1$
        String value = null;
        IFlowItem flowItem = getFlowItem();

        value = flowItem.getProperty("Name"); //$NON-NLS-1$
        // Example: name total gives Input <name="total">; with no name, variable caller and field
        // id give Input <variable="caller:id">.
        if (value.length() != 0) {
            sb.append("name=\""); //$NON-NLS-1$
            sb.append(value);
        } else {
            sb.append("variable=\""); //$NON-NLS-1$
            String varName = flowItem.getProperty("InputVariableID"); //$NON-NLS-1$
            String fieldName = flowItem.getProperty("InputVariableFieldID"); //$NON-NLS-1$
            sb.append(varName);
            if (fieldName.length() > 0) {
                sb.append(":"); //$NON-NLS-1$
                sb.append(fieldName);
            }
        }
        sb.append("\">"); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * When the item is created, check whether a "default" name should be created
     */
    @Override
    public void addNotify() {
        super.addNotify();

        IFlowItem flowItem = getFlowItem();
        // A new input with neither a name nor a variable gets a unique name and then its implicit
        // variable; refreshVisuals runs in between so the label shows the new name.
        if (flowItem.getProperty("Name").length() == 0) { //$NON-NLS-1$
            // only when no variable is assigned
            if (flowItem.getProperty("InputVariableID").length() == 0) { //$NON-NLS-1$
                flowItem.setProperty("Name", getUniqueItemName(NEW_INPUT_NAME_PREFIX)); //$NON-NLS-1$
                refreshVisuals();
                performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable)getModel())); //$NON-NLS-1$
            }
        } else {
            // A named input whose implicit variable is missing gets it created again.
            if (!implicitVariableExists())
                performRequest(new ImplicitVariableRequest("add variable", (IImplicitVariable)getModel())); //$NON-NLS-1$
        }
    }
}
