/*
 * Edits a catch-block flow item in the tree editor and property view. The model keeps a single
 * exceptions string. A second, informational combo box appends a common exception name to that
 * string rather than holding a value of its own. The label is built from the model's parsed
 * exception array, and an IfElse container policy is installed on top of the parent's policies.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.CatchBlock;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.IfElseFlowItemEditPolicy;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class CatchBlockEditPart extends FlowItemTreeEditPart {

    /**
     * The empty first entry is the combo's no-choice option, and selecting it leaves the
     * exceptions untouched.
     */
    private static final String[] COMMON_EXCEPTIONS = { "", "java.sql.SQLException", "java.io.IOException",
            "com.jaltatia.sce.runtimecommon.SCERuntimeException" };

    /**
     * A shared static provider maps combo indexes to these names and back.
     */
    private static final ComboBoxPropertySourceLabelProvider COMMON_EXCEPTION_LABEL_PROVIDER = new ComboBoxPropertySourceLabelProvider(
            COMMON_EXCEPTIONS);

    private static final String PROP_COMMON_EXCEPTION = "onexceptioneditpart.commonexception"; //$NON-NLS-1$

    public CatchBlockEditPart(Object model) {
        super(model);
    }

    protected String getImagePath() {
        return "onexception.gif"; //$NON-NLS-1$
    }

    @Override
    protected void createEditPolicies() {
        // The parent's policies are installed first, so the container role set here replaces any
        // the parent put under that role.
        super.createEditPolicies();
        installEditPolicy(EditPolicy.TREE_CONTAINER_ROLE, new IfElseFlowItemEditPolicy());
    }

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        PropertyDescriptor descriptor = null;

        // ************************************
        // Property editor for the exceptions attribute
        // ************************************
        String propDisplay = "Exceptions"; //$NON-NLS-1$
        descriptor = new TextPropertyDescriptor("exceptions", propDisplay); //$NON-NLS-1$
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The full class name of the exception(s) to catch; leave empty to catch all."); //$NON-NLS-1$
        list.add(descriptor);
        
        // ************************************
        // Property editor for commonly used exceptions
        // ************************************
        propDisplay = "Add Exception"; //$NON-NLS-1$
        descriptor = new ComboBoxPropertyDescriptor(PROP_COMMON_EXCEPTION, propDisplay, COMMON_EXCEPTIONS);
        descriptor.setLabelProvider(COMMON_EXCEPTION_LABEL_PROVIDER);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Shortcut for adding commonly used exceptions."); //$NON-NLS-1$
        list.add(descriptor);
    }

    protected Object getItemPropertyValue(String propId) {
    	// The shortcut has no stored value, so -1 is returned and the combo shows no entry chosen.
    	if ((propId.equals(PROP_COMMON_EXCEPTION))) {
    		// this property is strictly informational, so the model doesn't need to be
    		// queried for it
    		return new Integer(-1);
    	}
        return getFlowItem().getProperty(propId);
    }

    protected void setItemPropertyValue(String propId, Object newValue) {
        if (propId.equals("exceptions")) { //$NON-NLS-1$
            getFlowItem().setProperty(propId, (String) newValue);
        } else if (propId.equals(PROP_COMMON_EXCEPTION)) {
        	String newProp = COMMON_EXCEPTION_LABEL_PROVIDER.propIntToString(((Integer) newValue).intValue());
        	// Index 0 maps to the empty entry, which adds nothing.
        	if (newProp.length() == 0) {
        		return;
        	}
        	String prop = getFlowItem().getProperty("exceptions"); //$NON-NLS-1$
        	// Duplicates are found by a substring match on the whole exceptions string.
        	if (prop.contains(newProp)) {
        		// don't duplicate exceptions
        		return;
        	}
        	// With "java.io.IOException" stored, choosing java.sql.SQLException yields
        	// "java.io.IOException, java.sql.SQLException".
        	if (prop.length() == 0) {
        		prop = newProp;
        	} else {
        		prop = prop.concat(", " + newProp); //$NON-NLS-1$
        	}
        	// The combined string goes through the exceptions branch, so it is written the same
        	// way as a directly typed value.
        	setItemPropertyValue("exceptions", prop); //$NON-NLS-1$
        }

    }

    public String getText() {
        StringBuilder sb = new StringBuilder("Catch <"); //$NON-NLS-1$
        String[] ex = ((CatchBlock) getModel()).getExceptions();
        // An empty array shows Catch <*>, matching the catch-all meaning of an empty exceptions
        // property.
        if (ex.length != 0) {
            boolean isFirst = true;
            for (String tmp : ex) {
                if (!isFirst) {
                    sb.append(", "); //$NON-NLS-1$
                }
                sb.append('\"');
                sb.append(tmp);
                sb.append('\"');
                isFirst = false;
            }
        } else {
            sb.append('*');
        }
        sb.append('>');
        return sb.toString();
    }

    /**
     * Returning false opts this item out of breakpoints.
     */
    public boolean supportsBreakPoints() {
        return false;
    }
}
