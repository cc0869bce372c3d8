package com.jaltatia.sce.runtimecommon;

/**
 * Allows the creation of a platform specific variable.
 * <p>
 * The implementation builds the relevant variable to be used
 * on the platform.
 * 
 */
public interface IVDUVariablePrivate {

	/**
	 * Creates {@link com.jaltatia.sce.runtimecommon.IVariable} wrapping specified
	 * fields with specified variable name.
	 * 
	 * @param variableName
	 *            name of new variable to be created
	 * @param fields
	 *            fields to be wrapped
	 * @param fieldNames
	 *            names of fields to be wrapped used to facilitate access to
	 *            specified fields via
	 *            {@link com.jaltatia.sce.runtimecommon.IComplexVariable#getField(String)}
	 *            method
	 * @param session
	 *            the runtime session
	 * @return new variable wrapping specified fields
	 */
	public IVariable createVariable(String variableName, IVariableField[] fields, String[] fieldNames,
			IRuntimeSession session);
}
