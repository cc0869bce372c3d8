package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * The destination gets the number of characters of the source.
 */
public class Length extends SourceOperation
{
    public Length(String destName, String sourceName)
    {
        super(destName, sourceName, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        String s = source(mySession);
        // An unset variable reads as "" and gives 0; the length counts UTF-16 chars.
        dest(mySession).setValue(s.length());
    }
}
