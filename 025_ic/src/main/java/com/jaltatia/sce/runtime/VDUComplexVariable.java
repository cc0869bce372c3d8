package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;

/**
 * The IC VDU variable ("vdu"): its fields are VDUVariableFields, read from and written to the VDU
 * of the call on the IC server.
 */
public class VDUComplexVariable extends ComplexVariable {

    public VDUComplexVariable(String name, String[] fieldNames, IRuntimeSession session) {
        // No values: every field starts empty and is therefore read from IC on first use.
        this(name, fieldNames, null, session);
    }

    public VDUComplexVariable(String name, String[] fieldNames, String[] values, IRuntimeSession session) {
        super(name, createFields(fieldNames, values, session), fieldNames, session);
    }

    public VDUComplexVariable(String name, IVariableField[] fields, String[] fieldNames, IRuntimeSession session) {
        super(name, wrapFields(fields, fieldNames, session), fieldNames, session);
    }

    private static IVariableField[] createFields(String[] fieldNames, String[] values, IRuntimeSession session) {
        IVariableField[] fields = new IVariableField[fieldNames.length];
        for (int i = 0; i < fields.length; i++) {
            // values, when given, needs at least as many entries as fieldNames; an empty value
            // means the field is read from IC on first use.
            fields[i] = new VDUVariableField(fieldNames[i], values != null ? values[i] : "", session);
        }
        return fields;
    }

    /**
     * Fields that are not VDU fields yet become VDU fields with their current value.
     */
    private static IVariableField[] wrapFields(IVariableField[] fields, String[] fieldNames, IRuntimeSession session) {
        IVariableField[] vduFields = new IVariableField[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // VDU fields are kept as the same instance; others are rebuilt with their current
            // value, and a non-empty value counts as already read, so IC is not asked for it.
            // fieldNames must line up with fields by index.
            vduFields[i] = fields[i] instanceof VDUVariableField ? fields[i]
                    : new VDUVariableField(fieldNames[i], fields[i].getStringValue(), session);
        }
        return vduFields;
    }
}
