/*
 * Rewinds the destination collection, so the next call to next lands on its first item. A
 * destination that is not a collection raises a runtime error.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Moves the destination collection before its first item.
 */
public class ResetCollection extends SourceOperation
{
    public ResetCollection(String destName)
    {
        super(destName, null, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        collection(mySession, false).reset();
    }
}
