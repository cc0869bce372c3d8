/*
 * Shows a try block in the flow tree as a fixed Try label with its own icon. It has no properties:
 * the descriptor method and the setter do nothing and the getter returns null. It reports that
 * breakpoints are not supported.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.IfElseFlowItemEditPolicy;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class TryBlockEditPart extends FlowItemTreeEditPart
{

  public TryBlockEditPart(Object model)
  {
    super(model);
  }

  protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
  {
  }


  protected Object getItemPropertyValue(String propId)
  {
    return null;
  }

  protected void setItemPropertyValue(String propId, Object value)
  {
  }

  protected String getImagePath()
  {
    return "try.gif";
  }

  public String getText()
  {
    return "Try";
  }
  
  @Override
  protected void createEditPolicies() {
      super.createEditPolicies();
      // This is installed after the superclass policies, and GEF replaces a policy registered
      // under the same role, so tree container behaviour comes from IfElseFlowItemEditPolicy.
      installEditPolicy(EditPolicy.TREE_CONTAINER_ROLE, new IfElseFlowItemEditPolicy());
  }
  
  /*
   * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#supportsBreakPoints()
   */
  public boolean supportsBreakPoints() {
    return false;
  }
  
}
