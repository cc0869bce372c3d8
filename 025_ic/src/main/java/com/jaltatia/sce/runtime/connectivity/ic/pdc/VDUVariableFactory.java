/*
 * Creates VDUComplexVariable instances for the runtime's complex-variable factory interface. Each
 * of the three overloads passes its arguments, in order, to the matching constructor and keeps
 * nothing between calls.
 */
package com.jaltatia.sce.runtime.connectivity.ic.pdc;

import com.jaltatia.sce.runtime.VDUComplexVariable;
import com.jaltatia.sce.runtime.variablefactory.IComplexVariableFactory;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;

/**
 * <p>Provides factory  creation methods for VDUComplexVariable objects.</p>
 */
public class VDUVariableFactory implements IComplexVariableFactory {

    public IVariable createVariable(String name, String[] fieldNames,
            IRuntimeSession session) {
        return new VDUComplexVariable(name, fieldNames, session);
    }

    public IVariable createVariable(String name, String[] fieldNames,
            String[] values, IRuntimeSession session) {
        return new VDUComplexVariable(name, fieldNames, values, session);
    }

    /**
     * Prebuilt fields come with their names here, whereas the overloads above pass only names and,
     * optionally, string values.
     */
    public IVariable createVariable(String name, IVariableField[] fields,
            String[] fieldNames, IRuntimeSession session) {
        return new VDUComplexVariable(name, fields, fieldNames, session);
    }
}
