package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Moves the destination collection to its next item.
 */
public class NextInCollection extends SourceOperation
{
    public NextInCollection(String destName)
    {
        super(destName, null, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // The destination must already be a collection; none is made here.
        collection(mySession, false).next();
    }
}
