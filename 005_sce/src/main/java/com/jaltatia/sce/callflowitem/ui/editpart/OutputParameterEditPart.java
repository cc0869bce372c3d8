package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.OutputParameter;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * <code><b>OutputParameterEditPart</b></code> is a flow item tree part
 * controller for {@link com.jaltatia.sce.callflow.internal.flowitem.OutputParameter}.
 * 
 */
public class OutputParameterEditPart extends FlowItemTreeEditPart {
	
	/** Prefix string for temporary names */
	private static final String NEW_OUTPUT_NAME_PREFIX = "untitledOutput";  //$NON-NLS-1$

	/**
	 * Creates new instance.
	 * 
	 * @param model model object
	 */
	public OutputParameterEditPart(Object model) {
		super(model);
	}

	/**
	 * Returns path for output parameter's image.
	 * 
	 * @return path for output parameter's image
	 */
	protected String getImagePath() {
		return "moduleoutput.gif"; //$NON-NLS-1$
	}

	/**
	 * Adds property descriptors for an output parameter.
	 * {@inheritDoc}
	 * 
     * @param list property descriptors list
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        // add the text property descriptor for the Name property
        addTextPropertyDescriptor(list, "Name", "Name", "The name of the output parameter that is returned");
        // add the text property descriptor for the Description property
        addTextPropertyDescriptor(list, "Description", "Description", "The description of the parameter");

        // add the variable property descriptors for the Output Variable property
        addVariablePropertyDescriptors(list, 
        		new PropDescData("OutputVariableID", "Variable", "The name of the variable that will be used to provide the output value for the return parameter"),
        		new PropDescData("OutputVariableFieldID", "Variable Field", "The name of the variable field that contains the value for the return parameter if the variable is a complex variable."),
        		new PropDescData("expr",      "Expression",      "An expression for returning ECMAScript objects back to the interpreter."));
		}

	/**
	 * Sets value to the selected property descriptor.
	 * {@inheritDoc}
	 * 
	 * @param propId identifier of the property
	 * @param val selected value for the property
	 */
	protected void setItemPropertyValue(String propId, Object val) {
		OutputParameter flowItem = (OutputParameter)getModel();
		if (propId.equals("Name")) {
			// The renaming flag blocks re-entry. If setting Name calls back into this method, the
			// nested call does nothing.
			if (!isRenaming()) {
				try {
					this.setRenaming(true);
					
					// ensure name of output parameter is valid output parameter name
					StringBuffer msg = new StringBuffer();
			        // The name must pass the core resource naming rules first. If it fails, the
			        // message filled in by the check is shown and the Name property is left
			        // unchanged.
			        if (LanguageAndNaming.isValidCoreResourceName((String)val, msg) == false) {
			            MessageDialog.openError(getViewer().getControl().getShell(), "Error", msg.toString());
			        	return;
			        }
					
					// make sure there's not another output on this object with the same name
					Iterator iter = flowItem.getParent().childIterator();
					while (iter.hasNext()) {
						Object obj = iter.next();
						if (obj != flowItem && obj instanceof OutputParameter) {
							IFlowItem item = (IFlowItem)obj;
							if (item.getProperty("Name").equals(val)) {
								MessageDialog.openError(getViewer().getControl().getShell(), "Error", "Output parameters must have unique names.");
								return;
							}
						}
					}
					// Reached only when both checks pass.
					flowItem.setProperty("Name", (String)val);
				}
				finally {
					// This runs on every exit, including the early returns after an error dialog,
					// so the flag is always cleared.
					this.setRenaming(false);
				}
			}
		}
		else {
			super.setItemPropertyValue(propId, val);
		}
	}

	/**
	 * Returns text rendering of the flow item.
	 * 
	 * @return text rendering of the item
	 */
	public String getText() {
		// For example, Name "total" with variable "v" and field "f" renders as Output
		// <name="total" variable="v:f">.
		StringBuffer sb = new StringBuffer("Output <name=\"");
		String clid = null;
		OutputParameter flowItem = (OutputParameter)getModel();
	
		// get the Name property
		clid = flowItem.getProperty("Name");
		if (clid.length() != 0)
			sb.append(clid);
		else
			sb.append("unnamed");
		sb.append("\" "); //$NON-NLS-1$
		
		// get the Output Variable property
		clid = flowItem.getProperty("OutputVariableID");
		// A variable takes precedence over an expression. The expression is shown only when
		// OutputVariableID is empty, and "not set" only when both are empty.
		if (clid.length() != 0) {
			sb.append("variable=\""); //$NON-NLS-1$
			sb.append(clid);
			
			// get the Variable Field property
			String fld = flowItem.getProperty("OutputVariableFieldID");
			if (fld.length() != 0) {
				sb.append(':');
				sb.append(fld);
			}
		} else {
			// get the Expression property
			clid = flowItem.getProperty("expr");
			if (clid.length() != 0) {
				sb.append("expression=\""); //$NON-NLS-1$
				sb.append(clid);		
			} else {
				sb.append("variable=\"not set"); //$NON-NLS-1$
			}
		}
		sb.append("\"");
		sb.append(">"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Performs initialization when the part is first activated.
	 * {@inheritDoc}
	 */
	public void addNotify() {
		super.addNotify();
		
		IFlowItem flowItem = getFlowItem();
		// Only an empty name is replaced, so an item that already has a name keeps it.
		if (flowItem.getProperty("Name").length() == 0) {
			// set temporary name when first activated
			flowItem.setProperty("Name", getUniqueItemName(OutputParameterEditPart.NEW_OUTPUT_NAME_PREFIX));
			refreshVisuals();
		}
	}
}
