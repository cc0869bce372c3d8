package com.jaltatia.sce.callflow.internal.commands;

import com.jaltatia.sce.callflow.IFlowObject;

import org.eclipse.gef.commands.Command;

/**
 * Represents a general set property command that is undoable.
 */
public class SetPropertyCommand extends Command {

  private final IFlowObject flowObject;
  private final String propertyId;
  private final String value;
  private final String oldValue;

  /**
   * Instantiate a SetPropertyCommand for later execution.
   */
  public SetPropertyCommand(IFlowObject flowObject, String id, String value) {
    this.flowObject = flowObject;
    this.propertyId = id;
    this.value = value;
    // The previous value is captured at construction, not at execute, so changes made between the
    // two are lost on undo.
    this.oldValue = flowObject.getProperty(id);
  }

  /**
   * Sets the property to the new value.
   * 
   * @see org.eclipse.gef.commands.Command#execute()
   */
  public void execute() {
    flowObject.setProperty(propertyId, value);
  }

  /**
   * Restores the property value captured when the command was created.
   */
  public void undo() {
    flowObject.setProperty(propertyId, oldValue);
  }
}
