package com.jaltatia.sce.callflow.internal.commands;

import org.eclipse.gef.Request;

/**
 * Request to rename a flow object (node, item, bookmark or event type).
 */
public class RenameRequest extends Request {
  /**
   * The request type that edit parts and policies test for.
   */
  public static final String REQ_RENAME = "rename flow object";

  /**
   * Both names are fixed at construction; there are no setters.
   */
  private String oldName, newName;

  /**
   * @param oldName the current name of the flow object
   * @param newName the name the flow object is to take
   */
  public RenameRequest(String oldName, String newName) {
    super(REQ_RENAME);
    // Names are stored as given; neither null nor two equal names are rejected.
    this.oldName = oldName;
    this.newName = newName;
  }

  public String getOldName() {
    return oldName;
  }

  public String getNewName() {
    return newName;
  }
}
