package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Inserts the value of the source variable into the destination collection at its current item
 * (made a collection when it is none).
 */
public class InsertIntoCollection extends SourceOperation
{
    public InsertIntoCollection(String destName, String sourceName)
    {
        super(destName, sourceName, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // Only the source's name is passed, and the collection reads the value itself. Passing
        // true turns a plain destination into a collection first.
        collection(mySession, true).insert(sourceName, mySession);
    }
}
