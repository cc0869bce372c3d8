package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Appends the source (a variable or a constant) to the destination's value.
 */
public class Concatenate extends SourceOperation
{
    public Concatenate(String destName, String sourceName, boolean sourceIsConstant)
    {
        super(destName, sourceName, sourceIsConstant);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // An empty destination gives just the source. A constant source is appended exactly as
        // given, without trimming.
        String value = value(mySession, destName, false) + source(mySession);
        dest(mySession).setValue(value);
    }
}
