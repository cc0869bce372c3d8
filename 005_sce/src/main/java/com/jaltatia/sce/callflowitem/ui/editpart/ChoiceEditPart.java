/*
 * Tree edit part for a choice flow item: it builds the property sheet entries, maps them to and
 * from the model, and renders the tree label. The "Next Form" entry is not stored as a plain
 * property. Reading it converts the linked node's name to a combo index through the flow-node
 * label provider. Writing it converts the index back to a name and performs a link request.
 * Further entries and label parts depend on the natures of the owning project, which are checked
 * on every call, so the sheet and the label follow the project configuration.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.Choice;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemNodeLinkEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.GrammarSlotsEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.CreateItemNodeLinkRequest;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ChoiceEditPart extends FlowItemTreeEditPart {

    /**
     * Property id for the next-form combo; both the getter and the setter handle it here and never
     * pass it on to the superclass.
     */
    private final static String PROP_NEXT_FORM = "Choice.NextForm";


    /**
     * Values offered by the AcceptChoice enum entry, which is added only for projects with the
     * speech nature.
     */
    private static final String[] ACCEPT_CHOICES = new String[] { "exact", "approximate" };

    public ChoiceEditPart(Object model) {
        super(model);
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
     */
    protected void createEditPolicies() {
        super.createEditPolicies();
        // The superclass installs its policies first; a node-link policy and a grammar-slot policy
        // are then added under their own roles.
        installEditPolicy("ItemNodeLinkRole", new FlowItemNodeLinkEditPolicy()); //$NON-NLS-1$
        installEditPolicy("implicitVariableField", //$NON-NLS-1$
                new GrammarSlotsEditPolicy("com.jaltatia.sce.callflow.menu")); //$NON-NLS-1$
    }

    protected Object getItemPropertyValue(String propId) {
        if (propId.equals(PROP_NEXT_FORM)) {
            // The combo descriptor works with integer indexes, so the linked node's name is
            // converted through the same label provider that supplies the combo's values.
            return new Integer(getFlowNodeLabelProvider().propStringToInt(getLinkedNodeName()));
        }
        return super.getItemPropertyValue(propId);
    }

    protected void setItemPropertyValue(String propId, Object value) {
        if (propId.equals(PROP_NEXT_FORM)) {
            // The chosen index is turned back into a form name with that same provider, so the
            // getter and the setter stay symmetric; the new target is applied through a link
            // request rather than by writing a model property.
            String nextFormName = getFlowNodeLabelProvider().propIntToString(((Integer) value).intValue());
            CreateItemNodeLinkRequest req = new CreateItemNodeLinkRequest();
            req.setLinkedFormName(nextFormName);
            performRequest(req);
        } else {
            super.setItemPropertyValue(propId, value);
        }
    }

    
    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#addPropertyDescriptors(java.util.List)
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> propertyDescriptors) {

        addTextPropertyDescriptor(propertyDescriptors, "Name", "Name", //$NON-NLS-1$ //$NON-NLS-2$
            "The name of the choice"); //$NON-NLS-1$

        // Next Form property
        ComboBoxPropertySourceLabelProvider nodes = getFlowNodeLabelProvider();
        PropertyDescriptor pd = new ComboBoxPropertyDescriptor(PROP_NEXT_FORM,
            "Next Form", nodes.getValues()); //$NON-NLS-1$
        pd.setLabelProvider(nodes);
        // Marking the descriptor always incompatible keeps this entry out of the sheet when
        // several parts are selected together.
        pd.setAlwaysIncompatible(true);
        pd.setDescription("The name of the next form to go to if the Choice is activated"); //$NON-NLS-1$
        propertyDescriptors.add(pd);

        // Both nature checks share one try block, so a CoreException from the speech check also
        // skips the web entries; the exception is printed and the descriptors added so far are
        // kept.
        try {
        	if (this.getProject().hasNature("com.jaltatia.sce.core.speechnature")) { //$NON-NLS-1$
        		// The DTMF keys can come from a variable, from a complex-variable field or from a
        		// literal, each with its own entry.
        		addVariablePropertyDescriptors(propertyDescriptors, 
        		        new PropDescData("dtmf.var", "DTMF Variable",  //$NON-NLS-1$ //$NON-NLS-2$
        		            "The variable that contains the DTMF keys for activating the " //$NON-NLS-1$
        		            + "choice."), 
        		        new PropDescData("dtmf.field", "DTMF Field", //$NON-NLS-1$ //$NON-NLS-2$
        		            "The variable field that contains the DTMF keys for " //$NON-NLS-1$
        		            + "activating the choice."), 
        		        new PropDescData("ActivateDTMF", "DTMF", //$NON-NLS-1$ //$NON-NLS-2$
        		            "The DTMF keys that will activate the Choice"), false);
        		addEnumPropertyDescriptor(propertyDescriptors, "AcceptChoice", ACCEPT_CHOICES, //$NON-NLS-1$
        		    "Accept Choice", "Accept the Choice with an exact/approximate match"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        	// Checked independently of the speech nature, so a project with both natures gets both
        	// groups of entries.
        	if (this.getProject().hasNature("com.jaltatia.sce.core.webnature")) { //$NON-NLS-1$

				String text = "display the icon of the choice";

				addTextPropertyDescriptor(propertyDescriptors, "choiceicon",
						"Icon", text); //$NON-NLS-1$ //$NON-NLS-2$

				text = "display the description of the choice";
				addTextPropertyDescriptor(propertyDescriptors,
						"choicedescription", "Description", text); //$NON-NLS-1$ //$NON-NLS-2$
			}
        } catch (CoreException ce) {
        	ce.printStackTrace();
        }
    }

    protected String getImagePath() {
        return "choice.gif"; //$NON-NLS-1$
    }
    
    public String getText() {
        StringBuilder sb = new StringBuilder();
        // The cast assumes this edit part is only created for Choice items.
        Choice item = (Choice) getFlowItem();

        sb.append("Choice <"); //$NON-NLS-1$
        sb.append("name=\""); //$NON-NLS-1$
        // An empty name and an empty link fall back to placeholders, so the label of an unnamed,
        // unlinked choice begins with name="unnamed", next form="not set".
        if (item.getName().length() != 0)
            sb.append(item.getName());
        else
            sb.append("unnamed"); //$NON-NLS-1$
        sb.append("\", next form=\""); //$NON-NLS-1$
        if (getLinkedNodeName().length() != 0)
            sb.append(getLinkedNodeName());
        else
            sb.append("not set"); //$NON-NLS-1$
        sb.append("\")"); //$NON-NLS-1$
        
        // The DTMF part is appended only for speech projects; on a CoreException it is skipped and
        // the label is still closed below.
        try {
        	if (this.getProject().hasNature("com.jaltatia.sce.core.speechnature")) { //$NON-NLS-1$
	            sb.append(", DTMF=\""); //$NON-NLS-1$
	            
	            this.appendVarOrConstantToLabel(sb, "ActivateDTMF", "dtmf.var", "dtmf.field"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	}
        } catch (CoreException ce) {
        	ce.printStackTrace();
        }

        sb.append("\">"); //$NON-NLS-1$

        return sb.toString();
    }
    

   
}
