/*
 * Tree edit part for a switch item. It holds child items through the if/else container policy. It
 * exposes only a variable and a field to evaluate, with no constant value. Its label is Switch
 * <...>, built from those two properties, and it refuses breakpoints.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.IfElseFlowItemEditPolicy;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class SwitchItemEditPart extends FlowItemTreeEditPart
{
    public SwitchItemEditPart(Object model)
    {
        super(model);
    }

    @Override
    protected String getImagePath()
    {
    	return "switch.png"; //$NON-NLS-1$
    }
    
    @Override
    protected void createEditPolicies()
    {
        super.createEditPolicies();

        installEditPolicy(
            "TreeContainerEditPolicy", new IfElseFlowItemEditPolicy()); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        // The null third descriptor means a switch has no constant value property, only the
        // variable and its field.
        addVariablePropertyDescriptors(
            list,
		    new PropDescData("switch.var", 
		    		              "Variable",
		        		              "The name of the varable that will be evaluated."),
		    new PropDescData("switch.field",    
		    		"Variable Field",      
		    	    "The name of the complex varable field that will be evaluated."),
		    null);
    }
    
    @Override    
    public String getText()
    {
    	StringBuilder sb = new StringBuilder("Switch");
    	sb.append(" <"); //$NON-NLS-1$
    	
   		// A null constant key makes the helper build the label from the variable and field keys
   		// alone.
   		appendVarOrConstantToLabel(
   			sb, 
            null,
   			"switch.var",
   			"switch.field");

    	// Closes with ">" alone, while a case label adds a quote before it.
    	sb.append(">"); //$NON-NLS-1$
        return sb.toString();
    }
    
    @Override
    public boolean supportsBreakPoints()
    {
        return false;
    }
}
