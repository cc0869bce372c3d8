package com.jaltatia.sce.callflow.internal.commands;

import com.jaltatia.sce.callflow.IFlowObject;

import org.eclipse.gef.commands.Command;

/**
 * Represents a generic "rename" that is undoable.
 */
public class RenameCommand extends Command {
  /**
   * The old name is supplied by the caller, not read from the object, so undo restores whatever
   * was passed in rather than the name actually in place at execute time.
   */
  private String newName, oldName;
  private IFlowObject flowObject;

  /**
   * Instantiate a blank rename command for later configuration and execution.
   */
  public RenameCommand() {
    // All fields start null; setFlowObject must be called before execute or undo, or setNodeName
    // throws NullPointerException.
    this(null, null, null);
  }

  /**
   * Instantiate a RenameCommand for later execution.
   * 
   * @param flowObject the object to be manipulated
   * @param oldName the old name of the node
   * @param newName the new name of the node
   */
  public RenameCommand(IFlowObject flowObject, String oldName, String newName) {
    super("Rename flow object");
    setOldName(oldName);
    setNewName(newName);
    setFlowObject(flowObject);
  }

  /**
   * Writes the "Name" property; listeners such as AppRoot's linked-node listener react to a change
   * of this property.
   */
  protected void setNodeName(String name) {
    flowObject.setProperty("Name", name);
  }

  /**
   * Executes the rename command by setting the node's name to the new name.
   * 
   * @see org.eclipse.gef.commands.Command#execute()
   */
  public void execute() {
    setNodeName(getNewName());
  }

  /**
   * Undoes the rename command by setting the node's name to the original name.
   * 
   * @see org.eclipse.gef.commands.Command#undo()
   */
  public void undo() {
    setNodeName(getOldName());
  }

  /**
   * Gets the flow node that this command was constructed to operate on.
   * 
   * @return the node that this command was constructed to operate on.
   */
  public IFlowObject getFlowObject() {
    return flowObject;
  }

  /**
   * Gets the new name of the node.
   * 
   * @return the new name of the node.
   */
  public String getNewName() {
    return newName;
  }

  /**
   * Gets the original name of the node.
   * 
   * @return the original name of the node.
   */
  public String getOldName() {
    return oldName;
  }

  /**
   * Sets the node that this command will operate on. This must be done prior to
   * executing or undoing the command.
   * 
   * @param flowObject - the flow node to change
   */
  public void setFlowObject(IFlowObject flowObject) {
    this.flowObject = flowObject;
  }

  /**
   * Sets the new name for the node that this command will operate on.
   * 
   * @param newName
   */
  public void setNewName(String newName) {
    this.newName = newName;
  }

  /**
   * Sets the old name for the node that this command will operate on.
   * 
   * @param oldName
   */
  public void setOldName(String oldName) {
    this.oldName = oldName;
  }
}
