/*
 * Clears a collection variable through its removeAll, with no source operand.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Removes every item of the destination collection.
 */
public class EmptyCollection extends SourceOperation
{
    public EmptyCollection(String destName)
    {
        super(destName, null, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // Passes false where AppendToCollection, which creates the collection when needed, passes
        // true.
        collection(mySession, false).removeAll();
    }
}
