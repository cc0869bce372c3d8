package com.jaltatia.sce.callflowitem.ui.editpart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

/**
 * Edit part for the application tracking item. Its Next child edit parts are made read-only.
 */
public class ApplicationTrackingEditPart extends RootFlowItemTreeEditPart {

  public ApplicationTrackingEditPart(Object model) {
    super(model);
  }
  
  /**
   * Next children lose their component, container and drag policies once added, so they cannot be
   * edited, deleted or moved.
   */
  protected void addChild(EditPart child, int index) {
    super.addChild(child, index);
    // remove the editing and drag policies from Next children
    if(child instanceof NextEditPart) {
      child.installEditPolicy(EditPolicy.COMPONENT_ROLE, null);
      child.installEditPolicy(EditPolicy.CONTAINER_ROLE, null);
      child.installEditPolicy(EditPolicy.TREE_CONTAINER_ROLE, null);
      child.installEditPolicy("PrimaryDrag Policy", null);
    }   
  } 

  protected String getImagePath() {
    return "apptracking.gif";
  }

}
