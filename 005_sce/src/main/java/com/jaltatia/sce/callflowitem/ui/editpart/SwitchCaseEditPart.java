/*
 * Tree edit part for one case of a switch. It lets a child policy act as a tree container under
 * the same role used by the if/else items. It defines three properties: the variable, its field,
 * and a constant case value. The label is built from whichever of these the shared label helper
 * picks, wrapped as Case <"...">.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.IfElseFlowItemEditPolicy;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class SwitchCaseEditPart extends FlowItemTreeEditPart
{
    public SwitchCaseEditPart(Object model)
    {
        super(model);
    }

    @Override
    protected String getImagePath()
    {
    	return "case.png"; //$NON-NLS-1$
    }
    
    @Override
    protected void createEditPolicies()
    {
        super.createEditPolicies();

        // Uses the if/else container policy under the "TreeContainerEditPolicy" role, so a case
        // holds child items the same way an if/else branch does.
        installEditPolicy(
            "TreeContainerEditPolicy", new IfElseFlowItemEditPolicy()); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        // Passes the variable, field and constant value descriptors together, so the shared helper
        // can build them as one group.
        addVariablePropertyDescriptors(
            list, 
		    new PropDescData("case.var",   
		        "Value Variable",
		        			  	    "The name of the varable that will be evaluated."),
		    new PropDescData("case.field",
		    	"Value Variable Field",
		        "The name of the complex varable field that will be evaluated."),
		     new PropDescData("case.val", "Value",
		        "The case value."),
			     	     	    false);   		
    }
    
    @Override    
    public String getText()
    {
        StringBuilder sb = new StringBuilder("Case");
        sb.append(" <\""); //$NON-NLS-1$
        
        // Hands the helper all three property keys, constant key first; the text appended is
        // whatever the helper derives from those properties.
        appendVarOrConstantToLabel(
           sb,
           "case.val",
           "case.var",
           "case.field");
        
        sb.append("\">"); //$NON-NLS-1$

        return sb.toString();
    }
}
