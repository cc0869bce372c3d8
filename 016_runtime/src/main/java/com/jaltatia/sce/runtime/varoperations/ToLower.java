/*
 * Converts the source with String.toLowerCase, which uses the default locale, and stores the
 * result in the destination. An unset source variable yields an empty destination.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * The destination gets the source in lower case.
 */
public class ToLower extends SourceOperation
{
    public ToLower(String destName, String sourceName)
    {
        super(destName, sourceName, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        String s = source(mySession);
        dest(mySession).setValue(s.toLowerCase());
    }
}
