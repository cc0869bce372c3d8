package com.jaltatia.sce.runtime.variablefactory;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;

/**
 * Creates simple variables of a special kind. The class is named by the factory id given to
 * SimpleVariable.createSimpleVariable.
 */
public interface ISimpleVariableFactory
{
	/**
	 * Makes the named variable holding the given initial value, for this session.
	 */
	public IVariable createVariable(String name, String value, IRuntimeSession session);
}
