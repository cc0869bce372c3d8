/*
 * Takes the same path as ToLower but with toUpperCase in the default locale. Upper-casing can
 * lengthen text: for example, German sharp s becomes SS.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * The destination gets the source in upper case.
 */
public class ToUpper extends SourceOperation
{
    public ToUpper(String destName, String sourceName)
    {
        super(destName, sourceName, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        String s = source(mySession);
        dest(mySession).setValue(s.toUpperCase());
    }
}
