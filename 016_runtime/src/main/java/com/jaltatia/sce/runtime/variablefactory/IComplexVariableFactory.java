package com.jaltatia.sce.runtime.variablefactory;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;

/**
 * Creates complex variables of a special kind. The class is named by the factory id given to
 * ComplexVariable.createComplexVariable.
 */
public interface IComplexVariableFactory
{
	/**
	 * The overloads differ only in what the fields start from: names alone, names with values, or
	 * existing fields.
	 */
	public IVariable createVariable(String name, String[] fieldNames, IRuntimeSession session);

	public IVariable createVariable(String name, String[] fieldNames, String[] values, IRuntimeSession session);

	public IVariable createVariable(String name, IVariableField[] fields, String[] fieldNames, IRuntimeSession session);
}
