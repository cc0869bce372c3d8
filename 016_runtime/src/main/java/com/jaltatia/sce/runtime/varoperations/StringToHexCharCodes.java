package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * The destination gets the character codes of the source in hex (as PrepareAAI writes them).
 */
public class StringToHexCharCodes extends SourceOperation
{
    public StringToHexCharCodes(String destName, String sourceName)
    {
        super(destName, sourceName, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        String s = source(mySession);
        // Uses the same hex form PrepareAAI writes, so values built here match what it produces.
        dest(mySession).setValue(PrepareAAI.stringToHex(s));
    }
}
