package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Inserts the source (a variable or a constant) into the destination's value before the given
 * index (a variable or a constant; past the end it appends).
 */
public class InsertString extends SourceOperation
{
    String index;
    boolean indexIsConstant;

    public InsertString(String destName, String sourceName, boolean sourceIsConstant, String index,
            boolean indexIsConstant)
    {
        super(destName, sourceName, sourceIsConstant);
        this.index = index;
        this.indexIsConstant = indexIsConstant;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        String value = value(mySession, destName, false);
        // The index is clamped to the value's length. So inserting "X" into "abc" at 5 gives
        // "abcX", and at -2 gives "Xabc".
        int at = Math.max(0, Math.min(value.length(), index(mySession, index, indexIsConstant)));
        dest(mySession).setValue(value.substring(0, at) + source(mySession) + value.substring(at));
    }
}
