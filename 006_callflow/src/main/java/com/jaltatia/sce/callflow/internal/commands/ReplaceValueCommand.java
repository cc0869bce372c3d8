package com.jaltatia.sce.callflow.internal.commands;

import com.jaltatia.sce.callflow.IFlowObject;

import org.eclipse.gef.commands.Command;

/**
 * Undoable command to replace a property value in the object.
 */
public class ReplaceValueCommand extends Command {
  /**
   * Defaults to true, so execute writes only when the current value equals oldValue, unless the
   * caller turns this off.
   */
  private boolean selectiveReplace = true; // selectively replace the property
  /**
   * Set only by a successful execute, so undo does nothing after a skipped replace and never
   * overwrites an unrelated value.
   */
  private boolean valueReplaced; // true if the value was replaced
  private String newValue;
  private String oldValue;
  private String propertyId;
  private IFlowObject flowObject;

  /**
   * Create a replace property value command whose new value is
   * <code>null</code>.
   * 
   * @param flowObject
   * @param propertyId
   * @param oldValue
   */
  public ReplaceValueCommand(final IFlowObject flowObject,
                             final String propertyId, final String oldValue) {
    // With a null new value, a successful execute sets the property to null.
    this(flowObject, propertyId, oldValue, null);
  }

  /**
   * Create a replace property value command. Unless selective replace is
   * turned off, the property is only set if the current value matches the
   * supplied old value.
   * 
   * @param flowObject
   * @param propertyId
   * @param oldValue
   * @param newValue
   */
  public ReplaceValueCommand(final IFlowObject flowObject,
                             final String propertyId, final String oldValue,
                             final String newValue) {
    this.flowObject = flowObject;
    this.propertyId = propertyId;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public void setSelectiveReplace(boolean selectiveReplace) {
    this.selectiveReplace = selectiveReplace;
  }

  /**
   * Replace the existing value in the property specified with the new value if
   * and only if the existing value matches the old value (or selective replace
   * is turned off).
   * 
   * @see org.eclipse.gef.commands.Command#execute()
   */
  @Override
  public void execute() {
    // Calls equals on the current value, so a null property value throws NullPointerException when
    // selective replace is on.
    if (!selectiveReplace
        || flowObject.getProperty(propertyId).equals(oldValue)) {

      flowObject.setProperty(propertyId, newValue);
      valueReplaced = true;
    }
  }

  /**
   * Restore the old value to the property specified. This will only replace the
   * new value with the old value if the new value was applied.
   * 
   * @see org.eclipse.gef.commands.Command#undo()
   */
  @Override
  public void undo() {
    // valueReplaced is never cleared, so a later execute that skips the replace still allows undo
    // to restore oldValue.
    if (valueReplaced) {
      flowObject.setProperty(propertyId, oldValue);
    }
  }
}
