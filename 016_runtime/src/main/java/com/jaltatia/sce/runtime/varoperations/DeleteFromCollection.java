/*
 * Acts on the destination collection alone and takes no source operand.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Removes the current item of the destination collection.
 */
public class DeleteFromCollection extends SourceOperation
{
    public DeleteFromCollection(String destName)
    {
        super(destName, null, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // Passes false where AppendToCollection, which makes the destination a collection when it
        // is none, passes true.
        collection(mySession, false).delete();
    }
}
