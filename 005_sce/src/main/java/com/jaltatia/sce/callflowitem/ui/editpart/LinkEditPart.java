/*
 * Shows a link flow item in the tree and in the property sheet, with a name and the DTMF keys that
 * activate it. The keys are given either as a constant or as a variable and field. getText
 * combines the name, or "unnamed" when the name is empty, with the DTMF value that the inherited
 * helper picks from those properties.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.Link;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * LinkEditPart implementation
 */
public class LinkEditPart extends FlowItemTreeEditPart {
	
	/**
	 * Constructor
	 * 
	 * @param model The LinkEditPart model object
	 */
	public LinkEditPart(Object model) {
		super(model);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#addPropertyDescriptors(java.util.List)
	 */
	@Override
	protected void addPropertyDescriptors(final List<IPropertyDescriptor> list) {
        // The name is offered as a plain text property.
        addTextPropertyDescriptor(list, 
                                  "Name",
                                  "Name",
                                  "The name of the Link.  This value will appear in the flow item editor");
        
        // The three DTMF properties are added as one group with the ids dtmf.var, dtmf.field and
        // ActivateDTMF. getText reads the value back through the same ids.
        addVariablePropertyDescriptors(list,
                                       new PropDescData("dtmf.var", "DTMF Variable",
                                                        "The variable that stores the DTMF keys that will activate the Link"),
                                       new PropDescData("dtmf.field", "DTMF Field",
                                                        "The variable field that stores the DTMF keys that will activate the Link"),
                                       new PropDescData("ActivateDTMF", "DTMF", "The DTMF keys that will activate the Link"),
                                       false);               
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
	 */
	@Override
	protected String getImagePath() {
		return "link.gif";
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getText()
	 */
	@Override
	public String getText() {
		// A link named Help gives a label that starts Link <name="Help", DTMF=", followed by the
		// DTMF text and ">.
		StringBuilder sb = new StringBuilder();
		Link item = (Link)getFlowItem();
		sb.append("Link <");
		sb.append("name=\"");
		if (item.getName().length() != 0) {
			sb.append(item.getName());
		} else {
			sb.append("unnamed");
		}
		sb.append("\", DTMF=\"");
        appendVarOrConstantToLabel(sb, "ActivateDTMF", "dtmf.var", "dtmf.field");
		sb.append("\">");
		return sb.toString();
	}
}
