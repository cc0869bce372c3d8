/*
 * Creates VDUCachedComplexVariable instances for the runtime's complex-variable factory interface.
 * Each of the three overloads passes its arguments, in order, straight to the constructor of the
 * same shape and keeps no state between calls.
 */
package com.jaltatia.sce.runtime.connectivity.ic.pdc;

import com.jaltatia.sce.runtime.VDUCachedComplexVariable;
import com.jaltatia.sce.runtime.variablefactory.IComplexVariableFactory;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;

/**
 * <p>Provides factory  creation methods for VDUCachedComplexVariable objects.</p>
 */
public class VDUCacheVariableFactory implements IComplexVariableFactory {

    public IVariable createVariable(String name, String[] fieldNames,
            IRuntimeSession session) {
        return new VDUCachedComplexVariable(name, fieldNames, session);
    }

    public IVariable createVariable(String name, String[] fieldNames,
            String[] values, IRuntimeSession session) {
        return new VDUCachedComplexVariable(name, fieldNames, values, session);
    }

    /**
     * This overload receives prebuilt field objects alongside their names, while the other two
     * receive names and, optionally, string values.
     */
    public IVariable createVariable(String name, IVariableField[] fields,
            String[] fieldNames, IRuntimeSession session) {
        return new VDUCachedComplexVariable(name, fields, fieldNames, session);
    }
}
