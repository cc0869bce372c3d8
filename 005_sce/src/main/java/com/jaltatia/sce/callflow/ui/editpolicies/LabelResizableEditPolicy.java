package com.jaltatia.sce.callflow.ui.editpolicies;

import org.eclipse.gef.editpolicies.ResizableEditPolicy;

/**
 * Selection policy of sticky-note labels: unlike the other flow nodes (NonResizableEditPolicy),
 * a label shows resize handles, and its new bounds go to the layout policy's change-constraint
 * command.
 */
public class LabelResizableEditPolicy extends ResizableEditPolicy {
}
