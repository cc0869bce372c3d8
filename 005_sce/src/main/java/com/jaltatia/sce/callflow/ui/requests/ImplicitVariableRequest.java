package com.jaltatia.sce.callflow.ui.requests;

import com.jaltatia.sce.callflow.IImplicitVariable;

import org.eclipse.gef.Request;

/// <summary>
/// 
/// Implicit variable - Request object
/// </summary>


public class ImplicitVariableRequest extends Request {

	/**
	 * Constant of implicit variable request type.
	 */
	public static final String REQ_ADD_VARIABLE = "add variable";
	/**
	 * Companion type to REQ_ADD_VARIABLE; both are plain strings, so a type compares equal by
	 * value.
	 */
	public static final String REQ_DEL_VARIABLE = "delete variable";

	/**
	 * Name of the implicit variable.
	 */
	private String variableName = null;

	/**
	 * Collection of implicit variable fields.
	 */
	private String[] variableFields = null;

	/**
	 * Reference to the implicit variable.
	 */
	private final IImplicitVariable implicitVariable;

	private String factoryID;

	/**
	 * the constructor
	 * 
	 * @param type
	 *            request type
	 * @param implicitVar
	 *            the implicit variable
	 */
	public ImplicitVariableRequest(Object type, IImplicitVariable implicitVar) {
		super(type);
		// validate input parameters
		if (implicitVar == null) {
			throw new IllegalArgumentException(
					"Implicit variable cannot be null");
		}
		this.implicitVariable = implicitVar;
		// Copies the variable's fields and name as initial overrides; callers may later change
		// them without touching the variable itself.
		setVariableFields(implicitVar.getFields());
		setVariableName(implicitVar.getVariableName());
	}

	public ImplicitVariableRequest(Object type, String factoryID,
			IImplicitVariable implicitVar) {
		// Delegates first so the null check and field copying run before factoryID is stored.
		this(type, implicitVar);
		this.factoryID = factoryID;
	}

	/**
	 * Get the name of the implicit variable.
	 * 
	 * @return Name of the implicit variable.
	 */
	public String getVariableName() {
		// A null override falls back to the name of the underlying variable, so setting null
		// restores the original.
		return variableName != null ? variableName : implicitVariable
				.getVariableName();
	}

	/**
	 * Set the name of the implicit variable.
	 * 
	 * @param variableName
	 *            Name of the implicit variable.
	 */
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	/**
	 * Get collection of implicit variable fields.
	 * 
	 * @return Collection of implicit variable fields.
	 */
	public String[] getVariableFields() {
		// A null override falls back to the underlying variable's fields; an empty array is kept
		// and does not trigger the fallback.
		return variableFields != null ? variableFields : implicitVariable
				.getFields();
	}

	/**
	 * Set the collection of implicit variable fields.
	 * 
	 * @param variableFields
	 *            Collection of implicit variable fields.
	 */
	public void setVariableFields(String[] variableFields) {
		this.variableFields = variableFields;
	}

	/**
	 * Get the type of the implicit variable.
	 * 
	 * @return Implicit variable type.
	 */
	public String getVariableType() {
		return implicitVariable.getVariableType();
	}

	public String getFactoryID() {
		return factoryID;
	}

	public IImplicitVariable getImplicitVariable() {
		return implicitVariable;
	}
}
