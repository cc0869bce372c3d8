package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;

/**
 * The IC VDU cache variable ("vdu_cache"): plain fields holding the VDU values last read (GetVDU)
 * or to be written (SetVDU of several fields) without a round trip per field.
 */
public class VDUCachedComplexVariable extends ComplexVariable {

    /**
     * Unlike VDUComplexVariable, the fields are left as the base class builds them; no
     * VDUVariableField is made here, so setting a field sends nothing.
     */
    public VDUCachedComplexVariable(String name, String[] fieldNames, IRuntimeSession session) {
        super(name, fieldNames, session);
    }

    public VDUCachedComplexVariable(String name, String[] fieldNames, String[] values, IRuntimeSession session) {
        super(name, fieldNames, values, session);
    }

    public VDUCachedComplexVariable(String name, IVariableField[] fields, String[] fieldNames, IRuntimeSession session) {
        super(name, fields, fieldNames, session);
    }
}
