package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * The destination gets the source without leading and trailing white space.
 */
public class TrimChar extends SourceOperation
{
    public TrimChar(String destName, String sourceName)
    {
        super(destName, sourceName, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        String s = source(mySession);
        // trim removes only characters up to U+0020, not Unicode spaces such as no-break space.
        dest(mySession).setValue(s.trim());
    }
}
