package com.jaltatia.sce.callflow.ui.requests;

import com.jaltatia.sce.callflow.IImplicitVariable;

/// <summary>
/// 
/// Implicit variable rename - Request object
/// </summary>


public class RenameVariableRequest extends ImplicitVariableRequest {

	/**
	 * Constant of the rename variable request type.
	 */
	public static final String REQ_RENAME_VARIABLE = "rename variable";

	/**
	 * Stays null until a caller sets it; the constructor stores only the variable.
	 */
	private String oldName = null;

	private String newName = null;

	/**
	 * Ask the user before renaming.
	 */
	private boolean confirmRename = true;

	/**
	 * the constructor
	 * 
	 * @param implicitVar
	 *            the implicit variable to rename
	 */
	public RenameVariableRequest(IImplicitVariable implicitVar) {
		// Handlers pick this request out by the type REQ_RENAME_VARIABLE.
		super(REQ_RENAME_VARIABLE, implicitVar);
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public boolean isConfirmRename() {
		return confirmRename;
	}

	public void setConfirmRename(boolean confirmRename) {
		this.confirmRename = confirmRename;
	}
}
